/*
 * Creates a REST service from an existing Java class with a single page. On finish it can warn
 * that some class methods are not exposed, then schedules a JAXRSJob over the page. setPages must
 * run before setSourceType, because the page is created there. The warning dialog has OK and
 * Cancel buttons and a "don't show again" toggle, and setting the toggle stops the dialog from
 * showing again.
 */
package com.privavik.eclipse.ws.jaxrs.wizard;

import com.privavik.eclipse.core.ui.dialog.MessageAndLinkDialogWithToggle;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.util.ValueHolder;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.WSCore;
import com.privavik.eclipse.ws.jaxrs.JAXRSJob;
import com.privavik.eclipse.ws.xfire.wizards.XFireWizard;

import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class NewJAXRSBottomUpWizard extends XFireWizard {

    private NewJAXRSBottomUpWizardPage page;  
    /**
     * A dialog-settings key whose true value suppresses the warning dialog.
     */
    private static final String HIDE_UNEXPOSED_WARNING = "NewJAXRSBottomUpWizard.hide_unexposed_methods"; //$NON-NLS-1$

    public void setPages() {
        setWindowTitle (Messages.NewJAXRSBottomUpWizard_title_jax_rest);
        page = new NewJAXRSBottomUpWizardPage(false);
        addPage(page);
    }

    /**
     * Returning false keeps the wizard open after the user cancels the warning. Otherwise the job
     * is only scheduled, so finish returns before the work runs.
     */
    public boolean performFinish() {
        boolean abort = returnToWizard(page);
        if (abort) {
            return false;
        }
        JAXRSJob job = new JAXRSJob(page);
        job.schedule();
        return true;
    }

    public void setSourceType(SourceType sourceType) {
        page.setProject(sourceType.getJavaProject().getProject());
        page.setSourceType(sourceType);
    }

    /**
     * Returns true only when the page calls for the warning, the warning is not suppressed, and
     * the user picks Cancel.
     */
    public static boolean returnToWizard(NewJAXRSBottomUpWizardPage page) {
        if (page.showUnexposedWarning()) {
            boolean hideWarning = WSCore.getDefault().getDialogSettings().getBoolean(HIDE_UNEXPOSED_WARNING);
            if (hideWarning) {
                return false;
            }
            // The holder lets the display-thread runnable pass its result out through a final
            // local. It starts at false, so abort stays false unless the runnable sets it.
            final ValueHolder<Boolean> abort = new ValueHolder<Boolean>();
            abort.setValue(false);
            final MessageAndLinkDialogWithToggle dialog = new MessageAndLinkDialogWithToggle(
                null,
                Messages.NewJAXRSBottomUpWizard_dialog_title_web_methods,
                null, 
                Messages.NewJAXRSBottomUpWizard_dialog_message_class_methods,
                MessageDialog.INFORMATION, 
                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
                0,
                Messages.NewJAXRSBottomUpWizard_dialog_toggle_dontshow_message,
                false);
            dialog.setLinkText(Messages.NewJAXRSBottomUpWizard_dialog_link_rest_tutorial);
            dialog.setLinkRunnable(new Runnable() {
                public void run() {
                    PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("http://www.ide-docs.example/documentation/quickstarts/webservices_rest/");//$NON-NLS-1$ 
                }        
            });
            // Activating the help link leaves the dialog open, so the user still has to choose OK
            // or Cancel.
            dialog.setLinkClosesDialog(false);
            PlatformSWTUtil.invokeOnDisplayThread(new Runnable() {
                public void run() {
                    // Cancel is the second button, index 1, which equals
                    // IDialogConstants.CANCEL_ID.
                    abort.setValue(dialog.open() == IDialogConstants.CANCEL_ID);
                    // The toggle is saved whichever button was pressed.
                    if (dialog.getToggleState()) {
                        WSCore.getDefault().getDialogSettings().put(HIDE_UNEXPOSED_WARNING, true);
                    }
                }
            });
            return abort.getValue();
        }
        return false;
    }
}

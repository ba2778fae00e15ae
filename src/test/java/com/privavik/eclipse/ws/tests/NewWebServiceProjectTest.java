package com.privavik.eclipse.ws.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.j2eedt.ui.wizard.NewJ2EEProjectDetailsWithSpecWizardPage;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.WSCore;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceProjectWizard;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * New Web Service Project with the REST capability pages.
 */
public class NewWebServiceProjectTest extends TestSupport
{
    /**
     * Drives the project wizard through both pages with the Java EE 5 or 6 choice and returns the
     * JAX-RS versions the second page offers. The answer presses Finish, so the project "svc"
     * exists once this returns.
     */
    private String[] run(boolean javaEE6) throws Throwable
    {
        NewWebServiceProjectWizard wizard = new NewWebServiceProjectWizard();
        wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
        boolean[] completeWithoutName = new boolean[1];
        String[][] versions = new String[1][];
        // Queued before open(), because open() blocks in the dialog's event loop until the dialog
        // closes. The one-element arrays carry results out of the lambda.
        when(WizardDialog.class, dialog -> {
            NewJ2EEProjectDetailsWithSpecWizardPage details = (NewJ2EEProjectDetailsWithSpecWizardPage) dialog.getCurrentPage();
            // Read before a name is typed: the first page must not be complete without a project
            // name.
            completeWithoutName[0] = details.isPageComplete();
            ((Text) get(details, "nameText")).setText("svc");
            ((Button) get(details, "javaEE6Button")).setSelection(javaEE6);
            call(dialog, "nextPressed");
            versions[0] = ((ComboDialogField) get(dialog.getCurrentPage(), "jaxrsVersion")).getComboControl(null).getItems();
            call(dialog, "finishPressed");
        });
        new WizardDialog(null, wizard).open();
        // Rethrown first, so a failure inside the answer is reported instead of the assertions on
        // the values it left unset.
        rethrow();
        assertFalse(completeWithoutName[0]);
        return versions[0];
    }

    @Test
    public void createsJavaEE5Project() throws Throwable
    {
        assertArrayEquals(new String[] { Messages.JAXRSServletLibraryWizardPage_module_version_jersey_1_0,
            Messages.JAXRSServletLibraryWizardPage_module_version_jersey_1_4 }, run(false));
        IJavaProject project = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject("svc"));
        String webXML = read(webXML(project));
        assertTrue(webXML.contains("version=\"2.5\""), webXML);
        assertTrue(webXML.contains("com.sun.jersey.spi.container.servlet.ServletContainer"), webXML);
        assertTrue(project.getProject().hasNature(WSCore.REST_NATURE_ID));
        assertTrue(JavaMetaUtils.isContainerOnClasspath(project, module("1.0", "JerseyCore10").getMeLibraryId()));
    }

    @Test
    public void offersJersey14ForJavaEE6() throws Throwable
    {
        // For Java EE 6 only Jersey 1.4 is offered, not 1.0.
        assertArrayEquals(new String[] { Messages.JAXRSServletLibraryWizardPage_module_version_jersey_1_4 }, run(true));
        IJavaProject project = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject("svc"));
        assertTrue(read(webXML(project)).contains("version=\"3.0\""));
        assertTrue(JavaMetaUtils.isContainerOnClasspath(project, module("1.4", "JerseyCore14").getMeLibraryId()));
    }
}

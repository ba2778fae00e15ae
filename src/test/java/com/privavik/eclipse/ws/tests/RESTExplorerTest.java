package com.privavik.eclipse.ws.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavik.eclipse.core.ui.util.ProLicenseSafeModeComposite;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.action.TestRESTWSActionDelegate;
import com.privavik.eclipse.ws.editor.RESTExplorerBrowserEditor;

import org.eclipse.atf.mozilla.ide.ui.browser.MozBrowserEditorInput;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Test with the REST Web Services Explorer.
 */
public class RESTExplorerTest extends TestSupport
{
    /**
     * Runs the Test REST action on the project, as chosen from its context menu. Returns the
     * editor active afterwards, or null if none is open; cleanUp closes editors between tests.
     */
    private IEditorPart run(IJavaProject project)
    {
        TestRESTWSActionDelegate delegate = new TestRESTWSActionDelegate();
        Action action = new Action("Test") { };
        delegate.selectionChanged(action, new StructuredSelection(project.getProject()));
        delegate.run(action);
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    }

    /**
     * Depth-first search of the control tree, from the shell down.
     */
    private static boolean contains(Control control, Class<?> type)
    {
        if (type.isInstance(control))
            return true;
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                if (contains(child, type))
                    return true;
            }
        }
        return false;
    }

    @Test
    public void opensExplorerBehindLicenceCheck() throws Throwable
    {
        IEditorPart editor = run(restProject("shop"));
        assertTrue(editor instanceof RESTExplorerBrowserEditor);
        assertEquals("http://localhost:8080/shop/services/application.wadl", ((MozBrowserEditorInput) editor.getEditorInput()).getURL());
        Shell shell = editor.getSite().getShell();
        // The licence check in this setup always refuses, so the safe-mode panel is expected
        // somewhere in the editor's shell.
        assertTrue(contains(shell, ProLicenseSafeModeComposite.class));
    }

    @Test
    public void refusesProjectWithoutMapping() throws Throwable
    {
        String[] title = new String[1];
        // Queued before run(), since the message dialog is modal and run() returns only after it
        // closes.
        when(MessageDialog.class, dialog -> title[0] = dialog.getShell().getText());
        assertNull(run(webProject("plain", false)));
        rethrow();
        assertEquals(Messages.TestRESTWSActionDelegate_dialog_title, title[0]);
    }
}

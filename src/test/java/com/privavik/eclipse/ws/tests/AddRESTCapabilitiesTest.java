package com.privavik.eclipse.ws.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.WSCore;
import com.privavik.eclipse.ws.action.AddRESTCapabilitiesActionDelegate;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.jupiter.api.Test;

/**
 * Add REST Capabilities on a web project.
 */
public class AddRESTCapabilitiesTest extends TestSupport
{
    /**
     * Has no behaviour of its own; the delegate enables or disables it in selectionChanged, and
     * the isEnabled assertions read that.
     */
    private final Action action = new Action("Add REST Capabilities") { };

    private final AddRESTCapabilitiesActionDelegate delegate = new AddRESTCapabilitiesActionDelegate();

    private void select(IJavaProject project)
    {
        // The selection holds the IProject, not the IJavaProject.
        delegate.selectionChanged(action, new StructuredSelection(project.getProject()));
    }

    @Test
    public void addsServletLibrariesAndNature() throws Throwable
    {
        IJavaProject project = webProject("shop", false);
        select(project);
        // A plain web project without the REST nature must enable the action.
        assertTrue(action.isEnabled());

        // Finish is pressed with every field left at its default, so the servlet class and mapping
        // asserted below are the wizard's defaults.
        when(WizardDialog.class, dialog -> call(dialog, "finishPressed"));
        delegate.run(action);
        rethrow();

        String webXML = read(webXML(project));
        assertTrue(webXML.contains("<servlet-class>com.sun.jersey.spi.container.servlet.ServletContainer</servlet-class>"), webXML);
        assertTrue(flat(webXML).contains("<servlet-mapping> <servlet-name>JAX-RS REST Servlet</servlet-name> <url-pattern>/services/*</url-pattern>"), webXML);
        IClasspathEntry[] resolved = project.getResolvedClasspath(true);
        assertTrue(Arrays.stream(resolved).anyMatch(e -> e.getPath().lastSegment().equals("jersey-server-1.0.jar")));
        // Each library entry under lib/jersey must name an existing file, not just appear on the
        // classpath.
        for (IClasspathEntry entry : resolved) {
            if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY && entry.getPath().toString().contains("lib/jersey"))
                assertTrue(new File(entry.getPath().toOSString()).isFile(), entry.getPath().toString());
        }
        assertTrue(project.getProject().hasNature(WSCore.REST_NATURE_ID));
        // Once the nature is present the action is disabled, both right after run and again after
        // a fresh selection.
        assertFalse(action.isEnabled());
        select(project);
        assertFalse(action.isEnabled());
    }

    @Test
    public void checksLevelAndPage() throws Throwable
    {
        // below Java EE 5: an error dialog and no change
        IJavaProject old = webProject("old", false);
        // A web.xml version of 2.4 puts the project below Java EE 5, which the delegate answers
        // with a message dialog instead of the wizard.
        write(webXML(old), read(webXML(old)).replace("version=\"2.5\"", "version=\"2.4\""));
        String before = read(webXML(old));
        select(old);
        String[] title = new String[1];
        // The message dialog's shell title is captured and compared with the requires_jee5 title
        // below.
        when(MessageDialog.class, dialog -> title[0] = dialog.getShell().getText());
        delegate.run(action);
        assertEquals(Messages.AddRESTCapabilitiesActionDelegate_dialog_title_requires_jee5, title[0]);
        assertEquals(before, read(webXML(old)));
        assertFalse(old.getProject().hasNature(WSCore.REST_NATURE_ID));

        // empty servlet name or URL pattern: the page's error, Finish disabled
        IJavaProject project = webProject("shop", false);
        select(project);
        // Arrays are used because the callback lambda can only capture effectively final locals
        // but must hand values back.
        String[] errors = new String[2];
        boolean[] canFinish = new boolean[3];
        when(WizardDialog.class, dialog -> {
                IWizardPage page = dialog.getCurrentPage();
                // With the defaults the wizard can finish; the two blank-field steps must each
                // turn that off.
                canFinish[0] = page.getWizard().canFinish();
                ((StringDialogField) get(page, "servletNameDF")).setText("");
                errors[0] = page.getErrorMessage();
                canFinish[1] = page.getWizard().canFinish();
                ((StringDialogField) get(page, "servletNameDF")).setText("REST");
                ((StringDialogField) get(page, "urlPatternDF")).setText("");
                // The servlet name was set back to REST just before, so this error can come only
                // from the empty URL pattern.
                errors[1] = page.getErrorMessage();
                canFinish[2] = page.getWizard().canFinish();
        });
        delegate.run(action);
        rethrow();
        assertArrayEquals(new boolean[] { true, false, false }, canFinish);
        assertEquals(Messages.JAXRSServletLibraryWizardPage_status_error_servlet_name, errors[0]);
        assertEquals(Messages.JAXRSServletLibraryWizardPage_status_error_url_pattern, errors[1]);
        // Finish is never pressed in this callback, so the project must not get the REST nature.
        assertFalse(project.getProject().hasNature(WSCore.REST_NATURE_ID));

        // Java EE 6: Jersey 1.4 only
        IProject ee6 = webProject("ee6", true).getProject();
        // This time the selection is built from the IProject directly.
        delegate.selectionChanged(action, new StructuredSelection(ee6));
        String[][] items = new String[1][];
        // Reads the items of the page's JAX-RS version combo, which must hold only the Jersey 1.4
        // entry.
        when(WizardDialog.class, dialog -> items[0] = ((ComboDialogField) get(dialog.getCurrentPage(), "jaxrsVersion")).getComboControl(null).getItems());
        delegate.run(action);
        rethrow();
        assertArrayEquals(new String[] { Messages.JAXRSServletLibraryWizardPage_module_version_jersey_1_4 }, items[0]);
    }
}

package com.privavik.eclipse.ws.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.ui.dialog.MessageAndLinkDialogWithToggle;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.jaxrs.wizard.JAXRSMethodWizard;
import com.privavik.eclipse.ws.xfire.wizards.NewBlueWSScenarioWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * New Web Service with the framework REST (JAX-RS).
 */
public class NewWebServiceTest extends TestSupport
{
    /**
     * Opens the New Web Service wizard, picks the project in the scenario page's combo, sets the
     * "create new" choice, then hands the dialog to the answer. The predicate takes only this
     * wizard's dialog, not one opened later by another wizard.
     */
    private void open(String project, boolean createNew, Answer<WizardDialog> answer) throws Throwable
    {
        NewWebServiceWizard wizard = new NewWebServiceWizard();
        wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
        when(WizardDialog.class, d -> d.getCurrentPage().getWizard() == wizard, dialog -> {
            NewBlueWSScenarioWizardPage scenario = (NewBlueWSScenarioWizardPage) dialog.getCurrentPage();
            Combo projects = (Combo) get(scenario, "projectCombo");
            // A project missing from the combo gives index -1, which SWT ignores, so the selection
            // would stay as it was.
            projects.select(projects.indexOf(project));
            // A programmatic select() sends no selection event, so the page would not see the
            // change without this.
            projects.notifyListeners(SWT.Selection, new Event());
            ((Button) get(scenario, "createNewButton")).setSelection(createNew);
            answer.accept(dialog);
        });
        new WizardDialog(null, wizard).open();
        rethrow();
    }

    @Test
    public void createsResourceClass() throws Throwable
    {
        IJavaProject project = restProject("hello");
        open("hello", true, dialog -> {
            call(dialog, "nextPressed");
            Object page = dialog.getCurrentPage();
            ((StringDialogField) get(get(page, "srcPackageField"), "packageDF")).setText("demo.rest");
            text(page, "newServiceClassDF", "HelloResource");
            text(page, "pathDF", "/hello");
            text(page, "producesDF", "text/plain");
            // Queued before the button press that opens the method wizard, since that press
            // returns only after the wizard closes. The predicate is needed because the outer
            // WizardDialog is still visible and would match first.
            when(WizardDialog.class, d -> d.getCurrentPage().getWizard() instanceof JAXRSMethodWizard, method -> {
                Object methodPage = method.getCurrentPage();
                text(methodPage, "methodNameDF", "sayHello");
                text(methodPage, "returnTypeDF", "String");
                text(methodPage, "httpMethodDF", "GET");
                // If the parameter list has no rows yet, param adds row 0 before setting its
                // fields.
                param(methodPage, 0, "type", "String", "name", "name", "paramType", 3, "paramTypeArg", "name");
                call(method, "finishPressed");
            });
            // Custom button 0 of the operation list opens the method wizard answered above.
            call(page, "dialogFieldCustomButtonPressed", get(page, "operationListDF"), 0);
            call(dialog, "finishPressed");
        });
        // The source and web.xml are read only after the REST jobs have finished.
        waitForJobs();
        String source = source(project.getProject().getFile("src/demo/rest/HelloResource.java"));
        // Either order of the two class annotations is accepted.
        assertTrue(source.contains("@Produces(\"text/plain\") @Path(\"/hello\") public class HelloResource")
            || source.contains("@Path(\"/hello\") @Produces(\"text/plain\") public class HelloResource"), source);
        assertTrue(source.contains("@GET public String sayHello(@QueryParam(\"name\") String name)"), source);
        for (String name : new String[] { "Path", "Produces", "GET", "QueryParam" })
            assertTrue(source.contains("import javax.ws.rs." + name + ";"), source);
        String webXML = read(webXML(project));
        // saved twice (the servlet, then the package) without blank lines
        assertFalse(webXML.matches("(?s).*\\n\\s*\\n.*"), webXML);
        webXML = flat(webXML);
        assertTrue(webXML.contains("<param-name>com.sun.jersey.config.property.packages</param-name> <param-value>demo.rest</param-value>"), webXML);
    }

    @Test
    public void warnsAndAsks() throws Throwable
    {
        // a project without the REST nature: the framework's error
        webProject("plain", false);
        String[] error = new String[1];
        // The error is read from the scenario page as first shown, with the plain project
        // selected.
        open("plain", false, dialog -> error[0] = dialog.getCurrentPage().getErrorMessage());
        assertEquals(Messages.JAXRSFramework_status_info_rest_project, error[0]);

        // no methods: a warning; only unexposed methods: a warning, and a question on Finish
        IJavaProject project = restProject("hello");
        javaFile(project, "demo", "Empty", "package demo;\n\npublic class Empty {\n}\n");
        // Hidden has a public method without JAX-RS annotations. Its text is kept to show that
        // cancelling the question leaves the file unchanged.
        IFile hidden = (IFile) javaFile(project, "demo", "Hidden", "package demo;\n\npublic class Hidden {\n    public String find(String id) {\n        return id;\n    }\n}\n").getResource();
        String before = read(hidden);
        List<String> warnings = new ArrayList<String>();
        String[] asked = new String[1];
        open("hello", false, dialog -> {
            call(dialog, "nextPressed");
            WizardPage page = (WizardPage) dialog.getCurrentPage();
            ((StringButtonDialogField) get(page, "existingClassDF")).setText("demo.Empty");
            // Only warnings are collected. Any other message type leaves the list short, and the
            // equality check below fails.
            if (page.getMessageType() == IMessageProvider.WARNING)
                warnings.add(page.getMessage());
            ((StringButtonDialogField) get(page, "existingClassDF")).setText("demo.Hidden");
            if (page.getMessageType() == IMessageProvider.WARNING)
                warnings.add(page.getMessage());
            // Queued before Finish, because the question is modal. Its title is read, then it is
            // cancelled.
            when(MessageAndLinkDialogWithToggle.class, question -> {
                asked[0] = question.getShell().getText();
                call(question, "buttonPressed", IDialogConstants.CANCEL_ID);
            });
            call(dialog, "finishPressed");
        });
        waitForJobs();
        assertEquals(List.of(Messages.NewJAXRSBottomUpWizardPage_status_path_not_specified,
            Messages.NewJAXRSBottomUpWizardPage_status_unexposed_methods), warnings);
        assertEquals(Messages.NewJAXRSBottomUpWizard_dialog_title_web_methods, asked[0]);
        assertEquals(before, read(hidden));
    }
}

/*
 * Checks the command and the handler that edit a REST resource class through
 * NewJAXRSBottomUpWizard. The shared source has a public OrderResource with one @GET method, one
 * plain method and an unresolved annotation, plus a non-public Helper class. The first test reads
 * the values the page was filled from, switches the singleton choice and sets a produced type. It
 * also completes find() in the nested method wizard, then checks the annotations and imports
 * written back. The second removes list() and confirms a question before finishing, and the third
 * checks which selections enable the handler.
 */
package com.privavik.eclipse.ws.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavik.eclipse.core.portability.wizard.ListDialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.ui.dialog.MessageAndLinkDialogWithToggle;
import com.privavik.eclipse.ws.action.EditRestClassHandler;
import com.privavik.eclipse.ws.jaxrs.wizard.JAXRSMethodWizard;
import com.privavik.eclipse.ws.jaxrs.wizard.NewJAXRSBottomUpWizard;
import com.privavik.eclipse.ws.jaxrs.wizard.NewJAXRSBottomUpWizardPage;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

/**
 * Edit REST Resource writes the class settings and methods back into the source.
 */
public class EditRestClassTest extends TestSupport
{
    // @Cached resolves to no type
    private static final String SOURCE = "package demo.rest;\n\nimport javax.ws.rs.GET;\nimport javax.ws.rs.Path;\n\n@Path(\"/orders\")\n@Cached\n"
        + "public class OrderResource {\n    @GET\n    public String list() {\n        return \"\";\n    }\n\n"
        + "    public String find(String id) {\n        return id;\n    }\n}\n\nclass Helper {\n}\n";

    private static void select(ListDialogField list, int index)
    {
        // The index follows the list's element order; the assertions show that index 0 is list()
        // and index 1 is find().
        list.getTableViewer().setSelection(new StructuredSelection(list.getElements().get(index)));
    }

    @Test
    public void rewritesClassFromWizard() throws Throwable
    {
        ICompilationUnit cu = javaFile(restProject("shop"), "demo.rest", "OrderResource", SOURCE);
        Object[] shown = new Object[3];
        // The predicate limits this callback to the class wizard, because a second WizardDialog
        // for the method wizard opens from inside it.
        when(WizardDialog.class, d -> d.getCurrentPage().getWizard() instanceof NewJAXRSBottomUpWizard, dialog -> {
            NewJAXRSBottomUpWizardPage page = (NewJAXRSBottomUpWizardPage) dialog.getCurrentPage();
            // Captured before any change: the assertions expect path /orders, no singleton, and
            // two methods, so Helper's members are not listed.
            shown[0] = page.getPath();
            shown[1] = page.isSingleton();
            shown[2] = page.getRESTMethods().size();
            SelectionButtonDialogFieldGroup singleton = (SelectionButtonDialogFieldGroup) get(page, "singletonDF");
            singleton.setSelection(0, false);
            // Turning on the group's second button is what makes the source gain @Singleton and
            // its import.
            singleton.setSelection(1, true);
            text(page, "producesDF", "application/json");
            // Registered before the button press below, which opens the method wizard this
            // callback has to answer.
            when(WizardDialog.class, d -> d.getCurrentPage().getWizard() instanceof JAXRSMethodWizard, method -> {
                Object methodPage = method.getCurrentPage();
                text(methodPage, "httpMethodDF", "GET");
                text(methodPage, "pathDF", "{id}");
                // Parameter type index 4 produces @PathParam("id") on the first parameter, as the
                // final assertion shows.
                param(methodPage, 0, "paramType", 4, "paramTypeArg", "id");
                call(method, "finishPressed");
            });
            ListDialogField list = (ListDialogField) get(page, "operationListDF");
            select(list, 1);
            // Custom button 1 on the selected find() opens the JAXRSMethodWizard answered above.
            call(page, "dialogFieldCustomButtonPressed", list, 1);
            call(dialog, "finishPressed");
        });
        runCommand("com.privavik.eclipse.ws.editclass.command", cu.findPrimaryType());
        rethrow();
        // Background jobs are waited for before the file is read, so the check sees the written
        // source.
        waitForJobs();
        assertEquals("/orders", shown[0]);
        assertEquals(false, shown[1]);
        assertEquals(2, shown[2]);
        String source = source((IFile) cu.getResource());
        assertTrue(source.contains("import com.sun.jersey.spi.resource.Singleton;"), source);
        assertTrue(source.contains("import javax.ws.rs.Produces;"), source);
        assertTrue(source.contains("import javax.ws.rs.PathParam;"), source);
        assertTrue(source.contains("@Produces(\"application/json\")"), source);
        assertTrue(source.contains("@Singleton"), source);
        // The edited method is written on one line, with @Path before @GET and the parameter
        // annotation inline.
        assertTrue(source.contains("@Path(\"{id}\") @GET public String find(@PathParam(\"id\") String id)"), source);
    }

    @Test
    public void removesMethodFromClass() throws Throwable
    {
        ICompilationUnit cu = javaFile(restProject("shop"), "demo.rest", "OrderResource", SOURCE);
        when(WizardDialog.class, dialog -> {
            ListDialogField list = (ListDialogField) get(dialog.getCurrentPage(), "operationListDF");
            select(list, 0);
            Composite buttons = (Composite) list.getButtonBox(null);
            // Child 2 of the button box removes the selected method; the assertions show list()
            // gone and find() kept.
            buttons.getChildren()[2].notifyListeners(SWT.Selection, new Event());
            // find is left without path and HTTP method, so Finish asks first
            when(MessageAndLinkDialogWithToggle.class, question -> call(question, "buttonPressed", IDialogConstants.OK_ID));
            call(dialog, "finishPressed");
        });
        EditRestClassHandler handler = new EditRestClassHandler();
        // Enablement is computed from the context's selection variable, not from a workbench
        // selection.
        handler.setEnabled(context(cu.findPrimaryType()));
        assertTrue(handler.isEnabled());
        handler.execute(null);
        rethrow();
        waitForJobs();
        String source = source((IFile) cu.getResource());
        assertFalse(source.contains("list()"), source);
        assertTrue(source.contains("public String find(String id)"), source);
    }

    private static EvaluationContext context(IJavaElement element)
    {
        // Only the selection variable is filled; the default variable is a plain Object.
        EvaluationContext context = new EvaluationContext(null, new Object());
        context.addVariable("selection", new StructuredSelection(element));
        return context;
    }

    @Test
    public void offeredOnlyForPublicClassesOfRestProjects() throws Exception
    {
        ICompilationUnit cu = javaFile(restProject("shop"), "demo.rest", "OrderResource", SOURCE);
        ICompilationUnit plain = javaFile(webProject("plain", false), "demo", "Plain", "package demo;\n\npublic class Plain {\n}\n");
        EditRestClassHandler handler = new EditRestClassHandler();
        // Helper is not public, so the handler stays disabled.
        handler.setEnabled(context(cu.getType("Helper")));
        assertFalse(handler.isEnabled());
        // A type in a web project without REST support is refused too.
        handler.setEnabled(context(plain.findPrimaryType()));
        assertFalse(handler.isEnabled());
        // The compilation unit itself is accepted, since its primary type is the public resource
        // class.
        handler.setEnabled(context(cu));
        assertTrue(handler.isEnabled());
    }
}

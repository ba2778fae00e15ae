/*
 * Tests the method wizard on find(String id, String filter) in OrderResource, through the
 * edit-method command or by opening JAXRSMethodWizard on the method directly. Most tests fill the
 * page's text fields and parameter rows in a callback, press Finish and compare the rewritten
 * signature and imports with the file. pageRejectsBadInput instead walks a fixed sequence of
 * edits. After each edit it records the page's error message and completeness, so the two lists
 * line up entry by entry.
 */
package com.privavik.eclipse.ws.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.jaxrs.wizard.JAXRSMethodWizard;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.jupiter.api.Test;

/**
 * Edit REST Method rewrites a method in place.
 */
public class EditRestMethodTest extends TestSupport
{
    private static final String SOURCE = "package demo.rest;\n\nimport javax.ws.rs.Path;\n\n@Path(\"/orders\")\npublic class OrderResource {\n"
        + "    public String find(String id, String filter) {\n        return id;\n    }\n}\n";

    /**
     * Set by file(); a test that builds JAXRSMethodWizard from it has to call file() first.
     */
    private IMethod method;

    private IFile file() throws Exception
    {
        ICompilationUnit cu = javaFile(restProject("shop"), "demo.rest", "OrderResource", SOURCE);
        // find is the only method in SOURCE, so index 0 is it.
        method = cu.findPrimaryType().getMethods()[0];
        return (IFile) cu.getResource();
    }

    @Test
    public void rewritesMethodInPlace() throws Throwable
    {
        IFile file = file();
        when(WizardDialog.class, dialog -> {
            Object page = dialog.getCurrentPage();
            text(page, "methodNameDF", "lookup");
            text(page, "returnTypeDF", "java.util.List<String>");
            text(page, "httpMethodDF", "GET");
            text(page, "pathDF", "{id}");
            text(page, "producesDF", "application/xml");
            // Type index 4 gives @PathParam on id, as asserted below.
            param(page, 0, "paramType", 4, "paramTypeArg", "id");
            // Row 2 is past the two existing parameters and becomes a third one. Type index 3 with
            // a default value gives @QueryParam("limit") @DefaultValue("10") int limit.
            param(page, 2, "type", "int", "name", "limit", "paramType", 3, "paramTypeArg", "limit", "defaultValue", "10");
            call(dialog, "finishPressed");
        });
        runCommand("com.privavik.eclipse.ws.editmethod.command", method);
        rethrow();
        String source = source(file);
        // Class-level annotations come first, then @Path and the HTTP method; the simple name
        // List<String> needs the java.util.List import checked after.
        assertTrue(source.contains("@Produces(\"application/xml\") @Path(\"{id}\") @GET public List<String> lookup(@PathParam(\"id\") String id, "
            + "String filter, @QueryParam(\"limit\") @DefaultValue(\"10\") int limit)"), source);
        // Each annotation used in the new signature needs its own import.
        for (String name : new String[] { "GET", "Produces", "PathParam", "QueryParam", "DefaultValue" })
            assertTrue(source.contains("import javax.ws.rs." + name + ";"), source);
        assertTrue(source.contains("import java.util.List;"), source);
    }

    @Test
    public void rewritesAbstractMethod() throws Throwable
    {
        ICompilationUnit cu = javaFile(restProject("shop"), "demo.rest", "OrderApi",
            "package demo.rest;\n\npublic abstract class OrderApi {\n    public abstract String find(String id);\n}\n");
        when(WizardDialog.class, dialog -> {
            param(dialog.getCurrentPage(), 0, "paramType", 4, "paramTypeArg", "id");
            call(dialog, "finishPressed");
        });
        runCommand("com.privavik.eclipse.ws.editmethod.command", cu.findPrimaryType().getMethods()[0]);
        rethrow();
        String source = source((IFile) cu.getResource());
        // The abstract method is rewritten with its annotation and still ends in a semicolon,
        // without a body.
        assertTrue(source.contains("public abstract String find(@PathParam(\"id\") String id);"), source);
    }

    @Test
    public void movesAndRemovesParameters() throws Throwable
    {
        IFile file = file();
        when(WizardDialog.class, dialog -> {
            Object page = dialog.getCurrentPage();
            com.privavik.eclipse.core.portability.wizard.ListDialogField list = (com.privavik.eclipse.core.portability.wizard.ListDialogField) get(page, "parameterListDF");
            // select "filter" and press Up, then select "id" (now second) and press Remove
            list.getTableViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(list.getElements().get(1)));
            // Button 2 moves filter up, so the order becomes filter, id and index 1 is now id.
            press(list, 2);
            list.getTableViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(list.getElements().get(1)));
            // Button 1 removes id, leaving filter as row 0, which then gets the default value.
            press(list, 1);
            param(page, 0, "defaultValue", "all");
            text(page, "httpMethodDF", "GET");
            call(dialog, "finishPressed");
        });
        new WizardDialog(null, new JAXRSMethodWizard(method)).open();
        rethrow();
        String source = source(file);
        // filter has no parameter type set, so it gets only @DefaultValue.
        assertTrue(source.contains("@GET public String find(@DefaultValue(\"all\") String filter) {"), source);
    }

    private static void press(Object list, int button) throws Exception
    {
        ((org.eclipse.swt.widgets.Composite) call(list, "getButtonBox", new Object[] { null })).getChildren()[button]
            .notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
    }

    @Test
    public void pageRejectsBadInput() throws Throwable
    {
        file();
        List<String> errors = new ArrayList<String>();
        List<Boolean> complete = new ArrayList<Boolean>();
        when(WizardDialog.class, dialog -> {
            Object page = dialog.getCurrentPage();
            // Both rows start as type 3 with an argument, so only the edits below produce errors.
            param(page, 0, "paramType", 3, "paramTypeArg", "id");
            param(page, 1, "paramType", 3, "paramTypeArg", "filter");
            // Step 0: blank method name gives specify_method_name and an incomplete page.
            text(page, "methodNameDF", "");
            errors.add(dialog.getCurrentPage().getErrorMessage());
            complete.add(dialog.getCurrentPage().isPageComplete());
            // The name is restored so each later error comes from the change under test alone.
            text(page, "methodNameDF", "find");
            // Steps 1 to 8, in order: blank name, name starting with a digit, name duplicating id,
            // type 0 with an empty argument, HTTP method POST, row 0 also type 0, row 0 back to
            // type 3 without an argument, row 0 argument id.
            for (Object[] change : new Object[][] { { 1, "name", "" }, { 1, "name", "1bad" }, { 1, "name", "id" }, { 1, "name", "filter", "paramType", 0, "paramTypeArg", "" },
                { -1, "httpMethodDF", "POST" }, { 0, "paramType", 0, "paramTypeArg", "" }, { 0, "paramType", 3 }, { 0, "paramTypeArg", "id" } }) {
                // A negative row index marks a page text field; otherwise the remaining key and
                // value pairs go to that parameter row.
                if ((Integer) change[0] < 0)
                    text(page, (String) change[1], (String) change[2]);
                else
                    param(page, (Integer) change[0], java.util.Arrays.copyOfRange(change, 1, change.length));
                errors.add(dialog.getCurrentPage().getErrorMessage());
                complete.add(dialog.getCurrentPage().isPageComplete());
            }
            // Step 9: an unclosed generic return type gives specify_return_type.
            text(page, "returnTypeDF", "List<");
            errors.add(dialog.getCurrentPage().getErrorMessage());
            complete.add(dialog.getCurrentPage().isPageComplete());
        });
        new WizardDialog(null, new JAXRSMethodWizard(method)).open();
        rethrow();
        assertEquals(Messages.JAXRSMethodWizardPage_status_specify_method_name, errors.get(0));
        assertEquals(Messages.JAXRSMethodWizardPage_status_specify_parameter_name, errors.get(1));
        assertNotNull(errors.get(2)); // JDT's message for an invalid identifier
        // The duplicate message names the clashing parameter, here id.
        assertEquals(MessageFormat.format(Messages.JAXRSMethodWizardPage_status_duplicate_parameter, "id"), errors.get(3));
        // two entity parameters: on a method without HTTP method, then on a POST method
        assertEquals(Messages.JAXRSMethodWizardPage_status_resource_entity_params, errors.get(4));
        // Step 5 sets POST, so the same single type-0 row is accepted and the page is complete.
        assertNull(errors.get(5)); // one entity parameter on a POST method is fine
        // Step 6 gives both rows type 0 on the POST method.
        assertEquals(Messages.JAXRSMethodWizardPage_status_methods_entity_parameter, errors.get(6));
        // Step 7: type 3 with an empty argument names QueryParam in the message.
        assertEquals(MessageFormat.format(Messages.JAXRSMethodWizardPage_status_specify_param_types, "QueryParam"), errors.get(7));
        assertNull(errors.get(8));
        assertEquals(Messages.JAXRSMethodWizardPage_status_specify_return_type, errors.get(9));
        // The page is complete exactly at steps 5 and 8, where the error message is null.
        assertEquals(List.of(false, false, false, false, false, true, false, false, true, false), complete);
    }
}

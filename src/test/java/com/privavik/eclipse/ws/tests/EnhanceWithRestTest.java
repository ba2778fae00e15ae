/*
 * Runs the Enhance with REST delegate on an empty public class Hello in a REST project. The method
 * wizard is filled with a POST method greet that takes one form parameter, and the test checks the
 * appended method and its imports. The page must start incomplete, before any method name is
 * entered.
 */
package com.privavik.eclipse.ws.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavik.eclipse.ws.action.EnhanceWithRest;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.jupiter.api.Test;

/**
 * Enhance with REST appends a new resource method.
 */
public class EnhanceWithRestTest extends TestSupport
{
    @Test
    public void appendsAnnotatedMethod() throws Throwable
    {
        IFile file = (IFile) javaFile(restProject("shop"), "demo.rest", "Hello", "package demo.rest;\n\npublic class Hello {\n}\n").getResource();
        EnhanceWithRest delegate = new EnhanceWithRest();
        Action action = new Action("Enhance") { };
        // The selection is the Java file resource, not a Java element.
        delegate.selectionChanged(action, new StructuredSelection(file));
        boolean[] completeWithoutName = new boolean[1];
        when(WizardDialog.class, dialog -> {
            Object page = dialog.getCurrentPage();
            // Recorded before any field is filled, so the page must not be complete yet.
            completeWithoutName[0] = dialog.getCurrentPage().isPageComplete();
            text(page, "methodNameDF", "greet");
            text(page, "returnTypeDF", "String");
            text(page, "httpMethodDF", "POST");
            text(page, "pathDF", "greet");
            text(page, "consumesDF", "application/x-www-form-urlencoded");
            // Type index 5 gives @FormParam("who"), as the assertion shows.
            param(page, 0, "type", "String", "name", "who", "paramType", 5, "paramTypeArg", "who");
            call(dialog, "finishPressed");
        });
        delegate.run(action);
        rethrow();
        // Waits for background jobs before the file is read back.
        waitForJobs();
        assertFalse(completeWithoutName[0]);
        String source = source(file);
        // The new method's body throws UnsupportedOperationException, and its annotations come in
        // the order @POST, @Path, @Consumes.
        assertTrue(source.contains("@POST @Path(\"greet\") @Consumes(\"application/x-www-form-urlencoded\") public String greet(@FormParam(\"who\") String who) { throw new UnsupportedOperationException(\"Not yet implemented.\"); }"), source);
        for (String name : new String[] { "POST", "Path", "Consumes", "FormParam" })
            assertTrue(source.contains("import javax.ws.rs." + name + ";"), source);
    }
}

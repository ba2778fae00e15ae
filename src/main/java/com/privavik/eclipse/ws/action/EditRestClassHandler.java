/*
 * Variant of the method handler that opens NewJAXRSBottomUpWizard for a public Java type in a
 * REST-nature project. It reuses the inherited enablement flow: both the structured-selection path
 * and the editor path end in its isEnabledForSelection(Object), which stores the accepted type for
 * execute. In an editor the whole compilation unit is checked, so the type used is the file's
 * first top-level type, not the one under the caret.
 */
package com.privavik.eclipse.ws.action;

import com.privavik.eclipse.ws.jaxrs.wizard.NewJAXRSBottomUpWizard;

import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.CompilationUnit;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jdt.internal.ui.javaeditor.JavaTextSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class EditRestClassHandler extends EditRestMethodHandler {
    
    /**
     * Cleared by setEnabled and set by isEnabledForSelection. It holds the type that execute hands
     * to the wizard.
     */
    private SourceType sourceType;

    public Object execute(ExecutionEvent theEvent) throws ExecutionException {
        
        NewJAXRSBottomUpWizard wizard = new NewJAXRSBottomUpWizard();
        WizardDialog dialog = new WizardDialog(null, wizard);
        // The dialog is created before setSourceType so the wizard pages exist when the type is
        // pushed into them.
        dialog.create();
        wizard.setSourceType(sourceType);
        dialog.open();
        
        return null;
    }

    public boolean isEnabledForSelection(Object element) {
        try { 
            if(element instanceof CompilationUnit) {
                // Example: a file declaring class A and then class B yields [A, B], and A is
                // checked. A file with no types leaves the compilation unit itself, which then
                // fails the SourceType test.
                ArrayList types = ((CompilationUnit)element).getChildrenOfType(IJavaElement.TYPE);
                if(!types.isEmpty())
                    element = types.get(0);
            }   
            // Methods, fields and non-Java selections are rejected here.
            if(!(element instanceof SourceType))
                return false;
            IJavaProject project = ((SourceType)element).getJavaProject();
            if(project == null || !this.isRESTProject(project.getProject()))
                return false;
            sourceType = (SourceType)element;
            int flags = sourceType.getFlags();
            // this element is not accepted
            if(!Flags.isPublic(flags))
                return false;
            return true;
        } catch(JavaModelException ex) {
            return false;
        }
    }

    /**
     * The editor path checks the inherited type root of the active editor instead of the text
     * selection. A type root that is not a CompilationUnit disables the command.
     */
    protected boolean isEnabledForSelection(CompilationUnitEditor editor) {
        if(element instanceof CompilationUnit) 
            return this.isEnabledForSelection(element);
        return false;
    }

    private SourceType getClass(JavaTextSelection javaSelection) {
        try {
            IJavaElement[] selectedElements = javaSelection.resolveElementAtOffset();
            if (selectedElements.length != 1) return null;
            
            if (selectedElements[0] instanceof SourceType)
                return (SourceType)selectedElements[0];

            IJavaElement element = javaSelection.resolveEnclosingElement();
            if(!(element instanceof SourceType)) 
                return null;
            return (SourceType)element;
            
        } catch (JavaModelException e) {
            return null;
        }
    }
    
    public void setEnabled(Object evaluationContext) {
        // Clearing the type first keeps one accepted for an earlier selection from reaching
        // execute after the selection changes.
        sourceType = null;
        super.setEnabled(evaluationContext);
    }
}

/*
 * Decides whether an edit-REST-method command is enabled and, when run, opens JAXRSMethodWizard on
 * the chosen method. setEnabled receives the evaluation context and records the first element of a
 * structured selection. isEnabled then checks either that element or, for a text selection, the
 * method at the caret in the active Java editor. For the editor case it builds a JavaTextSelection
 * from a cached type root and document. A method qualifies only if it is a public SourceMethod in
 * a REST-nature project whose signature can be changed. execute uses the state left by the latest
 * setEnabled and isEnabled calls, so it must follow them.
 */
package com.privavik.eclipse.ws.action;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.ws.WSCore;
import com.privavik.eclipse.ws.jaxrs.wizard.JAXRSMethodWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ITypeRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.SourceMethod;
import org.eclipse.jdt.internal.corext.refactoring.RefactoringAvailabilityTester;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jdt.internal.ui.javaeditor.JavaTextSelection;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

public class EditRestMethodHandler extends AbstractHandler 
{
    /**
     * Rebuilt on each editor-based check. execute falls back to it when no method was stored.
     */
    protected JavaTextSelection javaSelection;
    /**
     * Non-null only when initializeDocument found a CompilationUnitEditor on a file in a REST
     * project. It is always set or cleared together with document.
     */
    protected ITypeRoot element;
    protected IDocument document;
    /**
     * The editor for which element and document were last computed. isEnabled compares it by
     * identity so the two are recomputed only when the active editor changes.
     */
    protected IEditorPart currentEditor;
    
    /**
     * Set only on the structured-selection path and cleared by setEnabled. The editor path checks
     * a local method instead and leaves this null.
     */
    private IMethod method;
    protected Object firstElement;
    
    /**
     * The last IEvaluationContext given to setEnabled. Other kinds of context do not replace it.
     */
    private Object currentEvalContext;
    
    public Object execute(ExecutionEvent theEvent) throws ExecutionException {     
        
        // Here the method comes from the text selection built by the last editor check.
        if(method == null)
            method = getMethod(javaSelection);
        
        
        JAXRSMethodWizard wizard = new JAXRSMethodWizard(method);
        WizardDialog dialog = new WizardDialog(null, wizard);
        dialog.open();
        return null;
    }

    private IMethod getMethod(JavaTextSelection javaSelection) {
        try {
            IJavaElement[] selectedElements = javaSelection.resolveElementAtOffset();
            // Example: with the caret on a method name this returns that method. With the caret on
            // a local variable inside a body, the enclosing method is used. With the caret on a
            // field the result is null.
            if (selectedElements.length == 1 && selectedElements[0] instanceof IMethod)
                return (IMethod)selectedElements[0];
            
            IJavaElement element = javaSelection.resolveEnclosingElement();
            if(!(element instanceof IMethod)) 
                return null;
            
            return (IMethod)element;
            
        } catch (JavaModelException e) {
            return null;
        }
    }

    public boolean isEnabled() {
        // outside of a text selection, use the structured selection's first element
        Object evaluationContext = null;
        // Only IEvaluationContext instances are ever stored in currentEvalContext, so this cast
        // holds.
        if(currentEvalContext != null)  {
            evaluationContext = ((IEvaluationContext)currentEvalContext).getVariable(
            "selection");          
        }
        // A stored structured-selection element decides enablement unless the live selection is
        // text. In that case the editor's caret position is used instead.
        if(!(evaluationContext instanceof TextSelection) && firstElement != null) {
            return this.isEnabledForSelection(firstElement);
        }
        IEditorPart editor = this.getActiveEditor();
        if(editor != null && editor != this.currentEditor) {
            this.initializeDocument();
            this.currentEditor = editor;
        }
        // element becomes non-null only after initializeDocument found a CompilationUnitEditor,
        // which then became currentEditor, so the cast holds.
        return this.element != null && editor != null ? 
                this.isEnabledForSelection((CompilationUnitEditor)this.currentEditor) : false;
    }

    private IEditorPart getActiveEditor() {
        try {
            // A NullPointerException from the lookup is treated as no active editor, so enablement
            // becomes false instead of failing.
            return EditorUtil.getActiveEditor();
        } catch(NullPointerException ex) {
            return null;
        }
    }

    private void initializeDocument() {
        IEditorPart editor = this.getActiveEditor();
        if(editor instanceof CompilationUnitEditor) {
            IEditorInput input = editor.getEditorInput();
            if(input instanceof IFileEditorInput) {
                IFile file = ((IFileEditorInput)input).getFile();
                IProject project = file.getProject();
                if(this.isRESTProject(project)) {
                    element = JavaUI.getEditorInputTypeRoot(input);
                    document=JavaUI.getDocumentProvider().getDocument(input);
                    return;
                }
            }
        }
        // Both are cleared for any other editor, so a previous editor's document is never paired
        // with a new selection.
        element = null;
        document = null;
    }

     protected boolean isEnabledForSelection(Object element) {
        if(element instanceof SourceMethod) {
            IJavaProject project = ((SourceMethod) element).getJavaProject();
            if(project == null || !this.isRESTProject(project.getProject()))
                return false;
            
            // This is stored so that execute opens the wizard on the same method that enabled the
            // command.
            method = (IMethod)element;
            return this.isEnabledForMethod(method);
        }
        return false;
    }

    protected boolean isEnabledForSelection(CompilationUnitEditor editor) {
        // The cast assumes the editor's selection is a TextSelection.
        TextSelection selection =  (TextSelection) editor.getSelectionProvider().getSelection();
        javaSelection = new JavaTextSelection(element, document, 
                selection.getOffset(), selection.getLength());
        try {
            javaSelection.resolveElementAtOffset();
            // This local shadows the field, which stays null on this path. execute then resolves
            // the method again from javaSelection.
            IMethod method = getMethod(javaSelection);
            return this.isEnabledForMethod(method);
        } catch (JavaModelException e) {
            return false;
        }       
    }
    
    private boolean isEnabledForMethod(Object method) {
        try {
            // The exact class is compared, so subclasses of SourceMethod and binary methods from
            // class files are rejected.
            if (method == null || method.getClass() != SourceMethod.class) return false;            
            int methodFlags = ((SourceMethod)method).getFlags();
            if(!Flags.isPublic(methodFlags)) return false;            
            // the method's signature must be changeable
            if (!RefactoringAvailabilityTester.isChangeSignatureAvailable((IMethod)method))
                 return false;
            
        } catch (JavaModelException e) {
            return false;
        }
        return true;        
    }
    
    public void setEnabled(Object evaluationContext) {
        // Both are reset on every context change, so a stale method or element cannot outlive the
        // selection that produced it.
        this.firstElement = null;
        this.method = null;
        if (evaluationContext instanceof IEvaluationContext) {
            this.currentEvalContext = evaluationContext;
            Object selection = ((IEvaluationContext)evaluationContext).getVariable("selection");
            if (selection instanceof StructuredSelection) {
                this.firstElement = ((StructuredSelection)selection).getFirstElement();
            }
        }
    }
    
    protected boolean isRESTProject(IProject project) {
        try {
            // hasNature throws CoreException for a closed or missing project; that case is
            // reported as not a REST project.
            if(project == null || !project.hasNature(WSCore.REST_NATURE_ID))
                return false;
            return true;
        } catch (CoreException e) {
            return false;
        }

    }
}

/*
 * Wizard that either adds a REST method to a resource class or annotates an existing Java method,
 * driven by one JAXRSMethodWizardPage. The constructor chosen sets the mode: a selected file makes
 * finishPage schedule a background JAXRSJob, while an IMethod makes addPages locate the matching
 * AST MethodDeclaration. In that case finishPage merges import edits and AST rewrite edits into
 * one edit applied to the compilation unit. When the page asks for formatting, the unit is opened
 * in the Java editor first so the changed parameters can be formatted in its document afterward.
 */
package com.privavik.eclipse.ws.jaxrs.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.ASTUtil;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.ImportsStructure;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.WSCore;
import com.privavik.eclipse.ws.jaxrs.JAXRSJob;
import com.privavik.eclipse.ws.jaxrs.MethodParameterTracker;
import com.privavik.eclipse.ws.jaxws.WSUtils;
import com.privavik.eclipse.ws.xfire.XFireCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.IEditorPart;

public class JAXRSMethodWizard extends NewCoreWizard
{
  private JAXRSMethodWizardPage   page;

  private IJavaProject            javaProject;

  private IFile                   selectedFile;
  
  private IMethod                 method;
  
  private MethodDeclaration       methodDeclaration;
  
  private ICompilationUnit        compilationUnit;
  
  private IType                   methodType;

  public JAXRSMethodWizard (IJavaProject theJavaProject)
  {
    setWindowTitle(Messages.JAXRSMethodWizard_title_jax_rs_resource);
    javaProject = theJavaProject;
    setDefaultPageImageDescriptor(XFireCore.getDefault().getImageDescriptor(
        "icons/full/wizban/webservices_wiz.png")); //$NON-NLS-1$

  }

  /**
   * Delegates with a null project to get the title and image, then replaces the project with the
   * one owning the file.
   */
  public JAXRSMethodWizard (IFile theSelectedFile)
  {
    this((IJavaProject) null);
    selectedFile = theSelectedFile;
    javaProject = JavaMetaUtils.getJavaProject(selectedFile.getProject());
    
  }
  
  /**
   * The declaring type is recorded here so the page still receives it if locating the declaration
   * in addPages fails.
   */
  public JAXRSMethodWizard (IMethod method)
  {
    this(method.getJavaProject());
    this.method = method;
    this.methodType = method.getDeclaringType();

  }
  
  @Override
  public void addPages ()
  {
    super.addPages();
    if (method != null) {
      try {
        // If the source range cannot be read, the exception is swallowed and methodDeclaration
        // stays null, so finishPage makes no source edits.
        int methodStart = method.getSourceRange().getOffset();
        methodDeclaration = getMethodDeclarationAtOffset(methodStart);
      } catch (JavaModelException e) {
      }
    }
    page = new JAXRSMethodWizardPage(javaProject, methodType, methodDeclaration);
    addPage(page);
  }
  
  /**
   * Walks the AST methods of the declaring type and returns the first whose start position maps,
   * through the compilation unit, back to the same IMethod, or null if none does. It also sets
   * compilationUnit, which finishPage needs for the edit.
   */
  private MethodDeclaration getMethodDeclarationAtOffset(int offset) {
    methodType = method.getDeclaringType();
    compilationUnit = methodType.getCompilationUnit();
    TypeDeclaration type = ASTUtil.getTypeDeclarationFromType(methodType);
    MethodDeclaration[] methods = type.getMethods();
    for (int i = 0; i < methods.length; i++) {
      MethodDeclaration methodDecl = methods[i];
      try {
        // A declaration whose element lookup throws is skipped and the search moves on.
        IJavaElement element = compilationUnit.getElementAt(methodDecl.getStartPosition());
        if (!method.equals(element)) {
          continue;
        }
        return methodDecl;
      } catch (JavaModelException e) {
        // do nothing
      }
    } 
    return null;
  }

  protected void finishPage (IProgressMonitor theMonitor)
      throws InterruptedException, CoreException
  {
    // The file mode and the method mode are checked independently; the file mode hands its work to
    // a job that runs after the wizard returns.
    if (selectedFile != null) {
      page.getRESTMethod().toString();
      IType type = JavaMetaUtils.getType(selectedFile);
      JAXRSJob job = new JAXRSJob(javaProject, type.getFullyQualifiedName(), page.getRESTMethod());
      job.schedule();
    }
    if (methodDeclaration != null) {
      ImportsStructure importsStructure = getImportsStructure(javaProject, compilationUnit);
      ASTRewrite astRewrite = page.getASTRewrite(importsStructure);
      // Constructed before rewriteAST is called; its getParameterSelection later supplies the
      // range that gets formatted.
      MethodParameterTracker tracker = new MethodParameterTracker(methodDeclaration, astRewrite);
      TextEdit rewriteEdit = astRewrite.rewriteAST();
      TextEdit edit;
      // When imports changed, the import edit becomes the root with the AST rewrite as its child,
      // so a single applyEdit call applies both.
      if (importsStructure.hasChanges()) {
        edit = importsStructure.getResultingEdits(null);
        edit.addChild(rewriteEdit);
      } else {
        edit = rewriteEdit;
      }
      // Opening the editor before the edit lets the active editor be used afterward to reach this
      // unit's document.
      if (page.isFormattingRequired()) {
        EditorUtil.openEditor((IFile)compilationUnit.getResource(), "org.eclipse.jdt.ui.CompilationUnitEditor");
      }
      JavaModelUtil.applyEdit(compilationUnit, edit, true, null);
      if (page.isFormattingRequired()) {
        IEditorPart part = EditorUtil.getActiveEditor();
        // If another kind of editor is active, formatting is skipped with a log entry, but the
        // edit is already applied.
        if (!(part instanceof CompilationUnitEditor)) {
          WSCore.getDefault().log("File already open in non Java editor, code formatting skipped");
          return;
        }
        IDocument document = JavaUI.getDocumentProvider().getDocument( part.getEditorInput() );
        TextSelection selection = tracker.getParameterSelection();
        WSUtils.formatSelection(selection, document);
      }
    }
  }
  
  public JAXRSMethodWizardPage.RESTMethod getRESTMethod() {
    return page.getRESTMethod();
  }
  
  /**
   * Reaches the page, so it can only be called after addPages has created it.
   */
  public void initialize (JAXRSMethodWizardPage.RESTMethod method) {
    page.initializeWizard(method, true);  
  }
  
  /**
   * Builds an import rewriter from the project's import order and import number threshold
   * preferences.
   */
  public static ImportsStructure getImportsStructure (IJavaProject javaProject, ICompilationUnit compilationUnit) throws CoreException {
    return new ImportsStructure(compilationUnit, 
        ImportsStructure.getImportOrderPreference(javaProject), 
        ImportsStructure.getImportNumberThreshold(javaProject), 
        true);
}
}

/*
 * Adds JAX-RS support to a resource class in a user-visible background job. The wizard constructor
 * may first generate an empty class, then annotates it, rewrites its REST methods and registers
 * its package in web.xml; the other constructor only adds one given method to an existing class.
 * processClass records every AST change in one ASTRewrite, merges it with the import edits and
 * applies the result once, then reformats the parameter lists that addRESTMethods recorded in
 * trackers. The fields javaProject, resourceClass and trackerList carry state between these steps,
 * so addRESTMethods must run before the tracker loop reads trackerList.
 */
package com.privavik.eclipse.ws.jaxrs;

import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.util.ASTUtil;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.ImportsStructure;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.WSCore;
import com.privavik.eclipse.ws.jaxrs.wizard.JAXRSMethodWizard;
import com.privavik.eclipse.ws.jaxrs.wizard.JAXRSMethodWizardPage;
import com.privavik.eclipse.ws.jaxrs.wizard.JAXRSMethodWizardPage.MethodProperties;
import com.privavik.eclipse.ws.jaxrs.wizard.JAXRSMethodWizardPage.RESTMethod;
import com.privavik.eclipse.ws.jaxrs.wizard.MIMETypeHelper;
import com.privavik.eclipse.ws.jaxrs.wizard.NewJAXRSBottomUpWizardPage;
import com.privavik.eclipse.ws.jaxrs.wizard.NewJAXRSBottomUpWizardPage.ClassProperties;
import com.privavik.eclipse.ws.jaxrs.wizard.NewJAXRSBottomUpWizardPage.RESTClass;
import com.privavik.eclipse.ws.jaxws.WEBXMLFile;
import com.privavik.eclipse.ws.jaxws.WSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jdt.internal.corext.util.ValidateEditException;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.IEditorPart;

/**
 * Job used to create the needed classes and descriptors used by RESTful webservices
 */
public class JAXRSJob extends Job
{
	/**
	 * Non-null only in wizard mode; run, processClass, annotateClass and addRESTMethods branch on
	 * it.
	 */
	private NewJAXRSBottomUpWizardPage page;	
	private IJavaProject javaProject;
	/**
	 * Fully qualified name of the class to edit, set by the second constructor, by generateClass
	 * or from the page.
	 */
	private String resourceClass;
	
	//Used when adding annotations to an existing method
	private JAXRSMethodWizardPage.RESTMethod restMethod;
	//stores the parameter list tracker once new parameters have been added to a method
	private List<MethodParameterTracker> trackerList;

	/**
	 * Wizard mode: javaProject and resourceClass are resolved later in run from the page.
	 */
	public JAXRSJob(NewJAXRSBottomUpWizardPage theWizardPage)
	{
		super(Messages.JAXRSJob_job_generating_rest_ws);
		this.page = theWizardPage;
		setUser(true);
	}
	
	/**
	 * Single-method mode: no page, so no class annotations, no web.xml change and no original
	 * methods to match.
	 */
	public JAXRSJob(IJavaProject javaProject, String resourceClass, JAXRSMethodWizardPage.RESTMethod restMethod)
	{
		super(Messages.JAXRSJob_task_adding_rest_method);
		this.javaProject = javaProject;
		this.resourceClass = resourceClass;
		this.restMethod = restMethod;
		setUser(true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(IProgressMonitor theMonitor)
	{
		// 80 units of work: 20 for generating the class, 60 for everything after.
		SubMonitor monitor = SubMonitor.convert(theMonitor, Messages.JAXRSJob_task_adding_rest_support, 80);
		
		//called in the Bottom-up wizard case
		if (page != null) {
			IProject project = page.getProject();
			javaProject = JavaMetaUtils.getJavaProject(project);
			if (page.shouldGenerateServiceClasses()) {
				// A non-null status means class creation failed, and the job ends with it before
				// any annotation is done.
				IStatus status = generateClass(project, javaProject, monitor); //20
				if (status != null) {
					return status;
				}
			} else {
				// Without generation the user picked an existing class, whose name is used as is.
				resourceClass = page.getExistingResourceClass();
			}
		}
	
		// Rescales to 60 whether or not generateClass used its 20 units.
		monitor.setWorkRemaining(60);
		try {
			// Class annotations are applied only in wizard mode, where the page holds the class
			// settings.
			processClass(javaProject, resourceClass, page != null, monitor);
			if (page != null)
				manageWEBXML(page.getProject(), resourceClass);
		} catch (Exception e) {
			// Any failure while editing the class or web.xml is logged and returned as an error
			// status with the same message.
			WSCore.getDefault().log(e.getLocalizedMessage(), e, IStatus.ERROR);
			return new StatusInfo(IStatus.ERROR, e.getLocalizedMessage());
		}

		return WSUtils.OK_STATUS;
	}

	/**
	 * Generate the resource class 
	 * 
	 * @param project 
	 * @param jProject 
	 * @param monitor 
	 * @return an error status, or null on success
	 */
	private StatusInfo generateClass(IProject project, IJavaProject jProject, SubMonitor monitor)
	{
		monitor.setTaskName(Messages.JAXRSJob_task_generating_resource_class);
		String srcFolder = page.getSrcFolder();
		String pkgName = page.getPackageName();
		String className = page.getServiceImplClass();

		// The source folder name is resolved relative to the project.
		IFolder srcFolderRes = project.getFolder(srcFolder); 
		IPackageFragmentRoot srcFolderFragment = jProject.getPackageFragmentRoot(srcFolderRes);
		IPackageFragment packageFragment = srcFolderFragment.getPackageFragment(pkgName);

		StringBuffer sb = new StringBuffer();
		// The default package gets no package line, so resourceClass stays null there.
		if (!packageFragment.isDefaultPackage()) {
			sb.append("package "); //$NON-NLS-1$
			// resourceClass briefly holds only the package name; for package com.acme and class
			// Orders the source is "package com.acme;\npublic class Orders {\n}".
			resourceClass = packageFragment.getElementName();
			sb.append(resourceClass);
			sb.append(";");//$NON-NLS-1$
		}
		
		sb.append("\npublic class "); //$NON-NLS-1$
		sb.append(className);
		sb.append(" {\n}"); //$NON-NLS-1$
		
		try {
			// The true flag makes createCompilationUnit replace an existing file with the same
			// name.
			// createPackageFragment creates the package when it does not exist yet.
			srcFolderFragment.createPackageFragment(pkgName, true, null).createCompilationUnit(className+".java", sb.toString(), true, monitor.newChild(20)); //$NON-NLS-1$
		
			// Completes the qualified name, e.g. "com.acme" + "." + "Orders" gives
			// "com.acme.Orders"; in the default package it is just "Orders".
			resourceClass = resourceClass != null ? resourceClass + "." + className : className; //$NON-NLS-1$
		} catch (JavaModelException jme) {
			// The failure is returned to run, which stops the job with it.
			return new StatusInfo(IStatus.ERROR, jme.getLocalizedMessage());
		}
		
		return null;	
	}

	/**
	 * Registers the package of the given class as a Jersey package in web.xml
	 * 
	 * @param project
	 * @param className
	 */
	private void manageWEBXML(IProject project, String className)
	{
		String packageName;
		int idx = className.lastIndexOf('.');
		// "com.acme.Orders" yields "com.acme"; a name without a dot yields the empty package name.
		packageName = idx != -1 ? className.substring(0, idx) : ""; //$NON-NLS-1$
		
		final IWebProject webProject = J2EECore.getDefault().getWebProject(project);
		final WEBXMLFile webXML = new WEBXMLFile(webProject.getDeploymentDescriptorFile());
			
		// addJerseyPackage reports whether it changed the descriptor, so the file is written only
		// when needed.
		boolean modified = webXML.addJerseyPackage(packageName);
		if (modified) {
			webXML.save();		
		}
	
		// Release follows the optional save on every normal path.
		webXML.release();
	}

	/**
	 * @param jProject
	 * @param resourceClass
	 * @param addClassAnnotations
	 * @param monitor
	 * @throws CoreException
	 * @throws ValidateEditException
	 */
	private void processClass(final IJavaProject jProject, String resourceClass, final boolean addClassAnnotations, SubMonitor monitor) throws ValidateEditException, CoreException
	{
		monitor.setTaskName(Messages.JAXRSJob_task_parsing_java_class);
		// Resolves the qualified name from run or the constructor within the project.
		final IType type = jProject.findType(resourceClass);
		
		ICompilationUnit cu = type.getCompilationUnit();
		TypeDeclaration typeDecl = null;
		
		// The wizard page may already hold a parsed declaration; otherwise one is built from the
		// type.
		if (page != null)
			typeDecl = page.getTypeDeclaration();
		
		if (typeDecl == null)
			typeDecl = ASTUtil.getTypeDeclarationFromType(type);
		
		AST ast = typeDecl.getAST();
		// All edits are recorded against this AST; the file stays unchanged until applyEdit.
		ASTRewrite astRewrite = ASTRewrite.create(ast);

		monitor.setWorkRemaining(50);
		
		// Collects the imports that addImport requests; each call returns the name to write in
		// code.
		ImportsStructure importsStructure = JAXRSMethodWizard.getImportsStructure(javaProject, cu);

		if (addClassAnnotations)
			annotateClass(jProject, resourceClass, ast, astRewrite, cu, typeDecl, importsStructure, monitor);
		
		// After class annotations, 40 units remain: 20 for methods, 10 for imports and 10 for
		// applying the edit.
		monitor.setWorkRemaining(40);
		addRESTMethods(cu, astRewrite, typeDecl, importsStructure, monitor.newChild(20));

		// Turns the recorded changes into one text edit; tracked node positions become usable from
		// here.
		TextEdit rewriteEdit = astRewrite.rewriteAST();
		TextEdit edit;
		if (importsStructure.hasChanges()) {
			SubMonitor ssm = monitor.newChild(10);
			ssm.setTaskName(Messages.JAXRSJob_task_adding_imports);
			edit = importsStructure.getResultingEdits(ssm);
			// The import edit becomes the parent of the rewrite edit, so both are applied as one
			// edit.
			edit.addChild(rewriteEdit);
		} else {
			edit = rewriteEdit;
		}
		
		// open the editor if we have methods with parameters
		if(!trackerList.isEmpty()){
			// Opening an editor is UI work, so it is handed to the display thread from this
			// background job.
			PlatformSWTUtil.invokeOnDisplayThread(new Runnable()
			{
				@Override
				public void run()
				{
					EditorUtil.openEditor((IFile) type.getResource(), "org.eclipse.jdt.ui.CompilationUnitEditor"); //$NON-NLS-1$
				}				
			});
		}
		// Applies imports and AST changes to the compilation unit in one step, with saving
		// enabled.
		JavaModelUtil.applyEdit(cu, edit, true, monitor.newChild(10));
		
		// use this to format parameters for the method, only if new ones were added
		for (MethodParameterTracker tracker : trackerList){
			IEditorPart part = EditorUtil.getActiveEditor();
			// If the active editor is not a Java editor, formatting stops for all remaining
			// trackers.
			if (!(part instanceof CompilationUnitEditor)){
				WSCore.getDefault().log("File already open in non Java editor, code formatting skipped"); //$NON-NLS-1$
				return;
			}
			// The document of the active editor is used, which is expected to be the one opened
			// above.
			IDocument document = JavaUI.getDocumentProvider().getDocument(part.getEditorInput());
			TextSelection ts = tracker.getParameterSelection();
			// Reformats the text between the method name and the thrown exceptions, body or
			// semicolon.
			WSUtils.formatSelection(ts, document);
		}
	}

	/**
	 * Adds class annotations to the resource class
	 * 
	 * @param jProject
	 * @param resourceClass
	 * @param ast
	 * @param astRewrite
	 * @param cu
	 * @param typeDecl
	 * @param importsStructure
	 * @param monitor
	 */
	private void annotateClass(IJavaProject jProject, String resourceClass, AST ast, ASTRewrite astRewrite, ICompilationUnit cu, TypeDeclaration typeDecl, ImportsStructure importsStructure, IProgressMonitor monitor)
	{
		monitor.setTaskName(Messages.JAXRSJob_task_annotating_class);
		RESTClass restClass = page.getRESTClass();
		// Maps each class property to its existing annotation node in the parsed class.
		HashMap<ClassProperties, ASTNode> nodeMap = restClass.nodeMap;
		
		ASTNode node;
		// Class annotations sit in the modifiers list, so inserting, replacing or removing there
		// edits annotations.
		ListRewrite modRewrite = astRewrite.getListRewrite(typeDecl, TypeDeclaration.MODIFIERS2_PROPERTY);

		//Singleton 
		if (page.isSingleton() ^ restClass.singleton) {
			if (page.isSingleton()) {			
				//create new annotation
				MarkerAnnotation marker = ast.newMarkerAnnotation();	
				marker.setTypeName(ast.newName(importsStructure.addImport("com.sun.jersey.spi.resource.Singleton"))); //$NON-NLS-1$
				
				// insertFirst puts the annotation before the other modifiers.
				modRewrite.insertFirst(marker, RESTUtil.EDIT_GROUP);
			} else { //remove the annotation
				node = nodeMap.get(ClassProperties.SINGLETON);
				modRewrite.remove(node, RESTUtil.EDIT_GROUP);
			}
		}
		
		//Path
		String path = page.getPath();
		// Each annotation is touched only when its page value differs from the parsed one; Path is
		// written as a string literal, Consumes and Produces as MIME expressions.
		if (!path.equals(restClass.path)) {
			createSingleMemberAnnotation(ast, modRewrite, "Path", path, restClass.path, (SingleMemberAnnotation) restClass.nodeMap.get(ClassProperties.PATH), false, importsStructure); //$NON-NLS-1$
		}		

		//Consumes
		String consumes = page.getConsumes();
		if (!consumes.equals(restClass.consumes)) {
			createSingleMemberAnnotation(ast, modRewrite, "Consumes", consumes, restClass.consumes, (SingleMemberAnnotation) restClass.nodeMap.get(ClassProperties.CONSUMES), true, importsStructure); //$NON-NLS-1$
		}
		
		//Produces
		String produces = page.getProduces();
		if (!produces.equals(restClass.produces)) {
			createSingleMemberAnnotation(ast, modRewrite, "Produces", produces, restClass.produces, (SingleMemberAnnotation) restClass.nodeMap.get(ClassProperties.PRODUCES), true, importsStructure); //$NON-NLS-1$
		}
	}

	/**
	 * Creates a class level single member annotation like Path, Produces, Consumes
	 * @param ast
	 * @param modRewrite
	 * @param annotation
	 * @param value 
	 * @param oldValue
	 * @param marker
	 * @param mimeType 
	 * @param importsStructure
	 */
	private void createSingleMemberAnnotation(AST ast, ListRewrite modRewrite, String annotation, String value, String oldValue, SingleMemberAnnotation marker, boolean mimeType, ImportsStructure importsStructure)
	{
		//remove the annotation
		if (Util.isNullOrEmpty(value)) {
			// A null or empty value removes the current annotation instead of writing an empty
			// one.
			modRewrite.remove(marker, RESTUtil.EDIT_GROUP);
			return;
		}
		
		//create new annotation
		SingleMemberAnnotation newMarker = ast.newSingleMemberAnnotation();
		// The simple name is appended to javax.ws.rs, e.g. "Produces" becomes
		// javax.ws.rs.Produces, and added to the imports.
		newMarker.setTypeName(ast.newName(importsStructure.addImport("javax.ws.rs." + annotation))); //$NON-NLS-1$
		if (mimeType) {
			newMarker.setValue(MIMETypeHelper.getAnnotationValueExpression(value, ast));	
		} else {
			StringLiteral path = ast.newStringLiteral();
			path.setLiteralValue(value);
			newMarker.setValue(path);
		}
		
		// An existing annotation is replaced in place; otherwise the new one goes first among the
		// modifiers.
		if (marker != null) {
			//modify the annotation
			modRewrite.replace(marker, newMarker, RESTUtil.EDIT_GROUP);
		} else {
			//use the new annotation
			modRewrite.insertFirst(newMarker, RESTUtil.EDIT_GROUP);
		}
	}

	/**
	 * Creates the methods annotated
	 * 
	 * @param cu
	 * @param astRewrite
	 * @param typeDecl
	 * @param importsStructure
	 * @param monitor
	 */
	private void addRESTMethods(ICompilationUnit cu, ASTRewrite astRewrite, TypeDeclaration typeDecl, ImportsStructure importsStructure, SubMonitor monitor)
	{
		// A fresh list on each call, which processClass reads after this method returns.
		trackerList = new ArrayList<MethodParameterTracker>();
		List restMethods;
		HashMap<Integer, RESTMethod> oRestMethods = null;
		
		if (page != null) {
			// Wizard mode takes all page methods plus the original methods keyed by their index.
			restMethods = page.getRESTMethods();
			oRestMethods = page.getOriginalMethodMap();
		} else {
			// Single-method mode has no originals, so the one method is always added as new.
			restMethods = new ArrayList<RESTMethod>(1);
			restMethods.add(this.restMethod);
		}
		
		MethodDeclaration method = null;
		String methodString;
		// One unit of work per method, used when parsing new ones.
		SubMonitor smonitor = SubMonitor.convert(monitor, Messages.JAXRSJob_task_add_rest_methods, restMethods.size());
		
		for (Iterator iterator = restMethods.iterator(); iterator.hasNext();) {
			RESTMethod restMethod = (RESTMethod) iterator.next();
			// Matching is by index: a method with index 2 pairs with original entry 2 and is
			// rewritten in place, otherwise it is appended as new.
			RESTMethod oRestMethod = oRestMethods != null ? oRestMethods.get(Integer.valueOf(restMethod.index)) : null;
			
			if (oRestMethod != null) {
				JAXRSMethodWizardPage.getASTRewrite(astRewrite, restMethod, oRestMethod, importsStructure);
				// Removing matched entries leaves only the originals the user dropped.
				oRestMethods.remove(Integer.valueOf(restMethod.index));
				
				// adds tracking objects if the parameters changed 
				if (restMethod.parametersChanged){
					// The tracker follows the original full declaration, whose parameter list is
					// formatted after the edit.
					MethodParameterTracker tracker = new MethodParameterTracker((MethodDeclaration)oRestMethod.nodeMap.get(MethodProperties.FULL),astRewrite);
					trackerList.add(tracker);					
				}
				
				continue;
			}
			
			//create the new method
			methodString = restMethod.toString(true, importsStructure);
					
			// The generated source is parsed as class body declarations, which JDT wraps in a
			// TypeDeclaration; its first method is taken.
			ASTParser parser = ASTParser.newParser(AST.JLS3); // creates the parser
			parser.setKind(ASTParser.K_CLASS_BODY_DECLARATIONS);

			parser.setSource(methodString.toCharArray());
			TypeDeclaration tdeclaration = (TypeDeclaration) parser.createAST(smonitor.newChild(1)); 
			method = tdeclaration.getMethods()[0];
			// New methods are appended after the existing body declarations.
			astRewrite.getListRewrite(typeDecl, typeDecl.getBodyDeclarationsProperty()).insertLast(method, null);			
		}
	
		//remove the original methods that were not matched
		if (oRestMethods != null) {
			// Originals left unmatched no longer exist on the page, so their declarations are
			// deleted.
			for (RESTMethod restMethod : oRestMethods.values()) {
				astRewrite.remove(restMethod.nodeMap.get(MethodProperties.FULL), RESTUtil.EDIT_GROUP);
			}
		
			return;
		}
	}

}

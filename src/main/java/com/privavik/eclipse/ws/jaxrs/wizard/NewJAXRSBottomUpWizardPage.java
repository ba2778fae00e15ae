/*
 * Builds and validates a wizard page that makes a Java class a JAX-RS resource, either a class
 * still to be created or an existing class whose annotations are read back into the page. The page
 * holds the class-level path, the singleton choice and the consumed and produced MIME types. A
 * stack layout shows either the browse field for an existing class or the package and class fields
 * for a new one. Below them is an editable list of RESTMethod entries. Field events go through the
 * inherited adapter. In edit mode, validate() also calls initFromClass, which fills the fields and
 * the method list from the chosen type before the getters hand the results to the caller.
 */
package com.privavik.eclipse.ws.jaxrs.wizard;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.ListDialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.ui.util.CollapsibleStackLayout;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.ui.wizard.SrcPackageDialogFieldHelper;
import com.privavik.eclipse.core.util.ASTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.WSCore;
import com.privavik.eclipse.ws.jaxrs.RESTUtil;
import com.privavik.eclipse.ws.jaxrs.wizard.JAXRSMethodWizardPage.RESTMethod;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceBottomUpWizardPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Restriction warnings are suppressed because the page uses the JDT internal SourceType in
 * setSourceType.
 */
@SuppressWarnings( "restriction" )
public class NewJAXRSBottomUpWizardPage extends NewWebServiceBottomUpWizardPage {

	/**
	 * Keys of RESTClass.nodeMap, one per class-level annotation that initFromClass recognises.
	 */
	public enum ClassProperties {
		PATH, SINGLETON, PRODUCES, CONSUMES
	}

	/**
	 * Class-level settings read from an existing type. A fresh instance means non-singleton, empty
	 * path and empty MIME types.
	 */
	public class RESTClass {
		public boolean singleton;
		public String path = "";
		public String produces = "";
		public String consumes = "";
		/**
		 * Maps each recognised property to the annotation node it was read from. A missing key
		 * means the class had no such annotation.
		 */
		public HashMap<ClassProperties, ASTNode> nodeMap = new HashMap<ClassProperties, ASTNode>();
	};

	private StringDialogField pathDF;
	private SelectionButtonDialogFieldGroup singletonDF;

	private CollapsibleStackLayout stackLayout;
	private StringButtonDialogField existingClassDF;
	private Composite javaComp;
	private ListDialogField operationListDF;
	private Composite composite;
	private ComboDialogField consumesDF;
	private ComboDialogField producesDF;
	private MIMETypeHelper consumesHelper;
	private MIMETypeHelper producesHelper;
	/**
	 * The type last loaded by initFromClass. It lets repeated validation skip reloading the same
	 * class.
	 */
	private IType currentType;
	private RESTClass restClass = new RESTClass();
	private TypeDeclaration typeDecl;
	/**
	 * Public methods of the loaded class, keyed by their position in typeDecl.getMethods(). It
	 * stays null until initFromClass runs, so it is null in new mode.
	 */
	private HashMap<Integer, RESTMethod> oMethodMap;
	/**
	 * Set by validate() and read by showUnexposedWarning(), so it reflects the method list as of
	 * the last validation.
	 */
	private int unexposedCount;

	public NewJAXRSBottomUpWizardPage() {
		super();
		setTitle( Messages.NewJAXRSBottomUpWizardPage_title_new_rest);
		setDescription( Messages.NewJAXRSBottomUpWizardPage_create_jax_rest);
		setImageDescriptor( WSCore.getDefault().getImageDescriptor(
				"icons/wizban/wiz.gif")); //$NON-NLS-1$
	}
	
	/**
	 * Edit-mode constructor. Because stackLayout is still null here, setNewMode only records the
	 * mode, and createControl later shows the matching composite.
	 */
	public NewJAXRSBottomUpWizardPage( boolean newMode ) {
		setTitle( Messages.NewJAXRSBottomUpWizardPage_title_edit);
		setDescription( Messages.NewJAXRSBottomUpWizardPage_description_rest_enable_class);
		setNewMode( newMode );
		setImageDescriptor( WSCore.getDefault().getImageDescriptor(
				"icons/wizban/wiz.gif")); //$NON-NLS-1$
	}

	public void createControl( Composite theParent ) {
		initializeDialogUnits( theParent );
		
		composite = new Composite( theParent, SWT.NONE );
		composite.setLayout( new GridLayout( 2, false ) );
		
		Label label = new Label( composite, SWT.NONE );
		label.setText( Messages.NewJAXRSBottomUpWizardPage_label_project);
		
		projectLabel = new Label( composite, SWT.NONE );
		LayoutUtil.setHorizontalGrabbing( projectLabel );
		
		pathDF = new StringDialogField();
		pathDF.setLabelText( Messages.NewJAXRSBottomUpWizardPage_label_path);
		pathDF.doFillIntoGrid(composite, 2);
		pathDF.setDialogFieldListener( getAdapter() );
		
		// Radio index 0 is per-request and index 1 is singleton. isSingleton() and initFromClass
		// depend on this order.
		singletonDF = new SelectionButtonDialogFieldGroup( SWT.RADIO,
				new String[] {
						Messages.NewJAXRSBottomUpWizardPage_radio_label_prerequest,
						Messages.NewJAXRSBottomUpWizardPage_radio_label_singleton 
				}, 2, 0 );
		singletonDF.setLabelText( Messages.NewJAXRSBottomUpWizardPage_label_singleton);
		singletonDF.doFillIntoGrid( composite, 2 );
		
		consumesHelper = new MIMETypeHelper( true, getAdapter());
		consumesDF = consumesHelper.doFillIntoGrid( composite, true );
		
		producesHelper = new MIMETypeHelper( false, getAdapter() ); 
		producesDF = producesHelper.doFillIntoGrid( composite, true );
		
		createSeparator( composite, 2 );
		
		// Java component
		javaComp = new Composite( composite, SWT.NONE );
		// The stack holds existingBeansComposite and newBeansComposite, and only the top one is
		// visible. setNewMode swaps them after the page exists.
		stackLayout = new CollapsibleStackLayout( javaComp );
		javaComp.setLayout( stackLayout );
		GridData gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.horizontalSpan = 2;
		javaComp.setLayoutData( gd );
		
        // composite for selecting an existing resource class
        existingBeansComposite = new Composite( javaComp, SWT.NONE );
        GridLayout layout = new GridLayout( 3, false );
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        existingBeansComposite.setLayout( layout );
        existingClassDF = DialogFieldUtil.createTextFieldWithBrowseButton(
				existingBeansComposite,
				Messages.NewJAXRSBottomUpWizardPage_label_resource_class, getAdapter(), this, getMaxFieldWidth(), null );
        addJavaContentAssist( existingClassDF.getTextControl( existingBeansComposite ), false );

        // composite for creating a new resource class
        newBeansComposite = new Composite( javaComp, SWT.NONE );
        layout = new GridLayout( 3, false );
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        newBeansComposite.setLayout( layout );
        srcPackageField = new SrcPackageDialogFieldHelper( getAdapter() );
        srcPackageField.doFillIntoGrid( newBeansComposite );
        
        newServiceClassDF = DialogFieldUtil.createTextField(
                newBeansComposite, 
				getAdapter(),
                Messages.NewJAXRSBottomUpWizardPage_label_resource_class, null );
        // The composite of the current mode is shown first.
        stackLayout.setTopControl( createNew ? newBeansComposite : existingBeansComposite );
        
        // Buttons 0 (Add) and 1 (Edit) are handled in dialogFieldCustomButtonPressed. Buttons 2 to
        // 4 are bound below as Remove, Up and Down.
        operationListDF = new ListDialogField( getAdapter(), 
				new String[] {
						Messages.NewJAXRSBottomUpWizardPage_label_add,
						Messages.NewJAXRSBottomUpWizardPage_label_edit,
						Messages.NewJAXRSBottomUpWizardPage_label_remove,
						Messages.NewJAXRSBottomUpWizardPage_label_up,
						Messages.NewJAXRSBottomUpWizardPage_label_down
				},
                new LabelProvider() {
					@Override
					public String getText( Object element ) {
						// Rows are single-line, so newlines from RESTMethod.toString() are
						// flattened to spaces.
						if( element instanceof RESTMethod ) 
							return ((RESTMethod)element).toString().replace( '\n', ' ' );
						return super.getText( element );
					}
				}) {
					@Override
					protected boolean managedButtonPressed( int index ) {
						super.managedButtonPressed( index );
						return false; // we take care of updating UI
					}
					@Override
					protected boolean getManagedButtonState( ISelection sel, int index ) {
						boolean enable = super.getManagedButtonState( sel, index );
						// Indexes 3 and 4 are Up and Down. Only methods with index -1 may move,
						// which keeps methods loaded from the class (index 0 or more) at their
						// places.
						if( enable && index >= 3 ) {
							RESTMethod method = 
								(RESTMethod)((StructuredSelection)sel).getFirstElement();
							// Moving a -1 method up is allowed only if the element above is also
							// -1. For example, in [a(0), n(-1), m(-1)], m can move up but n
							// cannot, since a has index 0.
							if( index == 3 && method.index == -1) {
								int idx = getIndexOfElement( method );
								method = (RESTMethod)getElement( idx-1 );
							}
							enable = method.index == -1;
						}
						return enable;
					}
					// Single selection is forced, which the getFirstElement call above and Edit's
					// size() check rely on.
					protected int getListStyle() {
						return super.getListStyle() & ~SWT.MULTI;
					}
		};
		Composite methodsComposite = new Composite( composite, SWT.NONE );
		gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.horizontalSpan = 2;
		methodsComposite.setLayoutData( gd );
		layout = new GridLayout( 2, false );
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		methodsComposite.setLayout( layout );
		
		// Remove, Up and Down are bound to buttons 2, 3 and 4 to match the label order passed to
		// the constructor.
		operationListDF.setRemoveButtonIndex( 2 );
		operationListDF.setUpButtonIndex(3);
		operationListDF.setDownButtonIndex(4);
		operationListDF.setLabelText( Messages.NewJAXRSBottomUpWizardPage_label_resource_methods);
		LayoutUtil.setHorizontalSpan( operationListDF.getLabelControl( methodsComposite ), 2);
		gd = new GridData( GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING );
		gd.heightHint = 120;
		operationListDF.getListControl( methodsComposite ).setLayoutData( gd );
		operationListDF.getButtonBox( methodsComposite );
		
		// Runs once so the Edit button starts disabled while nothing is selected.
		dialogFieldListSelectionChanged( operationListDF );

		setControl( composite );
	}

	public void setSourceType( SourceType sourceType ) {
		existingClassDF.setText( sourceType.getFullyQualifiedName() );
	}
	
	protected void dialogFieldControlPressed( DialogField theField ) {
		if( existingClassDF == theField ) {
			selectClassOrInterface( (StringButtonDialogField)theField, 
					com.privavik.eclipse.ws.xfire.Messages.NewWebServiceBottomUpWizardPage_title_select_class, 
					Messages.NewJAXRSBottomUpWizardPage_message_select_service, false );
		}
	}
	
	protected void dialogFieldListSelectionChanged( DialogField theField ) {
		if( theField == operationListDF ) {
			// Edit (button 1) needs a selection. Add stays enabled.
			operationListDF.enableButton( 1, !operationListDF.getSelectedElements().isEmpty() );
		}
	}
	
	protected void dialogFieldDoubleClicked(DialogField theField) {
		if( theField == operationListDF ) {
			// A double click behaves like pressing Edit.
			dialogFieldCustomButtonPressed(theField, 1);
		}
	}
	
	protected void dialogFieldCustomButtonPressed(DialogField theField, 
			int theIndex ) {
		// Add and Edit both open JAXRSMethodWizard, and edit mode is chosen only if a single
		// element is selected.
		if( theField == operationListDF && theIndex < 2 ) {
			JAXRSMethodWizard wizard = new JAXRSMethodWizard( getJavaProject() );
            WizardDialog dialog = new WizardDialog( null, wizard );
            dialog.create();
            RESTMethod restMethod = null;
            // If Edit runs with no selection, restMethod stays null and the wizard result is added
            // as a new element instead of replacing one.
            if( theIndex == 1 ) {
            	List selected = operationListDF.getSelectedElements();
            	if( selected.size() == 1 ) {
            		restMethod = (RESTMethod)selected.get( 0 );
            		wizard.initialize( restMethod );
            	}
            }
            // Cancelling leaves the list unchanged. On OK, the edited element is replaced in
            // place, so its position is kept.
            if ( dialog.open() == Dialog.OK ) {
            	if( restMethod == null )
            		operationListDF.addElement( wizard.getRESTMethod() );
            	else
            		operationListDF.replaceElement( restMethod, wizard.getRESTMethod() );
            }
		}
		// Add, Edit and Remove change the method list, so the status is recomputed. Up and Down
		// only reorder it.
		if( theIndex < 3 )
			updateStatus( validate() );
	}
	
	public void setNewMode( boolean value ) {
		// Before createControl, stackLayout is null and only the field changes; createControl
		// then shows the composite of that mode.
		if( createNew != value && stackLayout != null ) {
			stackLayout.setTopControl( value ? 
					newBeansComposite : existingBeansComposite );
			composite.layout();
		}
		createNew = value;
	}

	public String getExistingResourceClass() {
		return existingClassDF.getText();
	}
	
	public String getPath() {
		return pathDF.getText();
	}
	
	public boolean isSingleton() {
		// Index 1 is the singleton radio button.
		return singletonDF.isSelected( 1 );
	}
	
	public List getRESTMethods() {
		return operationListDF.getElements();
	}
	
	/**
	 * The map keeps the objects loaded from the class, even after Edit has replaced their entries
	 * in the list.
	 */
	public HashMap<Integer, RESTMethod> getOriginalMethodMap() {
		return oMethodMap;
	}
	
	public String getConsumes() {
		// initFromClass writes "<unspecified>" into the combo when the class has no such
		// annotation. The value is passed through RESTUtil.getEmptyForUnspecified before being
		// returned.
		return RESTUtil.getEmptyForUnspecified( consumesDF );
	}
	
	public String getProduces() {
		return RESTUtil.getEmptyForUnspecified( producesDF );
	}
	
	public RESTClass getRESTClass() {
		return restClass;
	}
	
	public TypeDeclaration getTypeDeclaration() {
		return typeDecl;
	}
	
	/**
	 * True when at least one method has neither a path nor an HTTP method. validate() leaves the
	 * count at zero when the list is empty.
	 */
	public boolean showUnexposedWarning() {
		if( unexposedCount > 0 )
			return true;
		return false;
	}
	
	protected IStatus validate() {
		IStatus result = Util.getOKStatus(); 
		// In edit mode, a non-null status from validateJavaElement is returned at once, so
		// initFromClass only runs for a class name that passed that check.
		if( !createNew ) {
            IStatus status = validateJavaElement( existingClassDF.getText(), 
					Messages.NewJAXRSBottomUpWizardPage_title_enter_name,
					Messages.NewJAXRSBottomUpWizardPage_message_class_not_exists, 
					null );			
            if( status != null )
            	return status;
            // Reading the class here means that picking a different existing class refills the
            // path, the MIME types, the singleton choice and the method list.
            try {
            	initFromClass();
            } catch ( JavaModelException e ) {
            }
		} else {
            // Each check is merged into result through changeResult and stops at the first ERROR,
            // so lower severities carry through to the final return.
            IStatus status = srcPackageField.validate();
            result = changeResult( result, status );
            if( result.getSeverity() == IStatus.ERROR )
            	return result;

            String className = newServiceClassDF.getText();
            status = validateNewJavaElement( className,
						Messages.NewJAXRSBottomUpWizardPage_title_specify_class_name,
						Messages.NewJAXRSBottomUpWizardPage_message_specified_class_exists );
            result = changeResult( result, status );
            if( result.getSeverity() == IStatus.ERROR )
            	return result;

            // Checks that the class name is a valid Java identifier at source and compliance level
            // 1.5.
            status = JavaConventions.validateIdentifier( className, "1.5", "1.5" ); //$NON-NLS-1$
            result = changeResult( result, status );
            if( result.getSeverity() == IStatus.ERROR )
            	return result;
		}
		String path = pathDF.getText();
		List restMethods = getRESTMethods();
		// Reset before the early returns below, so an empty list also leaves
		// showUnexposedWarning() false.
		unexposedCount = 0;
		// With no methods, a missing path takes priority, and either case ends as a WARNING.
		if( restMethods.isEmpty() ) {
			if( Util.isNullOrEmpty( path ) )
				return new StatusInfo( IStatus.WARNING, Messages.NewJAXRSBottomUpWizardPage_status_path_not_specified);
			return new StatusInfo( IStatus.WARNING, Messages.NewJAXRSBottomUpWizardPage_status_class_no_subresource);
		}
		for( Iterator iterator = restMethods.iterator(); iterator.hasNext(); ) {
			RESTMethod restMethod = (RESTMethod)iterator.next();
			// A method counts as unexposed when it has no path and its HTTP method is empty or
			// "<unspecified>". For example, two such methods out of three give 2, which warns
			// through showUnexposedWarning but not here.
			if( Util.isNullOrEmpty( restMethod.path ) && 
					(Util.isNullOrEmpty( restMethod.httpMethod ) || 
					"<unspecified>".equals( restMethod.httpMethod )) )
				unexposedCount++;
		}
		// Only when every listed method is unexposed does validation return this warning.
		if( unexposedCount == restMethods.size() ) 
			return new StatusInfo( IStatus.WARNING, Messages.NewJAXRSBottomUpWizardPage_status_unexposed_methods);

		// An empty class path is reported only as INFO once at least one method is exposed.
		if( Util.isNullOrEmpty( path ) )
			return new StatusInfo( IStatus.INFO, Messages.NewJAXRSBottomUpWizardPage_status_unspecified_path);

		// In edit mode this is the OK status. In new mode it may carry a non-error status merged
		// above.
		return result;
	}
	
	private void initFromClass() throws JavaModelException {
		IType type = javaProject.findType( existingClassDF.getText() );
		// validate() runs on many field changes, so returning for an unchanged type keeps the
		// user's edits to the fields and methods from being overwritten by the class's
		// annotations.
		if( type.equals( currentType ))
			return;
		
		currentType = type;
		// A fresh RESTClass drops settings and nodes from a previously loaded type.
		restClass = new RESTClass();
		typeDecl = ASTUtil.getTypeDeclarationFromType( type);
		Iterator iter = typeDecl.modifiers().iterator();
		while( iter.hasNext() ) {
			ASTNode modifier = (ASTNode) iter.next();
			// Only marker and single-member annotation forms are inspected. An annotation written
			// with named members, such as value=..., is not matched.
			if( modifier instanceof MarkerAnnotation ) {
				String name = ((MarkerAnnotation) modifier).getTypeName().toString();
				if( RESTUtil.isSingleton( name, type) ) {
					restClass.nodeMap.put( ClassProperties.SINGLETON, modifier );
					restClass.singleton = true;
				}
			} else if( modifier instanceof SingleMemberAnnotation ) {
				String name = ((SingleMemberAnnotation) modifier).getTypeName().toString();
				Expression value = ((SingleMemberAnnotation) modifier).getValue();
				if( RESTUtil.isPath( name, type)) {
					restClass.nodeMap.put( ClassProperties.PATH, modifier );
					// The PATH node is recorded even when its value is not a string literal, in
					// which case the path stays empty.
					if( value instanceof StringLiteral )
						restClass.path = ((StringLiteral)value).getLiteralValue();
				} else if( RESTUtil.isConsumes( name, type)) {
					restClass.nodeMap.put( ClassProperties.CONSUMES, modifier );
					restClass.consumes = MIMETypeHelper.init( value, null, true, consumesDF );
				} else if( RESTUtil.isProduces( name, type)) {
					restClass.nodeMap.put( ClassProperties.PRODUCES, modifier );
					restClass.produces = MIMETypeHelper.init( value, null, false, producesDF );
				}
			}
		}
		// Both radio buttons are set explicitly so the per-request button is selected whenever the
		// class has no singleton annotation.
		singletonDF.setSelection( 0, !restClass.singleton );
		singletonDF.setSelection( 1, restClass.singleton );
		pathDF.setText( restClass.path );

		// An absent or empty MIME type is shown as "<unspecified>", which getConsumes and
		// getProduces map back through RESTUtil.getEmptyForUnspecified.
		consumesDF.setText( Util.isNullOrEmpty( restClass.consumes ) ? 
				"<unspecified>" : restClass.consumes ); //$NON-NLS-1$
		producesDF.setText( Util.isNullOrEmpty( restClass.produces ) ? 
				"<unspecified>" : restClass.produces ); //$NON-NLS-1$

		oMethodMap = new HashMap<Integer, RESTMethod>();
		MethodDeclaration[] methods = typeDecl.getMethods();
		List restMethods = new ArrayList();
		// Only public methods are listed. Their index is the position in the full method array, so
		// gaps are possible: for [public a, private b, public c], the indexes are 0 and 2.
		for( int i=0; i<methods.length; i++ ) {
			if( Modifier.isPublic( methods[i].getModifiers() ) ) {
				RESTMethod method = JAXRSMethodWizardPage.initFromMethod(methods[i], type, null);
				restMethods.add( method );
				method.index = i;
				oMethodMap.put(i, method);
			}
		}
		operationListDF.setElements( restMethods );
	}
}

/*
 * Provides a wizard page for creating or editing a JAX-RS resource method: input fields and a
 * parameter table feed a RESTMethod model, which drives a live signature preview and validation.
 * When an existing MethodDeclaration is passed, initFromMethod reads its name, return type,
 * annotations and parameters into a snapshot RESTMethod whose nodeMap keeps the matching AST
 * nodes. initializeWizard copies that snapshot into the fields, and each later field change
 * rebuilds the page's own RESTMethod through reInitialize. getASTRewrite compares the edited model
 * with the snapshot and records only the differences as ASTRewrite edits. The static helpers can
 * also be used without a page by passing both models and an ImportsStructure.
 */
package com.privavik.eclipse.ws.jaxrs.wizard;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.ListDialogField;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.ui.contentassist.JavaCompletionProcessor;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.ImportsStructure;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.WSCore;
import com.privavik.eclipse.ws.jaxrs.RESTUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jdt.core.eval.IEvaluationContext;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.TableTextCellEditor;
import org.eclipse.jdt.internal.ui.javaeditor.JavaSourceViewer;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.contentassist.ContentAssistHandler;

public class JAXRSMethodWizardPage extends NewCoreWizardPage {

	/**
	 * Keys for RESTMethod.nodeMap, naming which AST node of the original declaration each edited
	 * property came from; FULL maps to the whole MethodDeclaration.
	 */
	public static enum MethodProperties {
		FULL, 
		METHOD_NAME, 
		PATH, 
		HTTP_METHOD, 
		CONSUMES, 
		PRODUCES, 
		RETURN_TYPE;
	}

	/**
	 * Keys for RESTParam.nodeMap: FULL is the SingleVariableDeclaration, while DEFAULT_VALUE and
	 * PARAM_TYPE are its annotation nodes.
	 */
	private static enum ParameterProperties {
		FULL, 
		DEFAULT_VALUE, 
		PARAM_TYPE;
	}
	
	/**
	 * These titles are both the table column headers and the cell-modifier property keys, so their
	 * order is the column order; indices 0 to 4 are hard-coded in the cell modifier, the label
	 * provider and getCellEditors.
	 */
	private static final String[] PARAM_PROPS = {"Java Type", "Java Name", "Param Type", "Param Name", "Default Value"};
	
	private StringDialogField pathDF;
	private ComboDialogField httpMethodDF;
	private ComboDialogField consumesDF;
	private ComboDialogField producesDF;
	private StringDialogField returnTypeDF;
	private StringDialogField methodNameDF;
	private ListDialogField parameterListDF; 
	private IJavaProject javaProject;
	private TableViewer tableViewer;

	private Document fSignaturePreviewDocument;

	/**
	 * The model being edited; it is overwritten from the fields on every change, so the fields are
	 * the real source of truth while the page is open.
	 */
	private RESTMethod restMethod = new RESTMethod();

	/**
	 * Filled anew by each validate run to detect two parameters with the same name.
	 */
	private HashSet<String> paramNames = new HashSet<String>();

	/**
	 * Counter used only to build default parameter names; it starts at 1 and grows with each Add,
	 * so new rows get newParam1, newParam2 and so on.
	 */
	private int pIdx;
	
	/**
	 * Counts parameters with param type 0 during one validate pass; reset at the start of every
	 * pass.
	 */
	private int entityParamCount;
	
	/**
	 * Null when the page creates a new method; in that case oRestMethod stays null and the
	 * instance getASTRewrite cannot be used.
	 */
	private MethodDeclaration method;
	
	private MIMETypeHelper consumesHelper;
	private MIMETypeHelper producesHelper;
	/**
	 * Snapshot of the method as originally parsed, with nodeMap entries; getASTRewrite diffs the
	 * edited model against it.
	 */
	private RESTMethod oRestMethod;
	/**
	 * Passed to RESTUtil so annotation simple names can be resolved for this type.
	 */
	private IType type;

	public JAXRSMethodWizardPage(IJavaProject javaProject, IType type, MethodDeclaration theMethodDeclaration) {
		super("JAXRSMethodWizardPage");
		if (theMethodDeclaration == null) {
			setTitle(Messages.JAXRSMethodWizardPage_title_new_jaxrs_resource);
			setDescription(Messages.JAXRSMethodWizardPage_description_new_jaxrs_resource);
		} else {
			setTitle(Messages.JAXRSMethodWizardPage_title_edit_jax_method);
			setDescription(Messages.JAXRSMethodWizardPage_text_description_edit_existing_jax);
		}
		
        setImageDescriptor(WSCore.getDefault().getImageDescriptor("icons/wizban/wiz.gif")); //$NON-NLS-1$
        
		this.javaProject = javaProject;
		fSignaturePreviewDocument = new Document();
		pIdx = 1;
		this.type = type;
		this.method = theMethodDeclaration;
	}
	
	@Override
	protected void dialogFieldChanged(DialogField theField) {
		// Every field edit rebuilds the model from all fields, refreshes the preview text and
		// revalidates, so the preview and status never lag behind the inputs.
		restMethod.reInitialize(this);
		fSignaturePreviewDocument.set(restMethod.toString());
		updateStatus(validate());
	}

	@Override
	protected void dialogFieldControlPressed(DialogField theField) {
	}

	@Override
	protected void dialogFieldCustomButtonPressed(DialogField theField, int theIndex) {
		// Only the parameter list has custom buttons; index 0 is Add, as set up in createControl,
		// while indices 1 to 3 are remove, up and down.
		if (theField == parameterListDF) {
			if (theIndex == 0) {
				parameterListDF.addElement(new RESTParam(pIdx++));
				// Starting at column -1 makes nextColumn pick column 0, so the Java type cell of
				// the selected row opens for editing; this does nothing unless exactly one row is
				// selected.
				editColumnOrNextPossible(-1, true);
			}
			
			// Runs for every parameter-list button so the model, preview and status pick up
			// additions, removals and reordering.
			dialogFieldChanged(null);
		}
	}

	@Override
	protected void dialogFieldDoubleClicked(DialogField theField) {
	}

	@Override
	protected void dialogFieldListSelectionChanged(DialogField theField) {
	}

	@Override
	public void createControl(Composite theParent) {
		
		initializeDialogUnits(theParent);
		Composite composite= new Composite(theParent, SWT.NONE);
		// Four grid columns with each string field spanning two lets two label/text pairs share a
		// row.
		composite.setLayout(new GridLayout(4, false));
		methodNameDF = new StringDialogField();
		methodNameDF.setLabelText(Messages.JAXRSMethodWizardPage_label_text_method_name);
		methodNameDF.doFillIntoGrid(composite, 2);
		methodNameDF.setDialogFieldListener(getAdapter());

		returnTypeDF= new StringDialogField();
		returnTypeDF.setLabelText(Messages.JAXRSMethodWizardPage_label_text_return_type);
		returnTypeDF.doFillIntoGrid(composite, 2);
		// Only the Java type inputs, this field and the table's first column, get Java content
		// assist.
		addJavaContentAssist(returnTypeDF.getTextControl(composite), null);
		returnTypeDF.setDialogFieldListener(getAdapter());
		
		httpMethodDF = DialogFieldUtil.createCombo(composite, getAdapter(), 
				Messages.JAXRSMethodWizardPage_label_http_method, RESTUtil.HTTP_METHOD_LIST.toArray(new String[RESTUtil.HTTP_METHOD_LIST.size()]), 1, true);
		
		pathDF = new StringDialogField();
		pathDF.setLabelText(Messages.JAXRSMethodWizardPage_label_text_path);
		pathDF.doFillIntoGrid(composite, 2);
		pathDF.setDialogFieldListener(getAdapter());
		
		consumesHelper = new MIMETypeHelper(true, getAdapter());
		consumesDF = consumesHelper.doFillIntoGrid(composite, true);
		producesHelper = new MIMETypeHelper(false, getAdapter());
		producesDF = producesHelper.doFillIntoGrid(composite, true);
		Composite parameterComposite = new Composite(composite, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 4;
		parameterComposite.setLayoutData(gd);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parameterComposite.setLayout(layout);
		
		parameterListDF = new ListDialogField(getAdapter(), 
				new String[] { Messages.JAXRSMethodWizardPage_label_add, Messages.JAXRSMethodWizardPage_label_remove, Messages.JAXRSMethodWizardPage_label_up, Messages.JAXRSMethodWizardPage_label_down },
				new RESTParamLabelProvider()) {
			// The built-in handling for the list buttons still runs, and false is reported
			// afterwards.
			@Override
			protected boolean managedButtonPressed(int index) {
				super.managedButtonPressed(index);
				return false;
			}

			@Override
			protected int getListStyle() {
				// Clears SWT.MULTI so at most one row can be selected, which
				// editColumnOrNextPossible needs before it will open a cell editor.
				return super.getListStyle() & ~SWT.MULTI;
			}
		};
		parameterListDF.setRemoveButtonIndex(1);
		parameterListDF.setUpButtonIndex(2);
		parameterListDF.setDownButtonIndex(3);
		parameterListDF.setLabelText(Messages.JAXRSMethodWizardPage_label_method_parameters);
		ListDialogField.ColumnsDescription columnsDescription = new ListDialogField.ColumnsDescription(new ColumnLayoutData[] { new ColumnWeightData(1), new ColumnWeightData(1),
				new ColumnWeightData(1), new ColumnWeightData(1), new ColumnWeightData(1)}, PARAM_PROPS, true);
		parameterListDF.setTableColumns(columnsDescription);
		LayoutUtil.setHorizontalSpan(parameterListDF.getLabelControl(parameterComposite), 2);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 500;
		parameterListDF.getListControl(parameterComposite).setLayoutData(gd);
		gd = new GridData(GridData.FILL_VERTICAL);
		parameterListDF.getButtonBox(parameterComposite).setLayoutData(gd);
		tableViewer = parameterListDF.getTableViewer();
		tableViewer.setColumnProperties(PARAM_PROPS);
		tableViewer.setCellModifier(new RESTParamCellModifier());
		tableViewer.setCellEditors(getCellEditors());
		createSeparator(composite, 4);
		createSignaturePreview(composite);
		
		// Fields must already exist here because initializeWizard writes into them; for a new
		// method initFromMethod returns null and the fields stay empty.
		try {
			oRestMethod = initFromMethod(method, type, this);
			if (oRestMethod != null) {
				initializeWizard(oRestMethod, true);
			}
		} catch (JavaModelException ex) {
			WSCore.getDefault().log(ex);
		}
		updateStatus(validate());
		
		setControl(composite);
	}

	/**
	 * Builds a read-only Java source viewer bound to fSignaturePreviewDocument, which
	 * dialogFieldChanged rewrites on every change, so the viewer itself is not kept in a field.
	 */
	private void createSignaturePreview(Composite composite) {
		Label label= new Label(composite, SWT.NONE);
		label.setText(Messages.JAXRSMethodWizardPage_label_method_signature_preview);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		label.setLayoutData(gd);
	
		IPreferenceStore store= JavaPlugin.getDefault().getCombinedPreferenceStore();
		JavaSourceViewer fSignaturePreview= new JavaSourceViewer(composite, null, null, false, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY, store);
		fSignaturePreview.configure(new JavaSourceViewerConfiguration(JavaPlugin.getDefault().getJavaTextTools().getColorManager(), store, null, null));
		fSignaturePreview.getTextWidget().setFont(JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont"));
		fSignaturePreview.getTextWidget().setBackground(composite.getBackground());
		fSignaturePreview.setDocument(fSignaturePreviewDocument);
		fSignaturePreview.setEditable(false);
		
		Control signaturePreviewControl= fSignaturePreview.getControl();
		PixelConverter pixelConverter= new PixelConverter(signaturePreviewControl);
		GridData gdata= new GridData(GridData.FILL_HORIZONTAL);
		// Sized in characters: about 50 columns wide and 4 lines high, spanning all four grid
		// columns.
		gdata.widthHint= pixelConverter.convertWidthInCharsToPixels(50);
		gdata.heightHint= pixelConverter.convertHeightInCharsToPixels(4);
		gdata.horizontalSpan= 4;
		signaturePreviewControl.setLayoutData(gdata);
	}

	/**
	 * Creates one editor per PARAM_PROPS column: text editors for type, name, argument and default
	 * value, and a read-only combo for the param type whose value is an Integer index into
	 * RESTUtil.PARAM_TYPES.
	 */
	private CellEditor[] getCellEditors() {
		CellEditor[] editors = new CellEditor[PARAM_PROPS.length];
		TableTextCellEditor editor = new TableTextCellEditor(tableViewer, 0);
		editors[0] = editor;
		editors[1] = new TableTextCellEditor(tableViewer, 1);
		editors[2] = new ComboBoxCellEditor(tableViewer.getTable(), RESTUtil.PARAM_TYPES, SWT.READ_ONLY);
		editors[3] = new TableTextCellEditor(tableViewer, 3);
		editors[4] = new TableTextCellEditor(tableViewer, 4);
		
		addJavaContentAssist(editor.getText(), editor);
		for (int i = 0; i < editors.length; i++) {
			final int editorColumn = i;
			// Tab and Shift+Tab inside an editor jump to the next or previous editable cell of the
			// same row; setting detail to TRAVERSE_NONE stops SWT from moving focus out of the
			// table.
			editors[i].getControl().addTraverseListener(new TraverseListener() {
				@Override
				public void keyTraversed(TraverseEvent e) {
					switch (e.detail) {
					case SWT.TRAVERSE_TAB_PREVIOUS:
						editColumnOrNextPossible(editorColumn, false);
						e.detail = SWT.TRAVERSE_NONE;
						break;
					case SWT.TRAVERSE_TAB_NEXT:
						editColumnOrNextPossible(editorColumn, true);
						e.detail = SWT.TRAVERSE_NONE;
						break;
					default:
					}
				}
			});
		}
		
		tableViewer.getTable().addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Return with no modifier keys opens the first editable cell of the selected row
				// instead of the default action.
				if (e.detail == SWT.TRAVERSE_RETURN && e.stateMask == 0) {
					editColumnOrNextPossible(-1, true);
					e.detail = SWT.TRAVERSE_NONE;
				}
			}
		});

		tableViewer.getTable().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// F2 with no modifier keys also starts editing, and doit=false keeps the key from
				// being handled again.
				if (e.keyCode == SWT.F2 && e.stateMask == 0) {
					editColumnOrNextPossible(-1, true);
					e.doit = false;
				}
			}
		});
		
		return editors;
	}
	
	/**
	 * Tries columns after (or before) editorColumn, wrapping around, until one opens an editor;
	 * cells rejected by canModify give no active editor and are skipped. With 5 columns, forward
	 * from 3 tries 4, 0, 1, 2, then stops before 3 again, so at most one full turn is made.
	 */
	private void editColumnOrNextPossible(int editorColumn, boolean forward) {
		 RESTParam[] selected = getSelectedElements();
		if (selected.length != 1)
			return;
		
		int nCols = tableViewer.getTable().getColumnCount();
		int column = nextColumn(nCols, editorColumn, forward);
		int nextColumn = column;
		do {
			tableViewer.editElement(selected[0], nextColumn);
			if (tableViewer.isCellEditorActive())
				return;
			
			nextColumn = nextColumn(nCols, nextColumn, forward);
		} while (nextColumn != column);
	}
	
	/**
	 * Wraps around the column count: with nCols 5, forward from 4 gives 0, backward from 0 gives
	 * 4, and forward from -1 gives 0.
	 */
	private int nextColumn(int nCols, int column, boolean forward) {
		if (forward)
			return column >= nCols - 1 ? 0 : column + 1;
		
		return column <= 0 ? nCols - 1 : column - 1;
	}
	
	/**
	 * Returns an empty array when the selection is not structured, so callers only need to test
	 * the length.
	 */
	private RESTParam[] getSelectedElements() {
		ISelection selection= tableViewer.getSelection();
		if (!(selection instanceof IStructuredSelection))
			return new RESTParam[0];
		
		List selected = ((IStructuredSelection)selection).toList();
		return (RESTParam[]) selected.toArray(new RESTParam[selected.size()]);
	}
	
	/**
	 * Replaces nulls with values that later String.equals calls and setText can take;
	 * "<unspecified>" is the same marker that getASTRewrite and toString compare against to mean
	 * no annotation.
	 */
	private static void normalizeRESTMethod(RESTMethod method) {
		if (method.path == null)
			method.path = "";
		if (method.httpMethod == null)
			method.httpMethod = "<unspecified>";
		if (method.consumes == null)
			method.consumes = "<unspecified>";
		if (method.produces == null)
			method.produces = "<unspecified>";
		if (method.returnType == null)
			method.returnType = "";
		if (method.methodName == null)
			method.methodName = "";
	}
	
	/**
	 * With copyParameters true each row is a clone, so table edits change the copies and not the
	 * snapshot that getASTRewrite compares against. Constructors get all method-level fields
	 * disabled; reInitialize reads that disabled return-type field back as isConstructor.
	 */
	public void initializeWizard(RESTMethod method, boolean copyParameters) {
		pathDF.setText(method.path);
		httpMethodDF.setText(method.httpMethod);
		consumesDF.setText(method.consumes);
		consumesHelper.setIsType(method.consumesIsType);
		producesDF.setText(method.produces);
		producesHelper.setIsType(method.producesIsType);
		returnTypeDF.setText(method.returnType);
		methodNameDF.setText(method.methodName);
		restMethod.index = method.index;
		if (method.isConstructor) {
			pathDF.setEnabled(false);
			httpMethodDF.setEnabled(false);
			consumesDF.setEnabled(false);
			producesDF.setEnabled(false);
			methodNameDF.setEnabled(false);
			returnTypeDF.setEnabled(false);
		}
		
		if (method.paramList != null) {
			List paramList;
			if (copyParameters) {
				paramList = new ArrayList<RESTParam>();
				for (Object param : method.paramList)
					paramList.add(((RESTParam)param).clone());
			} else
				paramList = method.paramList;
			parameterListDF.setElements(paramList);
			parameterListDF.selectFirstElement();
		}
		// Runs the normal change path once so the preview and status match the loaded values.
		dialogFieldChanged(null);
	}

	/**
	 * Returns the first failing check, in order: method name, return type, then each parameter in
	 * table order; a later problem is only reported once earlier ones are fixed.
	 */
	private IStatus validate() {
		IStatus status = StatusInfo.OK_STATUS;
		String methodName = methodNameDF.getText();
		if (Util.isNullOrEmpty(methodName))
			return new StatusInfo(StatusInfo.ERROR, Messages.JAXRSMethodWizardPage_status_specify_method_name);
		
		// Method names are checked against Java 1.5 source and compliance rules.
		IStatus nameStatus = JavaConventions.validateMethodName(methodName, "1.5", "1.5");
		if (!nameStatus.isOK())
			return nameStatus;
		
		// The return type must read as one type, the way getNodeForType parses it; arrays and type
		// arguments are allowed, and an empty field is written as void.
		String returnType = returnTypeDF.getText();
		// A disabled return-type field means a constructor, so no type is checked then.
		if (returnTypeDF.isEnabled() && !Util.isNullOrEmpty(returnType)) {
			ASTParser parser = ASTParser.newParser(AST.JLS3);
			parser.setKind(ASTParser.K_STATEMENTS);
			// Appending " dummy;" turns the text into a declaration statement; input such as
			// "List<String>[]" parses as one clean VariableDeclarationStatement, while text that
			// is not a single type makes the parser add or flag nodes.
			parser.setSource((returnType + " dummy;").toCharArray());
			List statements = ((Block) parser.createAST(null)).statements();
			if (statements.size() != 1 || !(statements.get(0) instanceof VariableDeclarationStatement)
					|| (((ASTNode) statements.get(0)).getFlags() & (ASTNode.MALFORMED | ASTNode.RECOVERED)) != 0)
				return new StatusInfo(StatusInfo.ERROR, Messages.JAXRSMethodWizardPage_status_specify_return_type);
		}
		
		// The first entry of the HTTP method combo is treated as a sub-resource locator, which may
		// not take entity parameters.
		boolean subResourceLocator = httpMethodDF.getSelectionIndex() == 0;
		paramNames.clear();
		entityParamCount = 0;
		for (Iterator iter = parameterListDF.getElements().iterator(); iter.hasNext();) {
			RESTParam param = (RESTParam)iter.next();
			IStatus result = validateRESTParam(param, subResourceLocator);
			if (!result.isOK())
				return result;
		}
		
		return status;
	}

	/**
	 * Checks one row; it also adds the name to paramNames and may raise entityParamCount, so rows
	 * must be passed in table order within one validate pass.
	 */
	private IStatus validateRESTParam(RESTParam param, boolean subResourceLocator) {
		if (Util.isNullOrEmpty(param.type))
			return new StatusInfo(StatusInfo.ERROR, Messages.JAXRSMethodWizardPage_status_specify_parameter_type);

		// Primitive type names skip the Java type-name check.
		if (!RESTUtil.isPrimitive(param.type)) {
			IStatus typeStatus = JavaConventions.validateJavaTypeName(param.type, "1.5", "1.5");
			if (!typeStatus.isOK())
				return typeStatus;
		}
			
		if (Util.isNullOrEmpty(param.name))
			return new StatusInfo(StatusInfo.ERROR, Messages.JAXRSMethodWizardPage_status_specify_parameter_name);
		
		// The parameter name is checked with JavaConventions.validateTypeVariableName at source
		// level 1.5.
		IStatus nameStatus = JavaConventions.validateTypeVariableName(param.name, "1.5", "1.5");
		if (!nameStatus.isOK())
			return nameStatus;
		
		if (!paramNames.add(param.name))
			return new StatusInfo(StatusInfo.ERROR, MessageFormat.format(Messages.JAXRSMethodWizardPage_status_duplicate_parameter, param.name));
		
		// param type 0 is the entity (unannotated) parameter
		if (param.paramType == 0) {
			entityParamCount++;
			
			if (subResourceLocator)
				return new StatusInfo(StatusInfo.ERROR, Messages.JAXRSMethodWizardPage_status_resource_entity_params);
			
			if (entityParamCount > 1)
				return new StatusInfo(StatusInfo.ERROR, Messages.JAXRSMethodWizardPage_status_methods_entity_parameter);
		}
		
		// Param types 0 and 1 must have an empty argument, while types 2 and up must have one; the
		// message names the type through RESTUtil.PARAM_TYPES at the same index.
		if (param.paramType < 2) {
			if (!Util.isNullOrEmpty(param.paramTypeArg))
				return new StatusInfo(StatusInfo.ERROR, MessageFormat.format(Messages.JAXRSMethodWizardPage_status_parameters_values, RESTUtil.PARAM_TYPES[param.paramType]));
		} else if (Util.isNullOrEmpty(param.paramTypeArg))
			return new StatusInfo(StatusInfo.ERROR, MessageFormat.format(Messages.JAXRSMethodWizardPage_status_specify_param_types, RESTUtil.PARAM_TYPES[param.paramType]));
		
		return StatusInfo.OK_STATUS;
	}


	/**
	 * Connects the table cells to RESTParam fields by the PARAM_PROPS titles; each change
	 * refreshes the cell and then runs the page's full change path.
	 */
	class RESTParamCellModifier implements ICellModifier {

		@Override
		public boolean canModify(Object theElement, String theProperty) {
			// A default value or argument that came from a Java name rather than a string literal
			// is read-only here, and so is the param type next to such an argument.
			if (PARAM_PROPS[4].equals(theProperty))
				return !((RESTParam)theElement).defaultValueIsType;
			if (PARAM_PROPS[2].equals(theProperty))
				return !((RESTParam)theElement).paramTypeArgIsType;
			// The argument column is only editable for param types 2 and up, matching the validate
			// rule that types 0 and 1 take no argument.
			if (PARAM_PROPS[3].equals(theProperty)) {
				RESTParam param = (RESTParam)theElement;
				if (param.paramType < 2 || param.paramTypeArgIsType)
					return false;
			}
			return true;
		}

		@Override
		public Object getValue(Object theElement, String theProperty) {
			RESTParam element = (RESTParam)theElement;
			if (theProperty.equals(PARAM_PROPS[0])) {
				return element.type;
			} else if (theProperty.equals(PARAM_PROPS[1])) {
				return element.name;
			} else if (theProperty.equals(PARAM_PROPS[4])) {
				return element.defaultValue;
			} else if (theProperty.equals(PARAM_PROPS[2])) {
				// The Integer index is what the combo cell editor expects as its value.
				return element.paramType;
			} else if (theProperty.equals(PARAM_PROPS[3])) {
				return element.paramTypeArg;
			}
			return "";
		}

		@Override
		public void modify(Object theElement, String theProperty, Object theValue) {
			// JFace may hand the TableItem rather than the element to modify, so the element is
			// taken from its data.
			RESTParam element = (RESTParam) (theElement instanceof RESTParam ? theElement : ((TableItem)theElement).getData());

			if (theProperty.equals(PARAM_PROPS[0])) {
				element.type = (String)theValue;
			} else if (theProperty.equals(PARAM_PROPS[1])) {
				element.name = (String)theValue;
			} else if (theProperty.equals(PARAM_PROPS[4])) {
				element.defaultValue = (String)theValue;
			} else if (theProperty.equals(PARAM_PROPS[2])) {
				element.paramType = (Integer)theValue;
				// Switching to type 0 or 1 clears the argument so the row does not fail the
				// empty-argument check.
				if (element.paramType < 2)
					element.paramTypeArg = "";
			} else if (theProperty.equals(PARAM_PROPS[3])) {
				element.paramTypeArg = (String)theValue;
			}
			tableViewer.update(element, new String[] { theProperty });
			dialogFieldChanged(null);
		}
	}
	
	/**
	 * Returns null when no method is given, which marks new-method mode; otherwise builds a
	 * normalized snapshot whose nodeMap records the AST nodes that getASTRewrite later replaces or
	 * removes.
	 */
	public static RESTMethod initFromMethod(MethodDeclaration method, IType type, JAXRSMethodWizardPage page) throws JavaModelException {
		
		if (method == null)
			return null;
		
		RESTMethod oRestMethod = new RESTMethod();
		oRestMethod.nodeMap = new HashMap<JAXRSMethodWizardPage.MethodProperties, ASTNode>();
		
		oRestMethod.nodeMap.put(MethodProperties.FULL, method);
		SimpleName methodName = method.getName();
		oRestMethod.methodName = methodName.toString();
		oRestMethod.nodeMap.put(MethodProperties.METHOD_NAME, methodName);
		
		// getReturnType2 is null for a constructor, so that case alone sets isConstructor and
		// leaves no RETURN_TYPE node.
		Type returnType = method.getReturnType2();
		if (returnType != null) {
			oRestMethod.returnType = returnType.toString();
			oRestMethod.nodeMap.put(MethodProperties.RETURN_TYPE, returnType);
		} else
			oRestMethod.isConstructor = true;
		initModifiers(method.modifiers(), oRestMethod, type, page);
		initParameters(method.parameters(), oRestMethod, type);
		normalizeRESTMethod(oRestMethod);
		return oRestMethod;
	}
	
	/**
	 * Only marker and single-member annotations are read: a marker that RESTUtil maps to an HTTP
	 * method, a Path holding a string literal, and consumes or produces values passed to
	 * MIMETypeHelper; other annotation forms leave the fields null for normalizeRESTMethod to
	 * fill.
	 */
	private static void initModifiers(List modifiers, RESTMethod restMethod, IType type, JAXRSMethodWizardPage page) {
		for (Iterator iterator = modifiers.iterator(); iterator.hasNext();) {
			Object modifier = iterator.next();
			if (modifier instanceof MarkerAnnotation) {
				MarkerAnnotation marker = (MarkerAnnotation)modifier;
				String name = marker.getTypeName().toString();
				String httpMethod = RESTUtil.getHTTPMethod(name, type);
				if (httpMethod != null) {
					restMethod.httpMethod = httpMethod; 
					restMethod.nodeMap.put(MethodProperties.HTTP_METHOD, marker);
				}
			} else if (modifier instanceof SingleMemberAnnotation) {
				SingleMemberAnnotation single = (SingleMemberAnnotation)modifier;
				String typeName = single.getTypeName().toString();
				Expression value = single.getValue();
				if (RESTUtil.isPath(typeName, type)) {
					if (value instanceof StringLiteral) {
						restMethod.path = ((StringLiteral)value).getLiteralValue();
						restMethod.nodeMap.put(MethodProperties.PATH, single);
					}
				} else if (RESTUtil.isConsumes(typeName, type)) {
					MIMETypeHelper.init(value, restMethod, true, null);
					restMethod.nodeMap.put(MethodProperties.CONSUMES, single);
				} else if (RESTUtil.isProduces(typeName, type)) {
					MIMETypeHelper.init(value, restMethod, false, null);
					restMethod.nodeMap.put(MethodProperties.PRODUCES, single);
				}
			}
		}
	}

	/**
	 * paramNr records each parameter's original position, which getASTRewrite uses to find the
	 * original row and detect moves.
	 */
	private static void initParameters(List theParameters, RESTMethod restMethod, IType type) {
		int paramNr = 0;
		List<RESTParam> restParameters = new ArrayList<JAXRSMethodWizardPage.RESTParam>();
		for (Iterator iterator = theParameters.iterator(); iterator.hasNext();) {
			RESTParam param = new RESTParam(0);
			param.nodeMap = new HashMap<ParameterProperties, ASTNode>();
			SingleVariableDeclaration parameter = (SingleVariableDeclaration) iterator.next();
			
			param.name = parameter.getName().toString();
			param.type = parameter.getType().toString();
			
			param.nodeMap.put(ParameterProperties.FULL, parameter);
			param.paramNr  = paramNr++;
			// A parameter with no recognised annotation keeps type 0, the entity parameter.
			param.paramType = 0;
			List modifiers = parameter.modifiers();
			if (!modifiers.isEmpty()) {
				for (Iterator iter = modifiers.iterator(); iter.hasNext();) {
					Object modifier = iter.next();
					String paramTypeName;
					if (modifier instanceof SingleMemberAnnotation) {
						SingleMemberAnnotation member= (SingleMemberAnnotation)modifier;
						String memberName = member.getTypeName().toString();
						Expression value = member.getValue();
						// Only a string literal or a Java name is read as an annotation value; a
						// name sets the IsType flag so the cell modifier locks the cell and
						// toString writes the value without quotes.
						if (value instanceof StringLiteral || value instanceof Name) {
							if (RESTUtil.isDefaultValue(memberName, type)) {
								param.defaultValue = getNameOrLiteralValue(value);
								param.defaultValueIsType = value instanceof Name;
								param.nodeMap.put(ParameterProperties.DEFAULT_VALUE, member);
							} else if ((paramTypeName = RESTUtil.getParamType(memberName, type)) != null) {
								// The param type is stored as the annotation name's index in
								// RESTUtil.PARAM_TYPES_LIST, the same index the combo and the
								// label provider use.
								param.paramType = RESTUtil.PARAM_TYPES_LIST.indexOf(paramTypeName);
								param.paramTypeArg = getNameOrLiteralValue(value);
								param.paramTypeArgIsType = value instanceof Name;
								param.nodeMap.put(ParameterProperties.PARAM_TYPE, member);
							}
						}
					} else if (modifier instanceof MarkerAnnotation) {
						String memberName = ((MarkerAnnotation)modifier).getTypeName().toString();
						// The Context marker annotation is mapped to param type 1, the only type
						// written as a marker with no value.
						if ("Context".equals(RESTUtil.getParamType(memberName, type))) {
							param.paramType = 1;
							param.nodeMap.put(ParameterProperties.PARAM_TYPE, (MarkerAnnotation)modifier);
						}
					}
				}
			}
			restParameters.add(param);
		}
		restMethod.paramList = restParameters;
	}
	
	/**
	 * A literal "abc" yields abc, a name such as Constants.KEY yields "Constants.KEY", and any
	 * other expression yields null.
	 */
	private static String getNameOrLiteralValue(Expression value) {
		if (value instanceof StringLiteral)
			return ((StringLiteral)value).getLiteralValue();
		else if (value instanceof Name) 
			return ((Name)value).getFullyQualifiedName();
		
		return null;
	}

	/**
	 * Needs an existing method and a completed createControl, since it uses the method's AST and
	 * the oRestMethod snapshot.
	 */
	public ASTRewrite getASTRewrite(ImportsStructure importsStructure) {
		AST ast = method.getAST();
		ASTRewrite astRewrite = ASTRewrite.create(ast);
		return getASTRewrite(astRewrite, restMethod, oRestMethod, importsStructure);
	}
	
	/**
	 * Records one edit per changed property against the original nodes in oRestMethod.nodeMap;
	 * unchanged properties produce no edits. It may set restMethod.returnType to "void" and sets
	 * parametersChanged when any parameter is added, changed, moved or removed.
	 */
	public static ASTRewrite getASTRewrite(ASTRewrite astRewrite, RESTMethod restMethod, RESTMethod oRestMethod, ImportsStructure importsStructure) {
		MethodDeclaration method = (MethodDeclaration) oRestMethod.nodeMap.get(MethodProperties.FULL);
		AST ast = astRewrite.getAST();
		
		if (!restMethod.methodName.equals(oRestMethod.methodName)) {
			Name newName = ast.newName(restMethod.methodName);
			astRewrite.replace(oRestMethod.nodeMap.get(MethodProperties.METHOD_NAME), newName, RESTUtil.EDIT_GROUP);
		}
		
		if (!restMethod.isConstructor) {
			if (Util.isNullOrEmpty(restMethod.returnType))
				restMethod.returnType= "void";

			if (!restMethod.returnType.equals(oRestMethod.returnType)) {
				// Copied like a parameter's type, since getNodeForType's result belongs to a separate
				// parser AST.
				ASTNode node = ASTNode.copySubtree(ast, getNodeForType(restMethod.returnType, importsStructure));
				astRewrite.replace(oRestMethod.nodeMap.get(MethodProperties.RETURN_TYPE), node, RESTUtil.EDIT_GROUP);
			}
		}
		
		ListRewrite modRewrite = astRewrite.getListRewrite(method, method.getModifiersProperty());
		if (!restMethod.httpMethod.equals(oRestMethod.httpMethod)) {
			// The "<unspecified>" marker on either side decides between removing the annotation,
			// inserting a new one or replacing the old one.
			if (restMethod.httpMethod.equals("<unspecified>")) {
				astRewrite.remove(oRestMethod.nodeMap.get(MethodProperties.HTTP_METHOD), RESTUtil.EDIT_GROUP);
			} else {
		        MarkerAnnotation newHTTP= ast.newMarkerAnnotation();
		        // The annotation type is javax.ws.rs plus the chosen method name, for example
		        // javax.ws.rs.GET, written in the form addImport returns.
		        newHTTP.setTypeName(ast.newName(importsStructure.addImport("javax.ws.rs." + restMethod.httpMethod)));
		        if (oRestMethod.httpMethod.equals("<unspecified>"))
		        	modRewrite.insertFirst(newHTTP, RESTUtil.EDIT_GROUP);
		        else
		        	astRewrite.replace(oRestMethod.nodeMap.get(MethodProperties.HTTP_METHOD), newHTTP, RESTUtil.EDIT_GROUP);
			}
		}


		// An empty path on either side works like "<unspecified>" for the HTTP method: remove,
		// insert or replace.
		if (!restMethod.path.equals(oRestMethod.path)) {
			if (Util.isNullOrEmpty(restMethod.path)) {
				astRewrite.remove(oRestMethod.nodeMap.get(MethodProperties.PATH), RESTUtil.EDIT_GROUP);
			} else {
				SingleMemberAnnotation newPath = ast.newSingleMemberAnnotation();
				newPath.setTypeName(ast.newName(importsStructure.addImport("javax.ws.rs.Path")));
				StringLiteral literal = ast.newStringLiteral();
				literal.setLiteralValue(restMethod.path);
				newPath.setValue(literal);
				if (Util.isNullOrEmpty(oRestMethod.path))
					modRewrite.insertFirst(newPath, RESTUtil.EDIT_GROUP);
				else
					astRewrite.replace(oRestMethod.nodeMap.get(MethodProperties.PATH), newPath, RESTUtil.EDIT_GROUP);
			}
		}
		
		MIMETypeHelper.rewrite(true, restMethod, oRestMethod, modRewrite, importsStructure);
		MIMETypeHelper.rewrite(false, restMethod, oRestMethod, modRewrite, importsStructure);

		// lastNode tracks the node each next parameter is placed after, so the rewritten list
		// follows the table order; paramCount is the table position.
		int paramCount = 0;
		HashSet<Integer> valid = new HashSet<Integer>();
		ListRewrite paramRewrite = astRewrite.getListRewrite(method, MethodDeclaration.PARAMETERS_PROPERTY);
		ASTNode lastNode = null;
		for (Iterator iter = restMethod.paramList.iterator(); iter.hasNext();) {
			RESTParam param = (RESTParam) iter.next();
			// paramNr -1 marks a row added in the wizard, which gets a fresh declaration node.
			if (param.paramNr == -1) {
				SingleVariableDeclaration parameter = getNodeForParameter(param, null, ast, importsStructure);
				lastNode = insertNodeAfter(paramRewrite, parameter, lastNode);
				restMethod.parametersChanged = true;
			} else {
				RESTParam oParam = (RESTParam) oRestMethod.paramList.get(param.paramNr);
				valid.add(param.paramNr);
				SingleVariableDeclaration parameter = getNodeForParameter(param, oParam, ast, importsStructure);
				// An unchanged parameter that sits at a different position than before reuses its
				// original node so it can be moved; unchanged at the same position, it stays put
				// and becomes the new anchor.
				if (parameter == null) {
					if (param.paramNr != paramCount) {
						parameter = (SingleVariableDeclaration) oParam.nodeMap.get(ParameterProperties.FULL);
					}
				}
				if (parameter != null) {
					// A changed or moved parameter is removed from its old place and inserted
					// after the previous one.
					paramRewrite.remove(oParam.nodeMap.get(ParameterProperties.FULL), RESTUtil.EDIT_GROUP);
					lastNode = insertNodeAfter(paramRewrite, parameter, lastNode);
					restMethod.parametersChanged = true;
				} else
					lastNode = oParam.nodeMap.get(ParameterProperties.FULL); 
			}
			paramCount++;
		}
		
		// Any original parameter whose index was not seen in the table was deleted in the wizard
		// and is removed.
		for (Iterator iterator = oRestMethod.paramList.iterator(); iterator.hasNext();) {
			RESTParam param = (RESTParam) iterator.next();
			if (!valid.contains(param.paramNr)) {
				paramRewrite.remove(param.nodeMap.get(ParameterProperties.FULL), RESTUtil.EDIT_GROUP);
				restMethod.parametersChanged = true;
			}
		}
		return astRewrite;
	}
	
	/**
	 * Only meaningful after getASTRewrite has run, since that is where parametersChanged is set.
	 */
	public boolean isFormattingRequired() {
		return restMethod.parametersChanged;
	}
	
	/**
	 * Places node after element, or at the front of the list when there is no earlier node yet;
	 * returns node so it becomes the next anchor.
	 */
	private static ASTNode insertNodeAfter(ListRewrite rewrite, ASTNode node, ASTNode element) {
		if (element != null)
			rewrite.insertAfter(node, element, RESTUtil.EDIT_GROUP);
		else
			rewrite.insertFirst(node, RESTUtil.EDIT_GROUP);
		return node;
	}
	
	/**
	 * Builds a Type node by parsing "<name> dummy;" as a statement, with the name taken from
	 * addImport; the node belongs to the parser's own AST, so callers copy it with
	 * ASTNode.copySubtree before using it.
	 */
	private static Type getNodeForType(String type, ImportsStructure importsStructure) {
		
		type = importsStructure.addImport(type) + " dummy;";
		ASTParser parser= ASTParser.newParser(AST.JLS3);
		parser.setKind(ASTParser.K_STATEMENTS);
		parser.setSource(type.toCharArray());
		Block block = (Block) parser.createAST(null);
		VariableDeclarationStatement statement = (VariableDeclarationStatement) block.statements().get(0);
		return statement.getType();
	}
	
	/**
	 * Returns null when nothing differs from the original, which getASTRewrite reads as unchanged.
	 * For an existing parameter it changes the original declaration node's modifiers, type and
	 * name directly and returns that same node.
	 */
	private static SingleVariableDeclaration getNodeForParameter(RESTParam param, RESTParam oParam, AST ast, ImportsStructure importsStructure) {
		boolean changed = false;
		SingleVariableDeclaration parameter;
		if (oParam == null)
			parameter = ast.newSingleVariableDeclaration();
		else {
			parameter = (SingleVariableDeclaration) oParam.nodeMap.get(ParameterProperties.FULL);
		}
		
		// The param-type annotation is redone when its type or argument changed, or for a new
		// parameter with type above 0; type 0 means no annotation at all.
		if ((oParam != null && (param.paramType != oParam.paramType || !param.paramTypeArg.equals(oParam.paramTypeArg))) ||
				(oParam == null && param.paramType > 0)) {
			changed = true;
			if (oParam != null) {
				parameter.modifiers().remove(oParam.nodeMap.get(ParameterProperties.PARAM_TYPE));
				if (param.paramType != 0)
					parameter.modifiers().add(getParameterAnnotation(ast, param.paramType, param.paramTypeArg, importsStructure));
			} else {
				parameter.modifiers().add(getParameterAnnotation(ast, param.paramType, param.paramTypeArg, importsStructure));
			}
		}
			
		// The DefaultValue annotation is added, replaced or removed by comparing the new and
		// original default value strings.
		if (!Util.isNullOrEmpty(param.defaultValue)) {
			if (!isParamAnnotPresent(oParam, true)) {
				parameter.modifiers().add(getParameterAnnotation(ast, -1, param.defaultValue, importsStructure));
				changed = true;
			} else if (!param.defaultValue.equals(oParam.defaultValue)) {
					parameter.modifiers().remove(oParam.nodeMap.get(ParameterProperties.DEFAULT_VALUE));
					parameter.modifiers().add(getParameterAnnotation(ast, -1, param.defaultValue, importsStructure));
					changed = true;
			}
		} else if (isParamAnnotPresent(oParam, true)) {
			parameter.modifiers().remove(oParam.nodeMap.get(ParameterProperties.DEFAULT_VALUE));
			changed = true;
		}
		
		if (oParam == null || !param.type.equals(oParam.type)) {
			Type type = (Type)ASTNode.copySubtree(ast, getNodeForType(param.type, importsStructure));
			parameter.setType(type);
			changed = true;
		}
		
		if (oParam == null || !param.name.equals(oParam.name)) {
			parameter.setName(ast.newSimpleName(param.name));
			changed = true;
		}
		
		return changed ? parameter : null;
	}
	
	/**
	 * Treats an annotation as present when the stored default value (or argument) text is not
	 * empty; a null param means a new parameter with nothing present.
	 */
	private static boolean isParamAnnotPresent(RESTParam param, boolean defaultValAnnot) {
		return param == null ? false : (!Util.isNullOrEmpty(defaultValAnnot ? param.defaultValue : param.paramTypeArg));
	}
	
	// a negative param type stands for the @DefaultValue annotation
	private static Annotation getParameterAnnotation(AST ast, int paramType, String value, ImportsStructure importsStructure) {
		// Type 1 becomes a marker annotation; every other type, including -1 for DefaultValue,
		// gets a single string-literal value.
		Annotation node = paramType == 1 ? ast.newMarkerAnnotation() : ast.newSingleMemberAnnotation();
		node.setTypeName(ast.newName(importsStructure.addImport(paramType >= 0 ? RESTUtil.getImportForParamType(paramType) : "javax.ws.rs.DefaultValue")));
        if (paramType != 1) {
			StringLiteral literal = ast.newStringLiteral();
			literal.setLiteralValue(value);
			((SingleMemberAnnotation)node).setValue(literal);
        }
		return node;
	}
	
	@SuppressWarnings("unused")
	private boolean equal(Object a, Object b) {
		return a == null ? b == null : b == null ? false : a.equals(b);
	}

	/**
	 * Fills nulls before returning so callers can compare and print every field.
	 */
	public RESTMethod getRESTMethod() {
		normalizeRESTMethod(restMethod);
		return restMethod;
	}

	/**
	 * Plain data for one method, filled either from the page fields or from a parsed declaration;
	 * only the parsed snapshot has nodeMap entries. index starts at -1 and is copied from the
	 * loaded method by initializeWizard.
	 */
	public static class RESTMethod {
		String httpMethod;
		String consumes;
		String produces;
		String path;
		private String returnType;
		private String methodName;
		private List paramList;
		public int index = -1;
		public boolean parametersChanged;
		public HashMap<MethodProperties, ASTNode> nodeMap;
		boolean consumesIsType;
		boolean producesIsType;
		boolean isConstructor;
		
		/**
		 * Reads every field from the page, sharing the parameter list returned by the list field,
		 * so table rows and the model refer to the same RESTParam objects.
		 */
		public void reInitialize(JAXRSMethodWizardPage page) {
			path = page.pathDF.getText();
			httpMethod = page.httpMethodDF.getText();
			consumes = page.consumesDF.getText();
			consumesIsType = page.consumesHelper.isType();
			produces = page.producesDF.getText();
			producesIsType = page.producesHelper.isType();
			returnType = page.returnTypeDF.getText();
			isConstructor = !page.returnTypeDF.isEnabled(); 
			methodName = page.methodNameDF.getText();
			paramList = page.parameterListDF.getElements();
		}
		
		@Override
		public String toString() {
			return toString(false, null);
		}
		
		public String toString(boolean withBody, ImportsStructure importsStructure) {
			StringBuffer method = new StringBuffer();
			int annotCount = 0;
			if (!Util.isNullOrEmpty(httpMethod) && !httpMethod.equals("<unspecified>")) {
				method.append("@" + addType("javax.ws.rs." + httpMethod, importsStructure) + " ");
				annotCount++;
			}
			if (!Util.isNullOrEmpty(path)) {
				method.append("@" + addType("javax.ws.rs.Path", importsStructure) + "(\"" + path + "\")");
				annotCount++;
			}
			if (annotCount > 0) {
				method.append("\n");
				annotCount = 0;
			}
			String annot = MIMETypeHelper.getAnnotation(produces, false, producesIsType, importsStructure);
			if (annot != null) {
				method.append(annot);
				annotCount++;
			}
			annot = MIMETypeHelper.getAnnotation(consumes, true, consumesIsType, importsStructure);
			if (annot != null) {
				method.append(annot);
				annotCount++;
			}
			if (annotCount > 0) {
				method.append("\n");
				annotCount = 0;
			}
			method.append("public ");
			if (!isConstructor) {
				if (Util.isNullOrEmpty(returnType))
					method.append("void");
				else
					method.append(addType(returnType, importsStructure));
			}
			
			method.append(" " + methodName);
			method.append("(");
			// Each parameter ends with a comma; the last comma is deleted below when the list is
			// not empty.
			for (Iterator iter = paramList.iterator(); iter.hasNext();) {
				RESTParam param = (RESTParam) iter.next();
				if (!Util.isNullOrEmpty(param.defaultValue)) {
					method.append("@" + addType("javax.ws.rs.DefaultValue", importsStructure) + "(" + getQuoted(param.defaultValue, !param.defaultValueIsType) + ") ");
				}
				// Type 1 is written as a bare annotation plus a space, and types 2 and up get the
				// argument in parentheses, quoted unless it came from a Java name.
				if (param.paramType > 0){
					method.append("@" + addType(RESTUtil.getImportForParamType(param.paramType), importsStructure));
					if (param.paramType > 1) {
						method.append("(");
						method.append(getQuoted(param.paramTypeArg, !param.paramTypeArgIsType));
						method.append(") ");
					} else if (param.paramType == 1)
						method.append(" ");
				} 
				method.append(addType(param.type, importsStructure));
				method.append(" " + param.name + ",");
			}
			if (!paramList.isEmpty())
				method.deleteCharAt(method.length() - 1);
			
			method.append(")");
			// withBody adds a stub body that throws UnsupportedOperationException; otherwise the
			// signature ends with a semicolon, as in the preview.
			if (withBody) {
				method.append("{\n\tthrow new UnsupportedOperationException(\"Not yet implemented.\");\n}");
			} else
				method.append(";");
			return method.toString();
		}

		private String getQuoted(String text, boolean quote) {
			return quote ? "\"" + text + "\"" : text;
		}
	}

	/**
	 * One table row: type and name of the Java parameter, the param type index into
	 * RESTUtil.PARAM_TYPES, its argument and a default value.
	 */
	public static class RESTParam implements Cloneable {

		private String type;
		private String name;
		private int paramType;
		private String paramTypeArg;
		private String defaultValue;
		
		private HashMap<ParameterProperties, ASTNode> nodeMap;
		/**
		 * -1 means the parameter was added in the wizard; a parsed parameter holds its original
		 * position.
		 */
		private int paramNr = -1;
		private boolean defaultValueIsType;
		private boolean paramTypeArgIsType;

		/**
		 * New rows default to java.lang.Object, the name newParam plus pIdx, param type 3 and
		 * empty argument and default value.
		 */
		public RESTParam(int pIdx) {
			type = Object.class.getName();
			name = "newParam" + pIdx;
			defaultValue = "";
			paramType = 3;
			paramTypeArg = "";
		}
		
		/**
		 * Object.clone makes a shallow copy, so the clone shares nodeMap with the original but
		 * gets its own scalar and String fields.
		 */
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}
	
	class RESTParamLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object theElement, int theColumnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object theElement, int theColumnIndex) {
			RESTParam element = (RESTParam)theElement;
			switch (theColumnIndex) {
			case 0:
				// Shows only the simple name: "java.lang.Object" gives "Object", and a name
				// without a dot is shown whole since lastIndexOf returns -1.
				int idx = element.type.lastIndexOf(".");
				return element.type.substring(idx + 1);
			case 1:
				return element.name;
			case 2:
				return RESTUtil.PARAM_TYPES[element.paramType];
			case 3:
				return element.paramTypeArg;
			case 4:
				return element.defaultValue;
			}
			return "";
		}
		
	}
	
	/**
	 * Names without a dot, such as "int", are returned as they are; "java.util.List" becomes
	 * "List" with no ImportsStructure, or whatever addImport returns otherwise.
	 */
	public static String addType(String type, ImportsStructure importsStructure) {
		int index = type.lastIndexOf('.');
		if (importsStructure == null) {
			return index > 0 ? type.substring(index + 1) : type;
		}
		return index > 0 ? importsStructure.addImport(type) : type;
	}
	
	@SuppressWarnings("restriction")
	protected ContentAssistHandler addJavaContentAssist(Text textControl, TableTextCellEditor editor) {
		// The completion processor draws its Java context from contextProvider below.
		IContentAssistProcessor processor = new JavaCompletionProcessor(contextProvider, 13);
		SubjectControlContentAssistant contentAssistant = ControlContentAssistHelper.createJavaContentAssistant(processor);
		// A table cell editor is also given the assistant, besides the handler attached to its
		// text control.
		if (editor != null) {
			editor.setContentAssistant(contentAssistant);
		}
		return ContentAssistHandler.createHandlerForText(textControl, contentAssistant);
	}

	/**
	 * Gives content assist an evaluation context from the page's Java project, and reports no
	 * context when the project is null.
	 */
	protected final JavaCompletionProcessor.IContextProvider contextProvider = new JavaCompletionProcessor.IContextProvider() {
		@Override
		public IEvaluationContext getContext() {
			return javaProject.newEvaluationContext();
		}
		
		@Override
		public boolean hasContext() {
			if (javaProject != null)
				return true;
			return false;
		}
	};

}

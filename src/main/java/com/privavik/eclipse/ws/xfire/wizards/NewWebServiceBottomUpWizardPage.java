/*
 * Holds the state shared by each framework's bottom-up page: the project, its Java project, and
 * the fields for a new class. Subclasses supply setNewMode and validate. Each field change and
 * each project change feed validate into updateStatus. setProject can arrive before the controls
 * exist, so it updates only the widgets and helpers already created. The validation helpers return
 * null for valid input and a status otherwise, and changeResult folds them into the most severe
 * status.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.ui.contentassist.JavaCompletionProcessor;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.ui.wizard.SrcPackageDialogFieldHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.eval.IEvaluationContext;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Base of the frameworks' bottom-up pages: the project, and either an existing class or a new
 * class (source folder, package, name).
 */
@SuppressWarnings("restriction")
public abstract class NewWebServiceBottomUpWizardPage extends NewCoreWizardPage
{
    /**
     * Returned by shouldGenerateServiceClasses to tell whether a new class is wanted.
     */
    protected boolean createNew;

    protected Composite newBeansComposite;

    protected Composite existingBeansComposite;

    protected SrcPackageDialogFieldHelper srcPackageField;

    protected StringDialogField newServiceClassDF;

    protected Label projectLabel;

    /**
     * Derived from the project in setProject and used by content assist, type search and
     * validation.
     */
    protected IJavaProject javaProject;

    private IProject project;

    public NewWebServiceBottomUpWizardPage()
    {
        super("NewWebServiceBottomUpWizardPage"); //$NON-NLS-1$
    }

    public abstract void setNewMode(boolean value);

    protected abstract IStatus validate();

    protected void dialogFieldChanged(DialogField field)
    {
        // Every field change re-validates the whole page.
        updateStatus(validate());
    }

    public void setProject(IProject project)
    {
        this.project = project;
        // JavaCore.create returns a Java project handle even if the project has no Java nature.
        javaProject = JavaCore.create(project);
        // The label, the source and package helper and the control may not exist yet when the
        // wizard sets the project before the page is shown.
        if (projectLabel != null) {
            projectLabel.setText(project.getName());
            projectLabel.getParent().layout();
        }
        if (srcPackageField != null)
            srcPackageField.setJavaProject(javaProject);
        if (getControl() != null)
            updateStatus(validate());
    }

    public IProject getProject()
    {
        return project;
    }

    public IJavaProject getJavaProject()
    {
        return javaProject;
    }

    public String getSrcFolder()
    {
        return srcPackageField.getSrcFolder();
    }

    public String getPackageName()
    {
        return srcPackageField.getPackageName();
    }

    public String getServiceImplClass()
    {
        return newServiceClassDF.getText();
    }

    public boolean shouldGenerateServiceClasses()
    {
        return createNew;
    }

    protected int getMaxFieldWidth()
    {
        return convertWidthInCharsToPixels(40);
    }

    protected void addJavaContentAssist(Text text, boolean unused)
    {
        // The context is looked up on each request, so content assist follows later setProject
        // calls and offers nothing until a project is set.
        ControlContentAssistHelper.createTextContentAssistant(text, new JavaCompletionProcessor(
            new JavaCompletionProcessor.IContextProvider() {
                public IEvaluationContext getContext()
                {
                    return javaProject.newEvaluationContext();
                }

                public boolean hasContext()
                {
                    return javaProject != null;
                }
            }, 0));
    }

    /**
     * Opens a type-selection dialog on the project and puts the chosen name into the field.
     */
    protected void selectClassOrInterface(StringButtonDialogField field, String title, String message, boolean multiple)
    {
        try {
            // The type dialog searches the project's scope and offers classes only.
            SelectionDialog dialog = JavaUI.createTypeDialog(getShell(), getContainer(),
                SearchEngine.createJavaSearchScope(new IJavaElement[] { javaProject }),
                IJavaElementSearchConstants.CONSIDER_CLASSES, multiple);
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (dialog.open() == Window.OK)
                field.setText(((IType) dialog.getResult()[0]).getFullyQualifiedName());
        } catch (JavaModelException e) {
            // The search failure is shown as the page status instead of being thrown.
            updateStatus(e.getStatus());
        }
    }

    /**
     * Null when the name denotes a type of the project.
     */
    protected IStatus validateJavaElement(String name, String title, String message, Object unused)
    {
        // An empty name gives an error whose message is the title argument.
        if (name == null || name.length() == 0)
            return new StatusInfo(IStatus.ERROR, title);
        try {
            // The type must be found in the Java project; with no project, the result is the
            // not-found error.
            if (javaProject != null && javaProject.findType(name) != null)
                return null;
        } catch (JavaModelException e) {
            return e.getStatus();
        }
        return new StatusInfo(IStatus.ERROR, message);
    }

    /**
     * Null when a class of that name may be created in the chosen package.
     */
    protected IStatus validateNewJavaElement(String name, String title, String existsMessage)
    {
        if (name == null || name.length() == 0)
            return new StatusInfo(IStatus.ERROR, title);
        String packageName = getPackageName();
        try {
            // The default package uses the bare name; package "com.acme" and name "Hello" are
            // checked as "com.acme.Hello".
            if (javaProject.findType(packageName.length() == 0 ? name : packageName + '.' + name) != null)
                return new StatusInfo(IStatus.ERROR, existsMessage);
        } catch (JavaModelException e) {
            return e.getStatus();
        }
        return null;
    }

    /**
     * The more severe of the two; a null next leaves the current status.
     */
    protected IStatus changeResult(IStatus current, IStatus next)
    {
        // The more severe status wins, so an OK current status and an ERROR next status give the
        // ERROR.
        return next == null ? current : StatusUtil.getMoreSevere(current, next);
    }
}

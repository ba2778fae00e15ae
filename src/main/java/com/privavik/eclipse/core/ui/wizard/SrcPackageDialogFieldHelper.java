package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.portability.wizard.IDialogFieldListener;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.widgets.Composite;

/**
 * The source-folder and package fields of a page that creates a class.
 */
public class SrcPackageDialogFieldHelper
{
    private final StringDialogField srcFolderDF = new StringDialogField();

    private final StringDialogField packageDF = new StringDialogField();

    private IJavaProject javaProject;

    public SrcPackageDialogFieldHelper(IDialogFieldListener adapter)
    {
        srcFolderDF.setLabelText("Source folder:"); //$NON-NLS-1$
        // Defaults to src, the source folder that createWebProject makes.
        srcFolderDF.setText("src"); //$NON-NLS-1$
        srcFolderDF.setDialogFieldListener(adapter);
        packageDF.setLabelText("Package:"); //$NON-NLS-1$
        packageDF.setDialogFieldListener(adapter);
    }

    public void doFillIntoGrid(Composite composite)
    {
        // Each field takes three columns, so it lines up with the other three-column fields.
        srcFolderDF.doFillIntoGrid(composite, 3);
        packageDF.doFillIntoGrid(composite, 3);
    }

    /**
     * validate reads this when it is called, so set the project before validating.
     */
    public void setJavaProject(IJavaProject javaProject)
    {
        this.javaProject = javaProject;
    }

    /**
     * The project-relative source folder.
     */
    public String getSrcFolder()
    {
        return srcFolderDF.getText();
    }

    public String getPackageName()
    {
        return packageDF.getText();
    }

    /**
     * Null when both fields are valid: the folder is a source folder of the project and the
     * package name is legal (empty for the default package).
     */
    public IStatus validate()
    {
        try {
            // With no project nothing can be checked, so that is an error too. The folder is
            // resolved under the project path, e.g. /shop plus src gives /shop/src.
            if (javaProject == null
                || javaProject.findPackageFragmentRoot(javaProject.getPath().append(getSrcFolder())) == null) {
                return new StatusInfo(IStatus.ERROR, "Specify a source folder of the project."); //$NON-NLS-1$
            }
        } catch (JavaModelException e) {
            // A Java model failure is reported with its own status.
            return e.getStatus();
        }
        // Empty means the default package, which needs no name check.
        if (getPackageName().length() == 0)
            return null;
        // Checked at source and compliance level 1.5. Any result that is not OK is returned,
        // warnings included.
        IStatus status = JavaConventions.validatePackageName(getPackageName(), "1.5", "1.5"); //$NON-NLS-1$ //$NON-NLS-2$
        return status.isOK() ? null : status;
    }
}

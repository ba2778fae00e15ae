/*
 * Builds two read-only combos, one for open Java projects and one for frameworks, and a check box
 * for creating a new class. It keeps each combo's items in a list of the same order, so a
 * selection index maps straight to its project or framework. Each combo selection re-runs
 * validation, which asks the chosen framework to validate this page. The page is complete only
 * while no error message is set.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.ws.xfire.WebServiceFramework;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * First page of the New Web Service wizard: the project, the framework, and whether a new class
 * is created or an existing one is used. The framework's validate status is shown here.
 */
public class NewBlueWSScenarioWizardPage extends WizardPage
{
    /**
     * Same order as the framework combo items; getFramework indexes it by the selection index.
     */
    private final List<WebServiceFramework> frameworks;

    /**
     * Filled in step with projectCombo so that a selection index picks the matching project.
     */
    private final List<IProject> projects = new ArrayList<IProject>();

    private Combo projectCombo;

    private Combo frameworkCombo;

    private Button createNewButton;

    public NewBlueWSScenarioWizardPage(List<WebServiceFramework> frameworks)
    {
        super("NewBlueWSScenarioWizardPage"); //$NON-NLS-1$
        this.frameworks = frameworks;
        setTitle("New Web Service"); //$NON-NLS-1$
        setDescription("Select the project, the framework and the implementation class."); //$NON-NLS-1$
    }

    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        new Label(composite, SWT.NONE).setText("Project:"); //$NON-NLS-1$
        projectCombo = new Combo(composite, SWT.READ_ONLY);
        projectCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Only open projects with the Java nature are listed; a CoreException from hasNature skips
        // that project.
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            try {
                if (project.isOpen() && project.hasNature(JavaCore.NATURE_ID)) {
                    projects.add(project);
                    projectCombo.add(project.getName());
                }
            } catch (CoreException e) {
                // not a Java project
            }
        }
        new Label(composite, SWT.NONE).setText("Framework:"); //$NON-NLS-1$
        frameworkCombo = new Combo(composite, SWT.READ_ONLY);
        frameworkCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        for (WebServiceFramework framework : frameworks)
            frameworkCombo.add(framework.getName());
        // On an empty list SWT ignores select(0), so getFramework then returns null.
        frameworkCombo.select(0);
        createNewButton = new Button(composite, SWT.CHECK);
        createNewButton.setText("Create a new Java class"); //$NON-NLS-1$
        createNewButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        // Only the combos revalidate; toggling the check box does not.
        projectCombo.addListener(SWT.Selection, e -> validate());
        frameworkCombo.addListener(SWT.Selection, e -> validate());
        setControl(composite);
        // No project is selected at first, so the page opens with "Select a project." and
        // incomplete.
        validate();
    }

    private void validate()
    {
        // The framework's validate is called only when both a project and a framework are chosen;
        // a null result means valid.
        IStatus status = getProject() == null || getFramework() == null ? null : getFramework().validate(this);
        // A missing project takes precedence over the framework's message.
        setErrorMessage(getProject() == null ? "Select a project." : status == null ? null : status.getMessage()); //$NON-NLS-1$
        setPageComplete(getErrorMessage() == null);
    }

    public IProject getProject()
    {
        int index = projectCombo.getSelectionIndex();
        // A selection index of -1 means nothing is selected.
        return index < 0 ? null : projects.get(index);
    }

    public WebServiceFramework getFramework()
    {
        int index = frameworkCombo.getSelectionIndex();
        return index < 0 ? null : frameworks.get(index);
    }

    public boolean isCreateNew()
    {
        return createNewButton.getSelection();
    }

    /**
     * This wizard creates services; it has no client mode.
     */
    public boolean isClientMode()
    {
        return false;
    }
}

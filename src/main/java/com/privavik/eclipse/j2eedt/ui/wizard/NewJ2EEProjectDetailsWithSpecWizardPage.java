/*
 * Builds a two-column form with a name field, Java EE 5/6 radio buttons and a read-only combo of
 * the host's choices, and exposes their values through getters. Only the name is validated, on
 * every edit. The page stays incomplete until a valid, unused name is entered. The getters read
 * SWT widgets, so they work only after createControl and while the controls exist.
 */
package com.privavik.eclipse.j2eedt.ui.wizard;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * First page of the new web project wizards: the project name, the Java EE level (5 or 6) and
 * one of the choices the host wizard offers (such as the framework).
 */
public class NewJ2EEProjectDetailsWithSpecWizardPage extends WizardPage
{
    private final String choiceLabel;

    private final String[] choices;

    private Text nameText;

    private Button javaEE6Button;

    private Combo choiceCombo;

    public NewJ2EEProjectDetailsWithSpecWizardPage(String choiceLabel, String[] choices)
    {
        super("NewJ2EEProjectDetailsWithSpecWizardPage"); //$NON-NLS-1$
        this.choiceLabel = choiceLabel;
        this.choices = choices;
        setTitle("New Web Project"); //$NON-NLS-1$
        setDescription("Enter the project name and the Java EE level."); //$NON-NLS-1$
        // Starts incomplete because the name field is empty until the user types.
        setPageComplete(false);
    }

    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        new Label(composite, SWT.NONE).setText("Project name:"); //$NON-NLS-1$
        nameText = new Text(composite, SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        nameText.addListener(SWT.Modify, e -> validate());
        new Label(composite, SWT.NONE).setText("Java EE level:"); //$NON-NLS-1$
        Composite levels = new Composite(composite, SWT.NONE);
        levels.setLayout(new GridLayout(2, false));
        Button javaEE5Button = new Button(levels, SWT.RADIO);
        javaEE5Button.setText("Java EE 5"); //$NON-NLS-1$
        // Java EE 5 is preselected. isJavaEE6 reads only the second button, and radio buttons in
        // the same composite keep each other exclusive.
        javaEE5Button.setSelection(true);
        javaEE6Button = new Button(levels, SWT.RADIO);
        javaEE6Button.setText("Java EE 6"); //$NON-NLS-1$
        new Label(composite, SWT.NONE).setText(choiceLabel);
        choiceCombo = new Combo(composite, SWT.READ_ONLY);
        choiceCombo.setItems(choices);
        // The first choice is preselected, so getChoice returns 0 unless the user changes it; with
        // an empty choices array it returns -1.
        choiceCombo.select(0);
        setControl(composite);
    }

    private void validate()
    {
        IStatus status = ResourcesPlugin.getWorkspace().validateName(getProjectName(), org.eclipse.core.resources.IResource.PROJECT);
        // An invalid name reports the workspace's own message, a valid name already taken by a
        // project gets the fixed message, and otherwise error is null. Both checks see the trimmed
        // name, so surrounding spaces never cause an error.
        String error = status.isOK() && ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName()).exists()
            ? "A project with this name already exists." : status.isOK() ? null : status.getMessage(); //$NON-NLS-1$
        setErrorMessage(error);
        setPageComplete(error == null);
    }

    public String getProjectName()
    {
        return nameText.getText().trim();
    }

    public boolean isJavaEE6()
    {
        return javaEE6Button.getSelection();
    }

    public int getChoice()
    {
        return choiceCombo.getSelectionIndex();
    }
}

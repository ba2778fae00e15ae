/*
 * Builds the common wizard page for picking a web project's libraries and leaves five hooks to
 * subclasses: the header controls, validation, filling validLibList, the preference page id and
 * the project update. createControl has to run first, because it creates the viewer that
 * doUpdateLibraryList and getCheckedLibraries work on. After the preference dialog opened from the
 * link returns, the page calls initLibraryList and then doUpdateLibraryList, so changes made in
 * the preferences reach the table. Each refresh resets the check marks, so the user's earlier
 * choices are lost.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.j2eedt.core.IWebProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Base of the pages that add a framework's libraries to a web project: a custom header, then a
 * check-list of the libraries in validLibList (modules checked at first) and a link to the
 * library preference page.
 */
public abstract class NewXFireWebProjectLibraryWizardPage extends NewCoreWizardPage
{
    protected static final IStatus OK_STATUS = StatusInfo.OK_STATUS;

    /**
     * Input of the viewer; changes to this list show in the table only after doUpdateLibraryList
     * runs.
     */
    protected List<Object> validLibList = new ArrayList<Object>();

    /**
     * May be null, which is what hasJavaProject reports.
     */
    private final IJavaProject javaProject;

    /**
     * Null until createControl runs; doUpdateLibraryList tolerates that, while getCheckedLibraries
     * needs it set.
     */
    private CheckboxTableViewer libraryViewer;

    public NewXFireWebProjectLibraryWizardPage(IJavaProject javaProject)
    {
        super("NewXFireWebProjectLibraryWizardPage"); //$NON-NLS-1$
        this.javaProject = javaProject;
    }

    protected abstract void createCustomHeader(Composite parent);

    protected abstract IStatus validate();

    protected abstract void initLibraryList();

    protected abstract String getLibraryPrefPageID();

    protected abstract void updateProject(IWebProject webProject, IJavaProject project, IProgressMonitor monitor);

    public void createControl(Composite parent)
    {
        initializeDialogUnits(parent);
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        libraryViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
        // Each element of the input list becomes one row.
        libraryViewer.setContentProvider(ArrayContentProvider.getInstance());
        libraryViewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element)
            {
                // Non-Module rows fall back to LabelProvider's default text, which is toString()
                // or an empty string for null.
                return element instanceof Module ? ((Module) element).getName() : super.getText(element);
            }
        });
        // createCustomHeader adds its controls after the viewer, so they would sit above nothing.
        createCustomHeader(composite);
        // Moving the table to the end of the child order makes the GridLayout place it below the
        // header controls, whatever the header added.
        libraryViewer.getControl().moveBelow(null);
        // FILL_BOTH lets the table take the space left over by the header and the link.
        libraryViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        Link link = new Link(composite, SWT.NONE);
        link.setText("<a>Configure libraries...</a>"); //$NON-NLS-1$
        link.addListener(SWT.Selection, e -> {
            PreferencesUtil.createPreferenceDialogOn(getShell(), getLibraryPrefPageID(), null, null).open();
            // The list is rebuilt and shown again in this order once the preference dialog's open
            // call returns.
            initLibraryList();
            doUpdateLibraryList();
        });
        setControl(composite);
    }

    protected boolean hasJavaProject()
    {
        return javaProject != null;
    }

    public IJavaProject getJavaProject()
    {
        return javaProject;
    }

    /**
     * Shows validLibList again, with its modules checked.
     */
    protected void doUpdateLibraryList()
    {
        // Called before createControl, it does nothing; the list is shown only when the page is
        // built.
        if (libraryViewer == null)
            return;
        libraryViewer.setInput(validLibList);
        // Modules are checked and every other row is unchecked. Any check marks the user set
        // before this refresh are discarded.
        for (Object library : validLibList)
            libraryViewer.setChecked(library, library instanceof Module);
    }

    protected List<Object> getCheckedLibraries()
    {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size.
        return new ArrayList<Object>(Arrays.asList(libraryViewer.getCheckedElements()));
    }

    public void dialogFieldChanged(DialogField field)
    {
    }
}

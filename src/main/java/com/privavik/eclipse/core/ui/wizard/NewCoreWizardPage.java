/*
 * Gives each page one FieldAdapter that receives dialog-field, list and button events and passes
 * each to a protected hook. The hooks do nothing unless a subclass overrides them. Subclasses pass
 * getAdapter() to their fields, react in the hooks, and report validation through updateStatus,
 * which shows the status and completes the page unless it is an error. createSeparator adds a
 * horizontal rule spanning the given number of grid columns.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.IDialogFieldListener;
import com.privavik.eclipse.core.portability.wizard.IListAdapter;
import com.privavik.eclipse.core.portability.wizard.IStringButtonAdapter;
import com.privavik.eclipse.core.portability.wizard.ListDialogField;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Base of the wizard pages built from dialog fields. One adapter per page forwards the field
 * events to the dialogField* hooks.
 */
@SuppressWarnings("restriction")
public abstract class NewCoreWizardPage extends WizardPage
{
    public class FieldAdapter implements IDialogFieldListener, IListAdapter, IStringButtonAdapter
    {
        public void dialogFieldChanged(DialogField field)
        {
            // The call is qualified with the outer class because the adapter's own method has the
            // same name and signature; an unqualified call would recurse into itself.
            NewCoreWizardPage.this.dialogFieldChanged(field);
        }

        public void changeControlPressed(DialogField field)
        {
            dialogFieldControlPressed(field);
        }

        public void customButtonPressed(ListDialogField field, int index)
        {
            dialogFieldCustomButtonPressed(field, index);
        }

        public void selectionChanged(ListDialogField field)
        {
            dialogFieldListSelectionChanged(field);
        }

        public void doubleClicked(ListDialogField field)
        {
            dialogFieldDoubleClicked(field);
        }
    }

    /**
     * Created with the page, so every field wired through getAdapter shares this one instance.
     */
    private final FieldAdapter adapter = new FieldAdapter();

    protected NewCoreWizardPage(String pageName)
    {
        super(pageName);
    }

    protected FieldAdapter getAdapter()
    {
        return adapter;
    }

    protected void dialogFieldChanged(DialogField field)
    {
    }

    protected void dialogFieldControlPressed(DialogField field)
    {
    }

    protected void dialogFieldCustomButtonPressed(DialogField field, int index)
    {
    }

    protected void dialogFieldDoubleClicked(DialogField field)
    {
    }

    protected void dialogFieldListSelectionChanged(DialogField field)
    {
    }

    /**
     * Shows the message with its severity; the page is complete unless the status is an error.
     */
    protected void updateStatus(IStatus status)
    {
        StatusUtil.applyToStatusLine(this, status);
        // Warning and info statuses still leave the page complete; only an error status marks it
        // incomplete.
        setPageComplete(!status.matches(IStatus.ERROR));
    }

    protected void createSeparator(Composite composite, int nColumns)
    {
        Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = nColumns;
        // The separator is one character row high, so its vertical padding scales with the dialog
        // font.
        gd.heightHint = convertHeightInCharsToPixels(1);
        separator.setLayoutData(gd);
    }
}

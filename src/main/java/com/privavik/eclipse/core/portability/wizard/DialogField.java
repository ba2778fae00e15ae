package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Base of the dialog fields: a label and the field's controls in a grid. The work is handed on to
 * the matching JDT dialog field.
 */
@SuppressWarnings("restriction")
public class DialogField
{
    /**
     * Every call is forwarded to this JDT field; subclasses cast it to their own JDT type.
     */
    protected final org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField field;

    protected DialogField(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField field)
    {
        this.field = field;
    }

    public void setLabelText(String labelText)
    {
        field.setLabelText(labelText);
    }

    public void setDialogFieldListener(final IDialogFieldListener listener)
    {
        // The lambda passes this wrapper, not the JDT field, so listeners only ever see wrapper
        // types.
        field.setDialogFieldListener(f -> listener.dialogFieldChanged(this));
    }

    public Control[] doFillIntoGrid(Composite parent, int nColumns)
    {
        // nColumns is the number of grid columns the field's controls fill; the created controls
        // are returned.
        return field.doFillIntoGrid(parent, nColumns);
    }

    public void setEnabled(boolean enabled)
    {
        field.setEnabled(enabled);
    }

    public boolean isEnabled()
    {
        return field.isEnabled();
    }

    public Control getLabelControl(Composite parent)
    {
        return field.getLabelControl(parent);
    }
}

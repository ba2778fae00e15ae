/*
 * Wraps JDT's selection button group. The style chooses radio or check buttons, one per label,
 * laid out in nColumns columns, and each button is addressed by its index in the label array.
 */
package com.privavik.eclipse.core.portability.wizard;

/**
 * A group of radio or check buttons.
 */
@SuppressWarnings("restriction")
public class SelectionButtonDialogFieldGroup extends DialogField
{
    public SelectionButtonDialogFieldGroup(int buttonsStyle, String[] labels, int nColumns, int borderStyle)
    {
        super(new org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup(buttonsStyle, labels, nColumns, borderStyle));
    }

    private org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup group()
    {
        return (org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup) field;
    }

    public boolean isSelected(int index)
    {
        return group().isSelected(index);
    }

    /**
     * The index is the position in the labels array passed to the constructor.
     */
    public void setSelection(int index, boolean selected)
    {
        group().setSelection(index, selected);
    }
}

package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A label and a combo. Items and selection set before the control exists are applied when it is
 * created; selecting an item notifies the listener.
 */
@SuppressWarnings("restriction")
public class ComboDialogField extends DialogField
{
    public ComboDialogField(int flags)
    {
        // flags are handed unchanged to the JDT combo field.
        super(new org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField(flags));
    }

    private org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField combo()
    {
        // The cast always holds because the constructor passes a JDT combo field.
        return (org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField) field;
    }

    public void setItems(String[] items)
    {
        combo().setItems(items);
    }

    public void selectItem(int index)
    {
        combo().selectItem(index);
        // Notifies the listener after selecting, so a selection made in code is reported like one
        // made by the user.
        field.dialogFieldChanged();
    }

    public int getSelectionIndex()
    {
        return combo().getSelectionIndex();
    }

    public String getText()
    {
        return combo().getText();
    }

    public void setText(String text)
    {
        combo().setText(text);
    }

    public Combo getComboControl(Composite parent)
    {
        // Creates the combo on the first call under parent.
        return combo().getComboControl(parent);
    }
}

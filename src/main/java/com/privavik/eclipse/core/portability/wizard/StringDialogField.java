package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A label and a text field. Setting the text notifies the listener.
 */
@SuppressWarnings("restriction")
public class StringDialogField extends DialogField
{
    public StringDialogField()
    {
        // The default uses a plain JDT text field.
        this(new org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField());
    }

    /**
     * Subclasses must pass a JDT StringDialogField or a subclass of it, because text() casts to
     * that type.
     */
    protected StringDialogField(org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField field)
    {
        super(field);
    }

    private org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField text()
    {
        return (org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField) field;
    }

    public String getText()
    {
        return text().getText();
    }

    public void setText(String text)
    {
        text().setText(text);
    }

    /**
     * Returns the existing control without using the parent once it was created.
     */
    public Text getTextControl(Composite parent)
    {
        return text().getTextControl(parent);
    }
}

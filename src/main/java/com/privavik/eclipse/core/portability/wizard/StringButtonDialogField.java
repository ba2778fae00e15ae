/*
 * A text field plus a button whose presses reach the project's adapter with this wrapper as the
 * argument.
 */
package com.privavik.eclipse.core.portability.wizard;

/**
 * A text field with a browse button; pressing it tells the adapter.
 */
@SuppressWarnings("restriction")
public class StringButtonDialogField extends StringDialogField
{
    private StringButtonDialogField(final IStringButtonAdapter adapter, final StringButtonDialogField[] self)
    {
        // The JDT field is built before this object exists, so the lambda reads the wrapper from a
        // one-slot array that is filled right after super returns.
        super(new org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField(f -> adapter.changeControlPressed(self[0])));
        self[0] = this;
    }

    public StringButtonDialogField(IStringButtonAdapter adapter, String buttonLabel)
    {
        this(adapter, new StringButtonDialogField[1]);
        ((org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField) field).setButtonLabel(buttonLabel);
    }
}

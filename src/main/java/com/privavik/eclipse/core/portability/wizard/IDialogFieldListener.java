package com.privavik.eclipse.core.portability.wizard;

/**
 * Told when the value of a dialog field changes.
 */
public interface IDialogFieldListener
{
    /**
     * The argument is the wrapper on which the listener was set.
     */
    void dialogFieldChanged(DialogField field);
}

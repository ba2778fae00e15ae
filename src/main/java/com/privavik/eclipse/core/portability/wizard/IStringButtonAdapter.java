package com.privavik.eclipse.core.portability.wizard;

/**
 * Told when the button of a string-button field is pressed.
 */
public interface IStringButtonAdapter
{
    /**
     * The argument is the wrapper field whose button was pressed.
     */
    void changeControlPressed(DialogField field);
}

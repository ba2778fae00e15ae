package com.privavik.eclipse.core.portability.wizard;

/**
 * Told of the custom buttons, selection changes and double-clicks of a list field.
 */
public interface IListAdapter
{
    /**
     * index is the position of the pressed button among the button labels.
     */
    void customButtonPressed(ListDialogField field, int index);

    void selectionChanged(ListDialogField field);

    void doubleClicked(ListDialogField field);
}

/*
 * Builds labelled dialog fields into the caller's grid composite: combos fill two columns and text
 * fields three. The text helpers also make the text control grab spare horizontal width. Each
 * helper configures the field and fills it into the grid before applying settings that need the
 * created controls.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.IDialogFieldListener;
import com.privavik.eclipse.core.portability.wizard.IStringButtonAdapter;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates labelled dialog fields in a grid.
 */
public class DialogFieldUtil
{
    /**
     * A label and a combo in two columns, with the item at selectedIndex selected.
     */
    public static ComboDialogField createCombo(Composite parent, IDialogFieldListener listener, String label, String[] items,
        int selectedIndex, boolean readOnly)
    {
        ComboDialogField field = new ComboDialogField(readOnly ? SWT.READ_ONLY : SWT.DROP_DOWN);
        field.setLabelText(label);
        field.setItems(items);
        field.doFillIntoGrid(parent, 2);
        // The item is selected after doFillIntoGrid, once the combo control exists, and the
        // listener is set only after this initial selection.
        field.selectItem(selectedIndex);
        field.setDialogFieldListener(listener);
        return field;
    }

    /**
     * A label, a text field and a Browse button in three columns.
     */
    public static <A extends IStringButtonAdapter & IDialogFieldListener> StringButtonDialogField createTextFieldWithBrowseButton(
        Composite parent, String label, A adapter, DialogPage page, int maxFieldWidth, Object unused)
    {
        // The adapter is both the Browse-button handler and, below, the change listener, which is
        // why its type must implement both interfaces.
        StringButtonDialogField field = new StringButtonDialogField(adapter, "Browse..."); //$NON-NLS-1$
        field.setLabelText(label);
        field.setDialogFieldListener(adapter);
        field.doFillIntoGrid(parent, 3);
        ((GridData) field.getTextControl(null).getLayoutData()).widthHint = maxFieldWidth;
        // This runs after doFillIntoGrid, which creates the text control and its GridData. The
        // width hint just above sets the preferred width, and grabbing lets the control stretch
        // beyond it.
        LayoutUtil.setHorizontalGrabbing(field.getTextControl(null));
        return field;
    }

    /**
     * A label and a text field in three columns.
     */
    public static StringDialogField createTextField(Composite parent, IDialogFieldListener adapter, String label, Object unused)
    {
        StringDialogField field = new StringDialogField();
        field.setLabelText(label);
        field.setDialogFieldListener(adapter);
        field.doFillIntoGrid(parent, 3);
        LayoutUtil.setHorizontalGrabbing(field.getTextControl(null));
        return field;
    }
}

package com.privavik.eclipse.core.ui.wizard.dialogfield;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;

/**
 * The combo field of the library preference pages.
 */
public class MEComboDialogField extends ComboDialogField
{
    /**
     * flags are the SWT style of the combo and are passed on unchanged.
     */
    public MEComboDialogField(int flags)
    {
        super(flags);
    }
}

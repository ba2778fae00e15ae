/*
 * Static wrappers that pass each call to JDT's internal LayoutUtil, so callers set a control's
 * horizontal span or horizontal grabbing on its grid data without naming the internal package.
 */
package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.swt.widgets.Control;

/**
 * Changes (or creates) the GridData of a control.
 */
@SuppressWarnings("restriction")
public class LayoutUtil
{
    public static void setHorizontalSpan(Control control, int span)
    {
        org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil.setHorizontalSpan(control, span);
    }

    public static void setHorizontalGrabbing(Control control)
    {
        org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil.setHorizontalGrabbing(control);
    }
}

package com.privavik.eclipse.core.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Stand-in for the licence "safe mode" panel: a plain composite saying that the feature needs a
 * licence.
 */
public class ProLicenseSafeModeComposite extends Composite
{
    public static final String TEXT = "This feature requires a licence."; //$NON-NLS-1$

    public ProLicenseSafeModeComposite(Composite parent, int style)
    {
        super(parent, style);
        setLayout(new GridLayout());
        new Label(this, SWT.WRAP).setText(TEXT);
    }
}

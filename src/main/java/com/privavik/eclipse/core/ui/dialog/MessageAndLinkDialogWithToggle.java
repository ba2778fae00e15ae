/*
 * Extends JFace's toggle dialog with an optional link in the custom area. The link text, action
 * and closing behaviour come from setters, which must be called before the dialog is opened
 * because the custom area is built when the dialog is created.
 */
package com.privavik.eclipse.core.ui.dialog;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog with a "don't show again" toggle and a link that runs a Runnable.
 */
public class MessageAndLinkDialogWithToggle extends MessageDialogWithToggle
{
    private String linkText;

    private Runnable linkRunnable;

    /**
     * Defaults to true, so a click closes the dialog after the runnable runs unless this is turned
     * off.
     */
    private boolean linkClosesDialog = true;

    public MessageAndLinkDialogWithToggle(Shell parentShell, String dialogTitle, Image image, String message,
        int dialogImageType, String[] dialogButtonLabels, int defaultIndex, String toggleMessage, boolean toggleState)
    {
        super(parentShell, dialogTitle, image, message, dialogImageType, dialogButtonLabels, defaultIndex, toggleMessage,
            toggleState);
    }

    public void setLinkText(String linkText)
    {
        this.linkText = linkText;
    }

    public void setLinkRunnable(Runnable linkRunnable)
    {
        this.linkRunnable = linkRunnable;
    }

    public void setLinkClosesDialog(boolean linkClosesDialog)
    {
        this.linkClosesDialog = linkClosesDialog;
    }

    protected Control createCustomArea(Composite parent)
    {
        // Without link text no custom area is created.
        if (linkText == null)
            return null;
        Link link = new Link(parent, SWT.NONE);
        link.setText(linkText);
        link.addListener(SWT.Selection, e -> {
            // A null runnable still lets the click close the dialog.
            if (linkRunnable != null)
                linkRunnable.run();
            if (linkClosesDialog)
                close();
        });
        return link;
    }
}

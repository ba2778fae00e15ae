/*
 * Lays out a tab folder's pages by stacking every child on the full client area. Its preferred
 * size is the largest width and the largest height over all children, and an explicit hint
 * replaces either one.
 */
package com.privavik.eclipse.core.portability;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout of a tab folder: every page fills the client area, and the folder is as large as its
 * largest page.
 */
public class TabFolderLayout extends Layout
{
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
    {
        Point size = new Point(0, 0);
        for (Control child : composite.getChildren()) {
            Point childSize = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
            size.x = Math.max(size.x, childSize.x);
            size.y = Math.max(size.y, childSize.y);
        }
        // Example: pages of 100x40 and 80x60 give 100x60, and a width hint of 200 turns that into
        // 200x60. No children give 0x0.
        if (wHint != SWT.DEFAULT)
            size.x = wHint;
        if (hHint != SWT.DEFAULT)
            size.y = hHint;
        return size;
    }

    protected void layout(Composite composite, boolean flushCache)
    {
        Rectangle area = composite.getClientArea();
        for (Control child : composite.getChildren()) {
            child.setBounds(area);
        }
    }
}

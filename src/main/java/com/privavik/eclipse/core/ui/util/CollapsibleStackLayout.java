/*
 * Lays out every child of the composite over the whole client area but shows only the top control.
 * The preferred size is taken from the top control alone, so hidden children never enlarge the
 * parent. Setting a new top control re-runs the parent's layout at once.
 */
package com.privavik.eclipse.core.ui.util;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A stack layout whose size is that of the top control only: the hidden controls take no room.
 */
public class CollapsibleStackLayout extends Layout
{
    private final Composite parent;

    private Control topControl;

    public CollapsibleStackLayout(Composite parent)
    {
        this.parent = parent;
    }

    public void setTopControl(Control control)
    {
        topControl = control;
        parent.layout();
    }

    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
    {
        // With no top control the composite asks for no space at all.
        return topControl == null ? new Point(0, 0) : topControl.computeSize(wHint, hHint, flushCache);
    }

    protected void layout(Composite composite, boolean flushCache)
    {
        Rectangle area = composite.getClientArea();
        for (Control child : composite.getChildren()) {
            child.setBounds(area);
            child.setVisible(child == topControl);
        }
    }
}

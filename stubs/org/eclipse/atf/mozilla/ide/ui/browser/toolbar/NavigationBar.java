package org.eclipse.atf.mozilla.ide.ui.browser.toolbar;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the ATF browser navigation bar: an address field and two tool bars that the
 * subclass builds in createUI. The actions go to the REFRESH, STOP and GO groups.
 */
public class NavigationBar extends Composite
{
    protected Combo location;

    protected ToolBarManager extensibleTBManager;

    protected ToolBarManager navigationTBManager;

    private IAction goAction;

    public NavigationBar(Composite parent, int style)
    {
        super(parent, style);
        createUI();
    }

    /**
     * Builds the bar; the subclasses here build their own.
     */
    protected void createUI()
    {
    }

    public void setLocationURL(String url)
    {
        location.setText(url);
    }

    protected void go()
    {
        if (goAction != null)
            goAction.run();
    }

    private void add(ToolBarManager manager, String group, IAction action)
    {
        manager.appendToGroup(group, action);
        manager.update(true);
    }

    public void setRefreshAction(IAction action)
    {
        add(navigationTBManager, "REFRESH", action); //$NON-NLS-1$
    }

    public void setStopAction(IAction action)
    {
        add(navigationTBManager, "STOP", action); //$NON-NLS-1$
    }

    public void setGoAction(IAction action)
    {
        goAction = action;
        add(extensibleTBManager, "GO", action); //$NON-NLS-1$
    }
}

/*
 * Replaces NavigationBar's location field with a drop-down combo. Its items come from one static
 * URL list, so every bar shares the same history, most recent first.
 */
package com.privavik.javascript.debug.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.atf.mozilla.ide.ui.browser.toolbar.NavigationBar;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A navigation bar whose address field is a combo holding the visited URLs. Enter or a history
 * entry runs the go action.
 */
public class ImprovedNavigationBar extends NavigationBar
{
    /**
     * Static, so a bar created later starts with the URLs that earlier bars recorded.
     */
    private static List<String> history = new ArrayList<String>();

    public ImprovedNavigationBar(Composite parent, int style)
    {
        super(parent, style);
    }

    /**
     * Puts the URL first in the history.
     */
    @SuppressWarnings("unchecked")
    public void addLocationToHistory(String url)
    {
        List<String> urls = getHistory();
        // Removing the URL before inserting it keeps each URL once. Visiting a, then b, then a
        // gives [a, b].
        urls.remove(url);
        urls.add(0, url);
        populateHistory();
    }

    protected List getHistory()
    {
        return history;
    }

    protected Combo createLocationControl(Composite parent)
    {
        Combo combo = new Combo(parent, SWT.DROP_DOWN);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        combo.addListener(SWT.DefaultSelection, e -> go());
        combo.addListener(SWT.Selection, e -> go());
        return combo;
    }

    @SuppressWarnings("unchecked")
    protected void populateHistory()
    {
        // The field's current text is saved and put back around setItems so that replacing the
        // items leaves the shown text unchanged.
        String text = location.getText();
        List<String> urls = getHistory();
        location.setItems(urls.toArray(new String[urls.size()]));
        location.setText(text);
    }
}

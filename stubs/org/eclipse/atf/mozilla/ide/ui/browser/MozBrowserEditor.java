package org.eclipse.atf.mozilla.ide.ui.browser;

import org.eclipse.atf.mozilla.ide.ui.browser.toolbar.NavigationBar;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.core.runtime.ListenerList;
import org.mozilla.interfaces.nsIDOMEvent;
import org.mozilla.interfaces.nsIDOMEventListener;
import org.mozilla.interfaces.nsISupports;

/**
 * Stand-in for the ATF Mozilla browser editor: an editor on a MozBrowserEditorInput holding an
 * SWT browser, its navigation bar and actions. The subclass builds the controls.
 */
public abstract class MozBrowserEditor extends EditorPart implements ISelectionProvider, ISelectionListener
{
    protected NavigationBar navBar;

    protected Browser browser;

    protected Action backAction;

    protected Action forwardAction;

    protected Action refreshAction;

    protected Action stopAction;

    protected Action goAction;

    protected Action clearCacheAction;

    protected MozillaBrowserListener browserListener;

    protected OpenWindowListener openManager = event -> event.browser = browser;

    protected CloseManager closeManager = new CloseManager();

    private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<ISelectionChangedListener>();

    private ISelection selection = StructuredSelection.EMPTY;

    /**
     * Closes the editor when the page asks to close its window, and stops listening when the
     * editor closes.
     */
    protected class CloseManager implements CloseWindowListener, IPartListener
    {
        public void close(WindowEvent event)
        {
            getSite().getPage().closeEditor(MozBrowserEditor.this, false);
        }

        public void partClosed(IWorkbenchPart part)
        {
            if (part == MozBrowserEditor.this)
                getSite().getPage().removePartListener(this);
        }

        public void partActivated(IWorkbenchPart part)
        {
        }

        public void partBroughtToTop(IWorkbenchPart part)
        {
        }

        public void partDeactivated(IWorkbenchPart part)
        {
        }

        public void partOpened(IWorkbenchPart part)
        {
        }
    }

    /**
     * Base of the browser listeners; the subclass overrides what it needs.
     */
    protected static class MozillaBrowserListener implements LocationListener, ProgressListener, StatusTextListener, nsIDOMEventListener
    {
        protected MozillaBrowserListener(MozBrowserEditor editor)
        {
        }

        public void init()
        {
        }

        public void changing(LocationEvent event)
        {
        }

        public void changed(LocationEvent event)
        {
        }

        public void changed(ProgressEvent event)
        {
        }

        public void completed(ProgressEvent event)
        {
        }

        public void changed(StatusTextEvent event)
        {
        }

        public void handleEvent(nsIDOMEvent event)
        {
        }

        public nsISupports queryInterface(String iid)
        {
            return this;
        }
    }

    public void init(IEditorSite site, IEditorInput input)
    {
        setSite(site);
        setInput(input);
        setPartName(input.getName());
    }

    protected abstract NavigationBar createNavigationBar(Composite parent);

    protected void createActions()
    {
        backAction = new Action("Back") { public void run() { browser.back(); } }; //$NON-NLS-1$
        forwardAction = new Action("Forward") { public void run() { browser.forward(); } }; //$NON-NLS-1$
        refreshAction = new Action("Refresh") { public void run() { browser.refresh(); } }; //$NON-NLS-1$
        stopAction = new Action("Stop") { public void run() { browser.stop(); } }; //$NON-NLS-1$
        goAction = new Action("Go") { public void run() { goToURL(((MozBrowserEditorInput) getEditorInput()).getURL()); } }; //$NON-NLS-1$
        clearCacheAction = new Action("Clear Cache") { public void run() { Browser.clearSessions(); } }; //$NON-NLS-1$
    }

    public Browser getMozillaBrowser()
    {
        return browser;
    }

    public void goToURL(String url)
    {
        browser.setUrl(url);
    }

    public void changeSelection(ISelection newSelection)
    {
        selection = newSelection == null ? StructuredSelection.EMPTY : newSelection;
        SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
        for (ISelectionChangedListener listener : selectionListeners)
            listener.selectionChanged(event);
    }

    public void setFocus()
    {
        if (browser != null)
            browser.setFocus();
    }

    public void doSave(IProgressMonitor monitor)
    {
    }

    public void doSaveAs()
    {
    }

    public boolean isDirty()
    {
        return false;
    }

    public boolean isSaveAsAllowed()
    {
        return false;
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        selectionListeners.add(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        selectionListeners.remove(listener);
    }

    public ISelection getSelection()
    {
        return selection;
    }

    public void setSelection(ISelection newSelection)
    {
        changeSelection(newSelection);
    }

    public void selectionChanged(IWorkbenchPart part, ISelection newSelection)
    {
    }
}

package org.eclipse.atf.mozilla.ide.ui.browser;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Stand-in for the ATF browser editor input: a URL.
 */
public class MozBrowserEditorInput implements IEditorInput
{
    private String url;

    public MozBrowserEditorInput(String url)
    {
        this.url = url;
    }

    public String getURL()
    {
        return url;
    }

    public void setURL(String url)
    {
        this.url = url;
    }

    public boolean exists()
    {
        return false;
    }

    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    public String getName()
    {
        return url;
    }

    public IPersistableElement getPersistable()
    {
        return null;
    }

    public String getToolTipText()
    {
        return url;
    }

    public <T> T getAdapter(Class<T> adapter)
    {
        return null;
    }
}

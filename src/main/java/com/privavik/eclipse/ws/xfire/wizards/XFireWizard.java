package com.privavik.eclipse.ws.xfire.wizards;

import org.eclipse.jface.wizard.Wizard;

/**
 * Base of the web-service wizards: addPages hands over to setPages.
 */
public abstract class XFireWizard extends Wizard
{
    public abstract void setPages();

    /**
     * Subclasses add their pages in setPages; this only forwards to it.
     */
    public void addPages()
    {
        setPages();
    }
}

package org.mozilla.xpcom;

import org.mozilla.interfaces.nsIServiceManager;

/**
 * Stand-in for the JavaXPCOM entry point. No XPCOM runtime is embedded here, so its services
 * cannot be reached.
 */
public class Mozilla
{
    private static final Mozilla instance = new Mozilla();

    public static Mozilla getInstance()
    {
        return instance;
    }

    public nsIServiceManager getServiceManager()
    {
        // Always throws here, unlike JavaXPCOM, which returns the running XPCOM service manager.
        throw new XPCOMException("No XPCOM runtime is embedded"); //$NON-NLS-1$
    }
}

/*
 * Gets the preferences service from the embedded XPCOM service manager by contract ID and returns
 * it as an nsIPrefBranch.
 */
package com.privavik.javascript.debug.util;

import org.mozilla.interfaces.nsIPrefBranch;
import org.mozilla.xpcom.Mozilla;

/**
 * Reaches XPCOM services of the embedded Mozilla.
 */
public class MozillaServicesUtil
{
    public static nsIPrefBranch getNsIPrefService()
    {
        return (nsIPrefBranch) Mozilla.getInstance().getServiceManager()
            .getServiceByContractID("@mozilla.org/preferences-service;1", nsIPrefBranch.NS_IPREFBRANCH_IID); //$NON-NLS-1$
    }
}

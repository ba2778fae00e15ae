package org.mozilla.interfaces;

/**
 * Stand-in for the JavaXPCOM interface of that name (the members this plug-in calls).
 */
public interface nsIPrefBranch extends nsISupports
{
    String NS_IPREFBRANCH_IID = "{56c35506-f14b-11d3-99d3-ddbfac2ccf65}"; //$NON-NLS-1$

    void setCharPref(String name, String value);
}

package org.mozilla.interfaces;

/**
 * Stand-in for the JavaXPCOM interface of that name (the members this plug-in calls).
 */
public interface nsIServiceManager extends nsISupports
{
    nsISupports getServiceByContractID(String contractID, String iid);
}

package org.mozilla.interfaces;

/**
 * Stand-in for the JavaXPCOM interface of that name (the members this plug-in calls).
 */
public interface nsIWebBrowser extends nsISupports
{
    nsIDOMWindow getContentDOMWindow();
}

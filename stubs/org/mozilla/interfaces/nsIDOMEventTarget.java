package org.mozilla.interfaces;

/**
 * Stand-in for the JavaXPCOM interface of that name (the members this plug-in calls).
 */
public interface nsIDOMEventTarget extends nsISupports
{
    String NS_IDOMEVENTTARGET_IID = "{1c773b30-d1cf-11d2-bd95-00805f8ae3f4}"; //$NON-NLS-1$

    void addEventListener(String type, nsIDOMEventListener listener, boolean useCapture);
}

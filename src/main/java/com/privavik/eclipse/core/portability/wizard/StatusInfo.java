package com.privavik.eclipse.core.portability.wizard;

/**
 * A status for wizard pages; OK_STATUS and the severity texts come from JDT's StatusInfo.
 */
@SuppressWarnings("restriction")
public class StatusInfo extends org.eclipse.jdt.internal.ui.dialogs.StatusInfo
{
    /**
     * severity takes the IStatus levels.
     */
    public StatusInfo(int severity, String message)
    {
        super(severity, message);
    }
}

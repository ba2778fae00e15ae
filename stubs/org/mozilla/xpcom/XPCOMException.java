package org.mozilla.xpcom;

/**
 * Stand-in for the JavaXPCOM exception.
 */
public class XPCOMException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public XPCOMException(String message)
    {
        super(message);
    }
}

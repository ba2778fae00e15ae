package com.privavik.eclipse.core;

/**
 * Stand-in for the licence check of the full product. There is no licence server here, so the
 * check always refuses: every call throws.
 */
public class vU
{
    public static void AP__111164asdfae2342fa(boolean b)
    {
        throw new SecurityException("No licence"); //$NON-NLS-1$
    }
}

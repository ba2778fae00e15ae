/*
 * Tells whether the running platform reports macOS as its operating system.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.core.runtime.Platform;

public class PlatformUtil
{
    public static boolean isMacPlatform()
    {
        return Platform.OS_MACOSX.equals(Platform.getOS());
    }
}

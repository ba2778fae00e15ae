package org.eclipse.atf.mozilla.ide.core;

import org.eclipse.core.runtime.Platform;

/**
 * Stand-in for the ATF Mozilla runtime helper. No XULRunner is contributed on this machine, so
 * there is nothing to point SWT at.
 */
public class MozillaHelper
{
    /**
     * The platforms the ATF XULRunner was built for: Windows and Linux.
     */
    public static boolean isSupportedPlatform()
    {
        return Platform.OS_WIN32.equals(Platform.getOS()) || Platform.OS_LINUX.equals(Platform.getOS());
    }

    public static void definedContributedXulRunner()
    {
        // no contributed XULRunner here
    }
}

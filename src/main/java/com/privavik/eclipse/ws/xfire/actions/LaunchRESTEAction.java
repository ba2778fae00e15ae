package com.privavik.eclipse.ws.xfire.actions;

import org.eclipse.atf.mozilla.ide.core.MozillaHelper;

public class LaunchRESTEAction
{
    /**
     * False where the embedded Mozilla explorer cannot run.
     */
    public static boolean isRESTExplorerSupported()
    {
        // The ATF Mozilla helper decides for the running platform.
        return MozillaHelper.isSupportedPlatform();
    }
}

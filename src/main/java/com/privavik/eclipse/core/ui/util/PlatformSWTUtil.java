package com.privavik.eclipse.core.ui.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Display-thread helpers.
 */
public class PlatformSWTUtil
{
    /**
     * Runs the runnable on the display thread and returns when it is done.
     */
    public static void invokeOnDisplayThread(Runnable runnable)
    {
        // Already on the display thread, so the runnable runs directly instead of being queued.
        if (Display.getCurrent() != null) {
            runnable.run();
        } else {
            PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
        }
    }
}

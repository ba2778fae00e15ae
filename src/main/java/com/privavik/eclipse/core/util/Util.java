/*
 * Assorted static helpers for strings, status, plug-in location, platform checks and re-triggering
 * action enablement; none keeps state.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.portability.wizard.StatusInfo;

import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

public class Util
{
    public static boolean isNullOrEmpty(String value)
    {
        // Null and the zero-length string count as empty; a string of spaces does not.
        return value == null || value.length() == 0;
    }

    public static IStatus getOKStatus()
    {
        return StatusInfo.OK_STATUS;
    }

    /**
     * The file-system directory of the installed plug-in.
     */
    public static IPath getPluginOSPath(Plugin plugin)
    {
        try {
            // getBundleFile gives the installed bundle's location, which may be a directory or a
            // jar. An IOException is rethrown unchecked, so callers never handle a checked
            // exception.
            return new Path(FileLocator.getBundleFile(plugin.getBundle()).getAbsolutePath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isWindowsPlatform()
    {
        return Platform.OS_WIN32.equals(Platform.getOS());
    }

    /**
     * Selects the project again in the part, so the workbench re-evaluates the action's
     * enablement.
     */
    public static void reselectProject(IWorkbenchPart part, IAction action, ISelection selection)
    {
        ISelectionProvider provider = part == null ? null : part.getSite().getSelectionProvider();
        if (provider != null) {
            // Clearing the selection first makes the following set a real change, so listeners are
            // notified even when the same selection was already current.
            provider.setSelection(StructuredSelection.EMPTY);
            provider.setSelection(selection);
        }
    }
}

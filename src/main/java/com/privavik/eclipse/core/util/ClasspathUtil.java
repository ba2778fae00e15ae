package com.privavik.eclipse.core.util;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class ClasspathUtil
{
    /**
     * A handle of a project that does not exist, to pass to JavaCore.setClasspathContainer.
     */
    public static IJavaProject getPlaceholderProject()
    {
        // Only a handle: nothing is created in the workspace.
        return JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(".placeholder")); //$NON-NLS-1$
    }
}

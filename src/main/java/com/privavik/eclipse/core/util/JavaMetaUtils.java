/*
 * Static lookups against the JDT Java model for projects, source files and classpath containers;
 * none of them changes the model.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class JavaMetaUtils
{
    public static IJavaProject getJavaProject(IProject project)
    {
        return JavaCore.create(project);
    }

    /**
     * The primary type of a .java file.
     */
    public static IType getType(IFile file) throws CoreException
    {
        // Null when the unit declares no type named after the file.
        return JavaCore.createCompilationUnitFrom(file).findPrimaryType();
    }

    public static boolean isContainerOnClasspath(IJavaProject project, String containerPath)
    {
        try {
            IPath path = new Path(containerPath);
            // Only raw entries are read, so a container counts only when it is listed directly on
            // the project.
            for (IClasspathEntry entry : project.getRawClasspath()) {
                // Both the kind and the path must match; a non-container entry with the same path
                // is not counted.
                if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER && entry.getPath().equals(path))
                    return true;
            }
        } catch (JavaModelException e) {
            // not readable, so not on it
        }
        return false;
    }

    public static IPath getUserLibraryPath(String userLibraryName)
    {
        return new Path(JavaCore.USER_LIBRARY_CONTAINER_ID).append(userLibraryName);
    }
}

/*
 * Adds library classpath containers to a Java project, writing the new raw classpath in a single
 * call.
 */
package com.privavik.eclipse.ws.xfire;

import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.ws.WSCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class XFireProjectUtil
{
    /**
     * Adds one classpath container per library: a Module's container, or the user library a
     * String names. Containers already on the classpath are not added twice.
     */
    public static void installLibraryContainers(IJavaProject project, List<?> libraries, IProgressMonitor monitor)
    {
        try {
            // Copies the raw classpath into a growable list so entries can be appended.
            List<IClasspathEntry> classpath = new ArrayList<IClasspathEntry>(Arrays.asList(project.getRawClasspath()));
            for (Object library : libraries) {
                // A Module gives its library id as the container path; every other element must be
                // a String naming a user library, or the cast fails.
                IPath path = library instanceof Module ? new Path(((Module) library).getMeLibraryId())
                    : JavaMetaUtils.getUserLibraryPath((String) library);
                // The check looks at the project's classpath as it stands, not at the entries
                // appended in this loop.
                if (!JavaMetaUtils.isContainerOnClasspath(project, path.toString()))
                    classpath.add(JavaCore.newContainerEntry(path));
            }
            // Writes all added entries together with one classpath update.
            project.setRawClasspath(classpath.toArray(new IClasspathEntry[classpath.size()]), monitor);
        } catch (JavaModelException e) {
            // Logged and not rethrown, so the caller cannot tell whether the classpath changed.
            WSCore.getDefault().log(e);
        }
    }
}

/*
 * Binds each library module container path to a JDT classpath container whose jars come from the
 * owning bundle's preferences. initialize reads segment 1 of the path as the bundle id and asks
 * ModuleManager for the module with that exact path. It then splits the module's preference value
 * and turns each piece into a library entry. refreshProjects walks the open Java projects and runs
 * initialize again for every raw container entry whose first segment is CONTAINER_ID, which is how
 * a changed jar list reaches projects.
 */
package com.privavik.eclipse.core.librarymgmt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.Bundle;

/**
 * Resolves the library module containers (CONTAINER_ID/bundle id/module id). A container's jars
 * are the ';'-separated entries stored under its preference key in the bundle's preferences:
 * absolute paths, or paths whose first segment is a classpath variable.
 */
public class MEClasspathContainerManager extends ClasspathContainerInitializer
{
    public static final String CONTAINER_ID = "com.privavik.eclipse.core.LIBRARY"; //$NON-NLS-1$

    public static final String ENTRY_SEPARATOR = ";"; //$NON-NLS-1$

    public static String containerId2ClasspathPreferenceKey(String containerId)
    {
        // Turns a container path into its preference key, for example
        // com.privavik.eclipse.core.LIBRARY/b/m becomes
        // library.com.privavik.eclipse.core.LIBRARY.b.m.
        return "library." + containerId.replace('/', '.'); //$NON-NLS-1$
    }

    public void initialize(IPath containerPath, IJavaProject project) throws CoreException
    {
        Bundle bundle = Platform.getBundle(containerPath.segment(1));
        // The module lookup must come before the preference read, because loading a bundle's
        // modules also puts their default jar lists into the default scope. An unknown bundle or
        // module leaves the container unset.
        Module module = bundle == null ? null : ModuleManager.findModule(bundle, containerPath.toString());
        if (module == null)
            return;
        String value = Platform.getPreferencesService().getString(bundle.getSymbolicName(),
            containerId2ClasspathPreferenceKey(module.getMeLibraryId()), "", null); //$NON-NLS-1$
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        for (String entry : value.split(ENTRY_SEPARATOR)) {
            if (entry.length() == 0)
                continue;
            IPath path = new Path(entry);
            // A relative entry such as VAR/lib/a.jar is resolved through the classpath variable
            // named by its first segment. If that variable is undefined the result is null and the
            // entry is dropped.
            if (!path.isAbsolute())
                path = JavaCore.getResolvedVariablePath(path);
            if (path != null)
                entries.add(JavaCore.newLibraryEntry(path, null, null));
        }
        final IClasspathEntry[] classpath = entries.toArray(new IClasspathEntry[entries.size()]);
        final IPath path = containerPath;
        final String name = module.getName();
        // The container holds an array computed once here, so a preference change shows only after
        // initialize runs again.
        JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { project },
            new IClasspathContainer[] { new IClasspathContainer() {
                public IClasspathEntry[] getClasspathEntries()
                {
                    return classpath;
                }

                public String getDescription()
                {
                    return name;
                }

                public int getKind()
                {
                    return K_APPLICATION;
                }

                public IPath getPath()
                {
                    return path;
                }
            } }, null);
    }

    /**
     * Resolves again the module containers of every open Java project.
     */
    static void refreshProjects()
    {
        MEClasspathContainerManager manager = new MEClasspathContainerManager();
        try {
            for (IJavaProject project : JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects()) {
                if (!project.getProject().isOpen())
                    continue;
                for (IClasspathEntry entry : project.getRawClasspath()) {
                    // Only raw container entries are examined, and each matching one is
                    // initialized again against its own project.
                    if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER
                        && CONTAINER_ID.equals(entry.getPath().segment(0))) {
                        manager.initialize(entry.getPath(), project);
                    }
                }
            }
        } catch (JavaModelException e) {
            // the remaining projects keep their containers
        } catch (CoreException e) {
            // the remaining projects keep their containers
        }
    }
}

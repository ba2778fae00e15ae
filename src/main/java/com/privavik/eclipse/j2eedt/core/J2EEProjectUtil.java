/*
 * Creates and inspects web projects and tracks which projects are being upgraded. createWebProject
 * builds the project in order: create, open, natures, src, WebRoot/WEB-INF, web.xml, then the
 * classpath. It merges natures through addNatures. The upgrade set is static and guarded by the
 * class lock, so beginProjectUpgrade admits one caller per project until projectUpgraded or
 * projectUpgradeCanceled releases it.
 */
package com.privavik.eclipse.j2eedt.core;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

public class J2EEProjectUtil
{
    public static final String WEB_NATURE_ID = "com.privavik.eclipse.j2eedt.webnature"; //$NON-NLS-1$

    /**
     * Shared by all callers. A project stays in the set from a successful beginProjectUpgrade
     * until it is released.
     */
    private static final Set<IProject> upgrading = new HashSet<IProject>();

    public static boolean hasWebNature(IProject project) throws CoreException
    {
        return project.isOpen() && project.hasNature(WEB_NATURE_ID);
    }

    /**
     * Marks the project as being upgraded; false when an upgrade of it is already under way.
     */
    public static synchronized boolean beginProjectUpgrade(IProject project, Object requester)
    {
        // Set.add returns false when the project is already present, which is how a second request
        // is refused.
        return upgrading.add(project);
    }

    public static synchronized void projectUpgraded(IProject project, Object requester)
    {
        upgrading.remove(project);
    }

    public static synchronized void projectUpgradeCanceled(IProject project, Object requester)
    {
        // This is the same release as projectUpgraded. Without one of these calls the project
        // stays marked and later upgrades are refused.
        upgrading.remove(project);
    }

    public static IWebProject getWebProject(IProject project)
    {
        return J2EECore.getDefault().getWebProject(project);
    }

    /**
     * Creates a web project: a Java project with the source folder src, the web nature, and a
     * WebRoot/WEB-INF/web.xml of version 2.5 (Java EE 5) or 3.0 (Java EE 6).
     */
    public static IJavaProject createWebProject(String name, boolean javaEE6, IProgressMonitor monitor) throws CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(monitor);
        project.open(monitor);
        // Natures are added while the project is open, as setDescription requires.
        addNatures(new String[] { JavaCore.NATURE_ID, WEB_NATURE_ID }, project, monitor);
        IFolder src = project.getFolder("src"); //$NON-NLS-1$
        src.create(true, true, monitor);
        IFolder webInf = project.getFolder(J2EECore.WEB_ROOT);
        webInf.create(true, true, monitor);
        // The variable is reused: it first holds the WebRoot folder, then its WEB-INF child.
        webInf = webInf.getFolder("WEB-INF"); //$NON-NLS-1$
        webInf.create(true, true, monitor);
        // Example: javaEE6 true gives version 3.0, and the schema file name below then uses 3_0.
        String version = javaEE6 ? "3.0" : "2.5"; //$NON-NLS-1$ //$NON-NLS-2$
        String webXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<web-app version=\"" + version //$NON-NLS-1$
            + "\" xmlns=\"http://java.sun.com/xml/ns/javaee\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" //$NON-NLS-1$
            + " xsi:schemaLocation=\"http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/web-app_" //$NON-NLS-1$
            + version.replace('.', '_') + ".xsd\">\n</web-app>\n"; //$NON-NLS-1$
        webInf.getFile("web.xml").create(new ByteArrayInputStream(webXML.getBytes(StandardCharsets.UTF_8)), true, monitor); //$NON-NLS-1$
        IJavaProject javaProject = JavaCore.create(project);
        // The classpath is the src folder plus the default JRE container, and compiled classes go
        // to WebRoot/WEB-INF/classes.
        javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
            JavaRuntime.getDefaultJREContainerEntry() }, webInf.getFolder("classes").getFullPath(), monitor); //$NON-NLS-1$
        return javaProject;
    }

    public static void addNatures(String[] natureIds, IProject project, IProgressMonitor monitor) throws CoreException
    {
        IProjectDescription description = project.getDescription();
        // A LinkedHashSet keeps the existing natures first, in their order, and drops duplicate
        // ids. For example, existing [a] plus [a, b] gives [a, b].
        Set<String> natures = new LinkedHashSet<String>(Arrays.asList(description.getNatureIds()));
        natures.addAll(Arrays.asList(natureIds));
        description.setNatureIds(natures.toArray(new String[natures.size()]));
        project.setDescription(description, monitor);
    }
}

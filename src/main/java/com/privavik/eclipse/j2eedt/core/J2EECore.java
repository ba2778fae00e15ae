package com.privavik.eclipse.j2eedt.core;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Gives the web view of a project. The web root is the project's WebRoot folder; the Java EE
 * level comes from the version of WEB-INF/web.xml (2.5: Java EE 5, 3.0: Java EE 6).
 */
public class J2EECore
{
    public static final String WEB_ROOT = "WebRoot"; //$NON-NLS-1$

    /**
     * One shared instance; it keeps no state, and each call builds a new view of the project.
     */
    private static final J2EECore instance = new J2EECore();

    public static J2EECore getDefault()
    {
        return instance;
    }

    public IWebProject getWebProject(final IProject project)
    {
        return new IWebProject() {
            public IFile getDeploymentDescriptorFile()
            {
                return project.getFolder(WEB_ROOT).getFile("WEB-INF/web.xml"); //$NON-NLS-1$
            }

            private double getVersion()
            {
                // web.xml is read and parsed on every call, so changes to it show at once.
                try (InputStream in = getDeploymentDescriptorFile().getContents()) {
                    return Double.parseDouble(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                        .getDocumentElement().getAttribute("version")); //$NON-NLS-1$
                } catch (Exception e) {
                    // A missing file, a parse error, or an absent or non-numeric version gives 0,
                    // which matches neither level.
                    return 0;
                }
            }

            public boolean isJEE5PlusSpec()
            {
                return getVersion() >= 2.5;
            }

            public boolean isJavaEE6Spec()
            {
                // E.g. "2.5" is Java EE 5 but not 6, and "3.0" is both.
                return getVersion() >= 3.0;
            }

            public String getContextRoot()
            {
                // E.g. project shop gives /shop.
                return "/" + project.getName(); //$NON-NLS-1$
            }
        };
    }
}

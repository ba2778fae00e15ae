package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IFile;

/**
 * A web project: its deployment descriptor, Java EE level and context root.
 */
public interface IWebProject
{
    /**
     * True for Java EE 5 and later, so also whenever isJavaEE6Spec is.
     */
    boolean isJEE5PlusSpec();

    boolean isJavaEE6Spec();

    IFile getDeploymentDescriptorFile();

    /**
     * Starts with '/'.
     */
    String getContextRoot();
}

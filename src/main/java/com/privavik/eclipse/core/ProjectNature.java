package com.privavik.eclipse.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * A nature that only marks a project (the web and REST natures); it configures nothing.
 */
public class ProjectNature implements IProjectNature
{
    private IProject project;

    /**
     * Adding or removing the nature changes no builders or settings; the nature only marks the
     * project.
     */
    public void configure()
    {
    }

    public void deconfigure()
    {
    }

    public IProject getProject()
    {
        return project;
    }

    public void setProject(IProject project)
    {
        this.project = project;
    }
}

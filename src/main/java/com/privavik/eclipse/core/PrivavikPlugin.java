/*
 * Gives the plug-in activators two services: an image registry that fills lazily, keyed by
 * bundle-relative path, and logging to the plug-in's log with the bundle's symbolic name as the
 * status plug-in id. Every log overload ends in the three-argument form. The two- and one-argument
 * forms choose ERROR when a throwable is given and INFO for a bare message.
 */
package com.privavik.eclipse.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base class of the plug-in activators: image registry and logging. AbstractUIPlugin calls
 * refreshPluginActions when plug-in actions must be re-evaluated.
 */
public abstract class PrivavikPlugin extends AbstractUIPlugin
{
    /**
     * Registers a descriptor for each bundle-relative path, keyed by the path.
     */
    protected void addImagesToRegistry(ImageRegistry reg, String[] paths)
    {
        for (String path : paths) {
            reg.put(path, imageDescriptorFromPlugin(getBundle().getSymbolicName(), path));
        }
    }

    public ImageDescriptor getImageDescriptor(String bundleRelativePath)
    {
        ImageDescriptor descriptor = getImageRegistry().getDescriptor(bundleRelativePath);
        // The first request for a path registers it, so later calls for the same path are answered
        // straight from the registry.
        if (descriptor == null) {
            addImagesToRegistry(getImageRegistry(), new String[] { bundleRelativePath });
            descriptor = getImageRegistry().getDescriptor(bundleRelativePath);
        }
        return descriptor;
    }

    public void log(String msg, Throwable t, int severity)
    {
        getLog().log(new Status(severity, getBundle().getSymbolicName(), msg, t));
    }

    public void log(String msg, Throwable t)
    {
        log(msg, t, IStatus.ERROR);
    }

    public void log(String msg)
    {
        log(msg, null, IStatus.INFO);
    }

    public void log(Throwable t)
    {
        log(t.getLocalizedMessage(), t, IStatus.ERROR);
    }
}

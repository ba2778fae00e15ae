package com.privavik.eclipse.ws.xfire;

import com.privavik.eclipse.ws.WSCore;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Entry point of the web-service framework part; it lives in the web-services bundle and takes
 * its images from there.
 */
public class XFireCore
{
    /**
     * The single instance is created eagerly; it has no bundle of its own.
     */
    private static final XFireCore instance = new XFireCore();

    public static XFireCore getDefault()
    {
        return instance;
    }

    public ImageDescriptor getImageDescriptor(String bundleRelativePath)
    {
        // The path is relative to the web-services bundle.
        return WSCore.getDefault().getImageDescriptor(bundleRelativePath);
    }
}

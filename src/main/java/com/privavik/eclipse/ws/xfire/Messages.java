/*
 * Binds each public static String field to the key of the same name in the messages bundle when
 * the class is loaded.
 */
package com.privavik.eclipse.ws.xfire;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the web-service framework part.
 */
public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.privavik.eclipse.ws.xfire.messages"; //$NON-NLS-1$

    public static String JAXWSFramework_error_create_java_project;

    public static String NewWebServiceBottomUpWizardPage_title_select_class;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}

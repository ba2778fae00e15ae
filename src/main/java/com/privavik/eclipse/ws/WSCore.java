/*
 * Bundle activator for the WS plugin. It keeps the single running instance in a static field for
 * getDefault, and defines the REST nature id and the image and Jersey constants that the actions
 * share. It registers the two wizard banner images. When plugin actions are refreshed, it pushes
 * the current evaluation state into the handlers of two REST edit commands.
 */
package com.privavik.eclipse.ws;

import com.privavik.eclipse.core.PrivavikPlugin;

import org.eclipse.core.commands.Command;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.internal.handlers.HandlerProxy;
import org.eclipse.ui.services.IEvaluationService;
import org.osgi.framework.BundleContext;

public class WSCore extends PrivavikPlugin 
{
    public final static String PLUGIN_ID = "com.privavik.eclipse.ws"; //$NON-NLS-1$
    
    /**
     * Project nature id: com.privavik.eclipse.ws.restnature. Its presence marks a project as
     * REST-enabled throughout these actions and handlers.
     */
    public final static String REST_NATURE_ID = PLUGIN_ID+".restnature";   
    
    public static final String WS_WIZ_IMAGE = "icons/wizban/wiz.gif";
    
    public static final String WS_PROJECT_WIZ_IMAGE = "icons/wizban/webservices_project_wiz.gif";
    
    /**
     * This has the same text as the variable name that WSClasspathVariableInitializer checks for.
     */
    public static final String MYECLIPSE_JERSEY_HOME = "MYECLIPSE_JERSEY_HOME"; 
    
    public static final String JERSEY_1_0_CATEGORY = "1.0";
    public static final String JERSEY_1_4_CATEGORY = "1.4";
    
	// The shared instance
	private static WSCore plugin;
	
	public void start( BundleContext context ) throws Exception 
	{
		super.start( context );
		// The instance is published only after super.start completes, so getDefault returns null
		// until then.
		plugin = this;
	}

	public void stop( BundleContext context ) throws Exception
	{
		// The instance is cleared before super.stop, so getDefault returns null during and after
		// shutdown. Callers such as WSClasspathVariableInitializer must not run outside this
		// lifetime.
		plugin = null;
		super.stop( context );
	}

	public static WSCore getDefault()
	{
		return plugin;
	}	
	
    protected void initializeImageRegistry(ImageRegistry reg) {
        // The paths are resolved by the inherited addImagesToRegistry against this bundle.
        addImagesToRegistry(reg, 
                            new String[] {
                                    WS_WIZ_IMAGE,
                                    WS_PROJECT_WIZ_IMAGE
                            });
    }
    
    protected void refreshPluginActions() {
        super.refreshPluginActions();
        // Without a running workbench there is no command service to update, for example in
        // headless runs.
        if(!PlatformUI.isWorkbenchRunning())
            return;
        try {
            
            ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
            IEvaluationService es = PlatformUI.getWorkbench().getService(IEvaluationService.class);
            Command cmd = commandService.getCommand("com.privavik.eclipse.ws.editmethod.command");
            // The cast assumes the command's handler is a HandlerProxy. A ClassCastException, a
            // null command or a missing service all land in the catch below and are logged instead
            // of propagated.
            HandlerProxy handlerProxy = (HandlerProxy)cmd.getHandler();
            // Passing the current evaluation state lets each handler re-read the selection. For
            // EditRestMethodHandler this is setEnabled, which records the structured selection's
            // first element.
            handlerProxy.setEnabled(es.getCurrentState());
            cmd = commandService.getCommand("com.privavik.eclipse.ws.editclass.command");
            handlerProxy = (HandlerProxy)cmd.getHandler();
            handlerProxy.setEnabled(es.getCurrentState());
            
        } catch(Exception ex) {
            getDefault().log("Error enabling REST commands",ex);
        }
    }
    
    /**
     * Returns the same instance as getDefault, typed as the base plugin class, so it is null
     * outside the plugin's lifetime in the same way.
     */
    public static PrivavikPlugin getDefaultPlugin() {
        return getDefault();
    }
}

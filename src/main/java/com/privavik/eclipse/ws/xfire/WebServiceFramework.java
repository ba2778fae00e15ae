package com.privavik.eclipse.ws.xfire;

import com.privavik.eclipse.ws.WSCore;
import com.privavik.eclipse.ws.xfire.wizards.MissingLibraryWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewBlueWSScenarioWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceBottomUpWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceTopDownWizardPage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * A web-service implementation framework. Frameworks are contributed to the extension point
 * com.privavik.eclipse.ws.frameworks and offered by the web-service wizards in priority order.
 */
public abstract class WebServiceFramework
{
    /**
     * Contributions are registered under the bundle's id followed by ".frameworks".
     */
    public static final String EXTENSION_POINT_ID = WSCore.PLUGIN_ID + ".frameworks"; //$NON-NLS-1$

    /**
     * True means the work was scheduled; false that the user aborted.
     */
    public abstract boolean generateBUWS(NewWebServiceBottomUpWizardPage page);

    public abstract void generateWS(NewWebServiceTopDownWizardPage page);

    public abstract NewWebServiceTopDownWizardPage getNewTopDownWizardPage(MissingLibraryWizardPage page, int mode);

    /**
     * Null means valid.
     */
    public abstract IStatus validate(NewBlueWSScenarioWizardPage page);

    public abstract String getId();

    public abstract String getName();

    public abstract NewWebServiceBottomUpWizardPage getNewBottomUpWizardPage();

    /**
     * Higher values are listed first by getFrameworks.
     */
    public abstract int getPriority();

    /**
     * The contributed frameworks, highest priority first.
     */
    public static List<WebServiceFramework> getFrameworks()
    {
        List<WebServiceFramework> frameworks = new ArrayList<WebServiceFramework>();
        // Every call creates new instances, so frameworks from different calls are different
        // objects.
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
            try {
                frameworks.add((WebServiceFramework) element.createExecutableExtension("class")); //$NON-NLS-1$
            } catch (CoreException e) {
                // A contribution that fails to load is logged and left out; the others are still
                // returned.
                WSCore.getDefault().log(e);
            }
        }
        // The sort is stable, so equal priorities keep the registry's order.
        frameworks.sort(Comparator.comparingInt(WebServiceFramework::getPriority).reversed());
        return frameworks;
    }
}

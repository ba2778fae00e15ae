/*
 * Plugs a REST (JAX-RS) implementation into the web-service framework by supplying its id, display
 * name, priority, bottom-up wizard page and one capability page. It validates the scenario page
 * and, for bottom-up generation, hands the wizard page to a JAXRSJob that runs in the background.
 * Top-down generation does nothing and yields no page, and no project capabilities helper is
 * provided.
 */
package com.privavik.eclipse.ws.jaxrs;

import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.jaxrs.wizard.JAXRSServletLibraryWizardPage;
import com.privavik.eclipse.ws.jaxrs.wizard.NewJAXRSBottomUpWizard;
import com.privavik.eclipse.ws.jaxrs.wizard.NewJAXRSBottomUpWizardPage;
import com.privavik.eclipse.ws.xfire.IWebServiceFramework;
import com.privavik.eclipse.ws.xfire.WebServiceFramework;
import com.privavik.eclipse.ws.xfire.wizards.MissingLibraryWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewBlueWSScenarioWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceBottomUpWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceTopDownWizardPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Webservice implementation framework: REST (using JAX-RS API)
 */
public class JAXRSFramework extends WebServiceFramework implements IWebServiceFramework
{
	public static final String JAXRS_ID = "com.privavik.eclipse.ws.jaxrs"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.ws.xfire.WebServiceFramework#generateBUWS(com.privavik.eclipse.ws.xfire.wizards.NewWebServiceBottomUpWizardPage)
	 */
	@Override
	public boolean generateBUWS(NewWebServiceBottomUpWizardPage thePage)
	{
		// The cast expects the page created by getNewBottomUpWizardPage; any other page type
		// throws ClassCastException.
		NewJAXRSBottomUpWizardPage page = (NewJAXRSBottomUpWizardPage) thePage;
		
		// When returnToWizard reports true, generation stops with false and no job is scheduled.
		boolean abort = NewJAXRSBottomUpWizard.returnToWizard(page);
		if (abort) {
			return false;
		}

		// The work runs asynchronously, so true only means the job was scheduled, not that
		// generation succeeded.
		JAXRSJob job = new JAXRSJob(page);
		job.schedule();
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.ws.xfire.WebServiceFramework#generateWS(com.privavik.eclipse.ws.xfire.wizards.NewWebServiceTopDownWizardPage)
	 */
	@Override
	public void generateWS(NewWebServiceTopDownWizardPage theClientPage)
	{
		//not implemented
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.ws.xfire.WebServiceFramework#getId()
	 */
	public String getId()
	{
		return JAXRS_ID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.ws.xfire.WebServiceFramework#getName()
	 */
	public String getName()
	{
		return "REST (JAX-RS)"; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.ws.xfire.WebServiceFramework#getNewBottomUpWizardPage()
	 */
	public NewWebServiceBottomUpWizardPage getNewBottomUpWizardPage()
	{
		return new NewJAXRSBottomUpWizardPage();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.ws.xfire.WebServiceFramework#getNewTopDownWizardPage(com.privavik.eclipse.ws.xfire.wizards.MissingLibraryWizardPage, int)
	 */
	@Override
	public NewWebServiceTopDownWizardPage getNewTopDownWizardPage(MissingLibraryWizardPage thePage, int theMode)
	{
		//not implemented
		return null;
	}	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.ws.xfire.WebServiceFramework#getPriority()
	 */
	public int getPriority()
	{
		return 3;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.ws.xfire.IWebServiceFramework#getProjectCapsHelper(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public ProjectCapsHelper getProjectCapsHelper(Composite theFrameworkComposite)
	{
		// No capabilities helper is offered for this framework.
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.ws.xfire.WebServiceFramework#validate(com.privavik.eclipse.ws.xfire.wizards.NewBlueWSScenarioWizardPage)
	 */
	@Override
	public IStatus validate(NewBlueWSScenarioWizardPage scnPage)
	{
		// A null result means the page is valid; a StatusInfo carries the error.
		IProject project = scnPage.getProject();
		if (project == null) {
			// Without a project, client mode reports the JAX-WS Java project message and service
			// mode reports the REST project message.
			return new StatusInfo(IStatus.ERROR, scnPage.isClientMode() ? com.privavik.eclipse.ws.xfire.Messages.JAXWSFramework_error_create_java_project : Messages.JAXRSFramework_status_info_rest_project);
		}

		try {
			// Service mode also needs the REST nature on the project, while client mode accepts
			// any project; a CoreException from hasNature is swallowed, so validation then passes.
			if (!scnPage.isClientMode() && !project.hasNature("com.privavik.eclipse.ws.restnature")) { //$NON-NLS-1$
				return new StatusInfo(IStatus.ERROR, Messages.JAXRSFramework_status_info_rest_project);
			}
		} catch (CoreException e) {
			//OK to ignore it
		}
		
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.ws.xfire.IWebServiceFramework#getCapabilityPages()
	 */
	@Override
	public WizardPage[] getCapabilityPages()
	{
		WizardPage[] pages = new WizardPage[1];
		// The capability page is built with null because no scenario page is known here.
		pages[0] = new JAXRSServletLibraryWizardPage(null); //no knowledge of a specific scenario page
		
		return pages;
	}
}

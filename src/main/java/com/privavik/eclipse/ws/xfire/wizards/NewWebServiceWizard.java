/*
 * Shows the scenario page followed by one bottom-up page per framework. Moving on from the
 * scenario page picks the chosen framework's page and sets its mode and project before showing it.
 * Finish is enabled only on a complete bottom-up page and passes that page to the framework's
 * generateBUWS.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.ws.xfire.WebServiceFramework;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The New Web Service wizard: the scenario page, then the chosen framework's bottom-up page.
 * Finish hands that page to the framework's generateBUWS.
 */
public class NewWebServiceWizard extends XFireWizard implements INewWizard
{
    private NewBlueWSScenarioWizardPage scenarioPage;

    /**
     * Keyed by the framework instances created in setPages, which are the ones the scenario page
     * returns.
     */
    private final Map<WebServiceFramework, NewWebServiceBottomUpWizardPage> bottomUpPages = new HashMap<WebServiceFramework, NewWebServiceBottomUpWizardPage>();

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        setWindowTitle("New Web Service"); //$NON-NLS-1$
    }

    public void setPages()
    {
        List<WebServiceFramework> frameworks = WebServiceFramework.getFrameworks();
        scenarioPage = new NewBlueWSScenarioWizardPage(frameworks);
        addPage(scenarioPage);
        for (WebServiceFramework framework : frameworks) {
            NewWebServiceBottomUpWizardPage page = framework.getNewBottomUpWizardPage();
            bottomUpPages.put(framework, page);
            addPage(page);
        }
    }

    public IWizardPage getNextPage(IWizardPage page)
    {
        // Only the scenario page has a next page; each bottom-up page ends the wizard.
        if (page != scenarioPage)
            return null;
        NewWebServiceBottomUpWizardPage next = bottomUpPages.get(scenarioPage.getFramework());
        // The mode and project are pushed on every move forward, so going back and changing them
        // refreshes the page.
        next.setNewMode(scenarioPage.isCreateNew());
        next.setProject(scenarioPage.getProject());
        return next;
    }

    public boolean canFinish()
    {
        IWizardPage page = getContainer().getCurrentPage();
        // Finish is possible only past the scenario page and when the current page is complete.
        return page != scenarioPage && page.isPageComplete();
    }

    public boolean performFinish()
    {
        // A false result from generateBUWS keeps the wizard open.
        return scenarioPage.getFramework().generateBUWS(bottomUpPages.get(scenarioPage.getFramework()));
    }
}

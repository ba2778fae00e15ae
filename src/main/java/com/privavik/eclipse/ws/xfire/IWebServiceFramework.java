package com.privavik.eclipse.ws.xfire;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * What a web-service framework offers to the project wizards.
 */
public interface IWebServiceFramework
{
    /**
     * Helps a project wizard set up the framework's capabilities; none is needed so far.
     */
    class ProjectCapsHelper
    {
    }

    /**
     * Null means no helper.
     */
    ProjectCapsHelper getProjectCapsHelper(Composite frameworkComposite);

    /**
     * The pages offered when the framework's capability is added to a project.
     */
    WizardPage[] getCapabilityPages();
}

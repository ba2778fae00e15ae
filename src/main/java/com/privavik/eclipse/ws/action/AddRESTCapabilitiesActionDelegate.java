/*
 * Action that adds REST support to a web project. It is offered only for web-nature projects that
 * lack the REST nature. When run, it requires a JEE5-or-later web project and then brackets
 * JAXRSCapabilitiesWizard inside a project-upgrade transaction from J2EEProjectUtil.
 */
package com.privavik.eclipse.ws.action;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.ui.action.AddCapabilitiesActionDelegate;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.WSCore;
import com.privavik.eclipse.ws.jaxrs.wizard.JAXRSCapabilitiesWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;

public class AddRESTCapabilitiesActionDelegate 
    extends AddCapabilitiesActionDelegate 
{
    protected boolean testProjectNature(IProject project) 
        throws CoreException
    {
        // Example: a web project without com.privavik.eclipse.ws.restnature passes. Once the
        // wizard has added the nature, the same project fails, so the action is no longer offered.
        if (J2EEProjectUtil.hasWebNature(project) && 
           !project.hasNature(WSCore.REST_NATURE_ID))
        	return true;
  
        return false;
    }
    
    public void basicRun()
    {
        // javaProject is inherited and set from the current selection. Without it there is nothing
        // to upgrade.
        if (javaProject == null) return;
        
        IWebProject wProject = J2EECore.getDefault().getWebProject(javaProject.getProject());
        if(!wProject.isJEE5PlusSpec()) {
            MessageDialog.openError(null, Messages.AddRESTCapabilitiesActionDelegate_dialog_title_requires_jee5, 
                        Messages.AddRESTCapabilitiesActionDelegate_dialog_message_jee5_project);
            return;
        }   
        
        // begin the upgrade for the project
        if(!J2EEProjectUtil.beginProjectUpgrade(javaProject.getProject(), this))
            return;
        
        // Once beginProjectUpgrade has succeeded, every path below ends the upgrade with exactly
        // one call: projectUpgraded on OK, or projectUpgradeCanceled on any other dialog result.
        JAXRSCapabilitiesWizard wizard = new JAXRSCapabilitiesWizard(javaProject);
        WizardDialog dialog = new WizardDialog(null, wizard);
        if(dialog.open() == WizardDialog.OK) {
            J2EEProjectUtil.projectUpgraded(javaProject.getProject(), this);
            // The action is disabled right away because the project now has the REST nature.
            // Reselecting the project lets the UI reflect its new state.
            setActionEnabled(action, false);
            Util.reselectProject(part, action, selection);
        } else {
            // indicate that the upgrade of the project has been cancelled
            J2EEProjectUtil.projectUpgradeCanceled(javaProject.getProject(), this);
        }
    }
}

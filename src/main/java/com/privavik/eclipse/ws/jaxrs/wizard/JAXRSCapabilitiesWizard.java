/*
 * Wizard that adds REST support to an existing Java project through a single
 * JAXRSServletLibraryWizardPage. addPages must run before finishPage, which looks up the web
 * project for the Java project and hands it with the monitor to the page's updateProject, where
 * libraries, the servlet entry and the project nature are applied.
 */
package com.privavik.eclipse.ws.jaxrs.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.ws.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;

public class JAXRSCapabilitiesWizard extends NewCoreWizard
{
  private JAXRSServletLibraryWizardPage page;

  private IJavaProject             javaProject;

  public JAXRSCapabilitiesWizard (IJavaProject theJavaProject)
  {
    javaProject = theJavaProject;
    setWindowTitle(Messages.JAXRSCapabilitiesWizard_title_add_rest_caps);
  }

  @Override
  public void addPages ()
  {
    page = new JAXRSServletLibraryWizardPage(javaProject);
    addPage(page);
  }

  protected void finishPage (IProgressMonitor monitor) throws InterruptedException, CoreException
  {
    IWebProject webProject = J2EECore.getDefault().getWebProject(javaProject.getProject());
    page.updateProject(webProject, javaProject, monitor);
  }
}

/*
 * Lists every contributed framework that implements IWebServiceFramework on the details page and
 * adds each framework's capability pages to the wizard. Only the pages of the framework chosen on
 * the details page are reachable through getNextPage and checked by canFinish. The framework list
 * and the page list are kept in the same order, so the details page's choice index picks the page
 * array. Finish creates the web project inside the wizard container, then each library page of the
 * chosen framework installs its libraries and updates the project.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.ui.wizard.NewJ2EEProjectDetailsWithSpecWizardPage;
import com.privavik.eclipse.ws.WSCore;
import com.privavik.eclipse.ws.xfire.IWebServiceFramework;
import com.privavik.eclipse.ws.xfire.WebServiceFramework;
import com.privavik.eclipse.ws.xfire.XFireProjectUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The New Web Service Project wizard: the project details page, then the capability pages of the
 * chosen framework. Finish creates the web project, installs the checked libraries and lets each
 * capability page update the project.
 */
public class NewWebServiceProjectWizard extends Wizard implements INewWizard
{
    private NewJ2EEProjectDetailsWithSpecWizardPage detailsPage;

    /**
     * One array per listed framework, in the order of the details page's choices.
     */
    private final List<WizardPage[]> capabilityPages = new ArrayList<WizardPage[]>();

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        setWindowTitle("New Web Service Project"); //$NON-NLS-1$
    }

    public void addPages()
    {
        List<String> names = new ArrayList<String>();
        List<WizardPage[]> pages = new ArrayList<WizardPage[]>();
        for (WebServiceFramework framework : WebServiceFramework.getFrameworks()) {
            // Frameworks without the interface are skipped in both lists, which keeps names and
            // page arrays aligned.
            if (framework instanceof IWebServiceFramework) {
                names.add(framework.getName());
                pages.add(((IWebServiceFramework) framework).getCapabilityPages());
            }
        }
        detailsPage = new NewJ2EEProjectDetailsWithSpecWizardPage("Framework:", names.toArray(new String[names.size()])); //$NON-NLS-1$
        addPage(detailsPage);
        // Pages of all frameworks belong to the wizard, but navigation reaches only the chosen
        // framework's pages.
        for (WizardPage[] frameworkPages : pages) {
            capabilityPages.add(frameworkPages);
            for (WizardPage page : frameworkPages)
                addPage(page);
        }
    }

    private WizardPage[] getChosenPages()
    {
        return capabilityPages.get(detailsPage.getChoice());
    }

    public IWizardPage getNextPage(IWizardPage page)
    {
        WizardPage[] pages = getChosenPages();
        // From the details page the next page is the first chosen page, otherwise the page after
        // it; with pages [A, B], A leads to B and B leads to null, which ends the sequence.
        int index = page == detailsPage ? 0 : Arrays.asList(pages).indexOf(page) + 1;
        return index < pages.length ? pages[index] : null;
    }

    public boolean canFinish()
    {
        if (!detailsPage.isPageComplete())
            return false;
        for (WizardPage page : getChosenPages()) {
            if (!page.isPageComplete())
                return false;
        }
        // Finish stays disabled on the details page, so the chosen framework's pages must be
        // reached first.
        return getContainer().getCurrentPage() != detailsPage;
    }

    public boolean performFinish()
    {
        // Read before the operation so the lambda captures plain values.
        final String name = detailsPage.getProjectName();
        final boolean javaEE6 = detailsPage.isJavaEE6();
        final WizardPage[] pages = getChosenPages();
        try {
            // Runs without forking and without cancel, so the project is created in the UI thread.
            getContainer().run(false, false, monitor -> {
                try {
                    IJavaProject project = J2EEProjectUtil.createWebProject(name, javaEE6, monitor);
                    for (WizardPage page : pages) {
                        // Only library pages act: their containers are installed first, then they
                        // update the web project.
                        if (page instanceof NewXFireWebProjectLibraryWizardPage) {
                            NewXFireWebProjectLibraryWizardPage libraryPage = (NewXFireWebProjectLibraryWizardPage) page;
                            XFireProjectUtil.installLibraryContainers(project, libraryPage.getCheckedLibraries(), monitor);
                            libraryPage.updateProject(J2EEProjectUtil.getWebProject(project.getProject()), project, monitor);
                        }
                    }
                } catch (CoreException e) {
                    // Wrapped so the CoreException can leave the runnable; it is unwrapped below.
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            WSCore.getDefault().log(e.getTargetException());
            MessageDialog.openError(getShell(), getWindowTitle(), e.getTargetException().getLocalizedMessage());
            // Returning false keeps the wizard open after the error is shown.
            return false;
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }
}

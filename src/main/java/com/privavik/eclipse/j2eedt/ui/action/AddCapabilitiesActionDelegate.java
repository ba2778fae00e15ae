/*
 * Records the workbench part and the current selection and resolves the first selected element to
 * a project. It keeps that project's Java project only when the subclass's nature test accepts it,
 * and enables the action only then. Subclasses implement testProjectNature and basicRun, and run
 * simply calls basicRun.
 */
package com.privavik.eclipse.j2eedt.ui.action;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base of the popup actions that add a capability to the selected project. The action is enabled
 * only when testProjectNature accepts the project.
 */
public abstract class AddCapabilitiesActionDelegate implements IObjectActionDelegate
{
    protected IJavaProject javaProject;

    protected IAction action;

    protected IWorkbenchPart part;

    protected ISelection selection;

    protected abstract boolean testProjectNature(IProject project) throws CoreException;

    public abstract void basicRun();

    public void run(IAction theAction)
    {
        basicRun();
    }

    public void setActivePart(IAction theAction, IWorkbenchPart targetPart)
    {
        part = targetPart;
    }

    public void selectionChanged(IAction theAction, ISelection theSelection)
    {
        action = theAction;
        selection = theSelection;
        // Reset on every change, so a project from an earlier selection never survives a selection
        // that is not accepted.
        javaProject = null;
        if (theSelection instanceof IStructuredSelection) {
            Object element = ((IStructuredSelection) theSelection).getFirstElement();
            // Only the first element counts, and it must adapt to IProject.
            IProject project = element instanceof IAdaptable ? ((IAdaptable) element).getAdapter(IProject.class) : null;
            try {
                // A CoreException from the nature test counts as rejection and leaves javaProject
                // null.
                if (project != null && testProjectNature(project))
                    javaProject = JavaCore.create(project);
            } catch (CoreException e) {
                // not accepted
            }
        }
        setActionEnabled(theAction, javaProject != null);
    }

    protected void setActionEnabled(IAction theAction, boolean enabled)
    {
        if (theAction != null)
            theAction.setEnabled(enabled);
    }
}

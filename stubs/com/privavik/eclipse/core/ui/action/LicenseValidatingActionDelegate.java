package com.privavik.eclipse.core.ui.action;

import com.privavik.eclipse.core.vU;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Stand-in for the licence-checking action base: its own run asks the licence stand-in and stops
 * at its refusal.
 */
public abstract class LicenseValidatingActionDelegate implements IObjectActionDelegate
{
    public void run(IAction action)
    {
        try {
            vU.AP__111164asdfae2342fa(true);
        } catch (RuntimeException e) {
            return;
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }
}

package com.privavik.eclipse.core.ui.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jface.wizard.Wizard;

/**
 * Base of the wizards whose Finish hands the work to finishPage. It runs on the display thread,
 * so finishPage may open and read editors.
 */
@SuppressWarnings("restriction")
public abstract class NewCoreWizard extends Wizard
{
    /**
     * Runs on the display thread; throwing InterruptedException cancels the finish quietly.
     */
    protected abstract void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException;

    public boolean performFinish()
    {
        try {
            // fork=false keeps the work on the UI thread, which opening editors needs;
            // cancelable=true lets the monitor report a cancel.
            getContainer().run(false, true, monitor -> {
                try {
                    finishPage(monitor);
                } catch (CoreException e) {
                    // The runnable may throw only InvocationTargetException or
                    // InterruptedException, so the CoreException travels wrapped and is unwrapped
                    // for the message below.
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            ExceptionHandler.handle(e, getShell(), getWindowTitle(), e.getTargetException().getLocalizedMessage());
            return false;
        } catch (InterruptedException e) {
            // Cancelled: the wizard stays open and no error dialog is shown.
            return false;
        }
        return true;
    }
}

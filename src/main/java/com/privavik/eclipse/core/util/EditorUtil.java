/*
 * Looks up and opens editors on the workbench page, routing every call through PlatformSWTUtil so
 * the workbench is touched only on the display thread. Results come back through a one-element
 * array written inside the runnable. A PartInitException from opening is rethrown as
 * IllegalStateException.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Editor helpers; they run on the display thread whatever thread calls them.
 */
public class EditorUtil
{
    private static IWorkbenchPage getPage()
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // while a dialog is active there is no active workbench window
        if (window == null)
            window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        return window.getActivePage();
    }

    public static IEditorPart getActiveEditor()
    {
        final IEditorPart[] editor = new IEditorPart[1];
        // The array lets the lambda assign a result. The read below sees that result because
        // invokeOnDisplayThread returns only after the runnable has run, either directly or
        // through syncExec.
        PlatformSWTUtil.invokeOnDisplayThread(() -> editor[0] = getPage().getActiveEditor());
        return editor[0];
    }

    public static IEditorPart openEditor(IFile file, String editorId)
    {
        return open(page -> IDE.openEditor(page, file, editorId));
    }

    public static IEditorPart openEditor(IEditorInput input, String editorId)
    {
        return open(page -> page.openEditor(input, editorId));
    }

    private interface Opener
    {
        IEditorPart open(IWorkbenchPage page) throws PartInitException;
    }

    private static IEditorPart open(final Opener opener)
    {
        final IEditorPart[] editor = new IEditorPart[1];
        PlatformSWTUtil.invokeOnDisplayThread(() -> {
            try {
                editor[0] = opener.open(getPage());
            } catch (PartInitException e) {
                // The exception is wrapped unchecked because Runnable.run cannot throw a checked
                // exception.
                throw new IllegalStateException(e);
            }
        });
        return editor[0];
    }
}

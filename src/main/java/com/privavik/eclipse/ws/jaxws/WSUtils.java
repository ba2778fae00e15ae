/*
 * Formats a region of a document with the workspace Java formatter on the display thread and turns
 * a failure in applying the edit into a CoreException.
 */
package com.privavik.eclipse.ws.jaxws;

import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.text.edits.TextEdit;

public class WSUtils
{
    public static final IStatus OK_STATUS = Status.OK_STATUS;

    /**
     * Runs the Java formatter on the selected region of the document, on the display thread.
     */
    public static void formatSelection(final TextSelection selection, final IDocument document) throws CoreException
    {
        // One-element holder that carries the checked exception out of the lambda, which cannot
        // throw it; it is checked once invokeOnDisplayThread returns.
        final CoreException[] failure = new CoreException[1];
        PlatformSWTUtil.invokeOnDisplayThread(() -> {
            // Formats the whole text as a compilation unit but limits changes to the selected
            // region, at indentation level 0 with the formatter's default line separator; a null
            // edit is skipped.
            TextEdit edit = ToolFactory.createCodeFormatter(JavaCore.getOptions()).format(CodeFormatter.K_COMPILATION_UNIT,
                document.get(), new IRegion[] { new Region(selection.getOffset(), selection.getLength()) }, 0, null);
            try {
                if (edit != null)
                    edit.apply(document);
            } catch (BadLocationException e) {
                failure[0] = new CoreException(Status.error(e.getLocalizedMessage(), e));
            }
        });
        if (failure[0] != null)
            throw failure[0];
    }
}

/*
 * Wraps a JDT ImportRewrite for one compilation unit. The constructor applies an import order and
 * an on-demand threshold, which the two static helpers read from the project's organize-imports
 * preferences. addImport records each needed type, and getResultingEdits turns everything recorded
 * into one edit. Call getResultingEdits only after all addImport calls, and use hasChanges to skip
 * it when nothing was recorded.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.text.edits.TextEdit;

/**
 * Collects the imports a change needs and gives them as one text edit. JDT's ImportRewrite does
 * the work.
 */
public class ImportsStructure
{
    private final ImportRewrite importRewrite;

    public ImportsStructure(ICompilationUnit cu, String[] importOrder, int importThreshold, boolean restoreExistingImports)
        throws CoreException
    {
        importRewrite = ImportRewrite.create(cu, restoreExistingImports);
        importRewrite.setImportOrder(importOrder);
        importRewrite.setOnDemandImportThreshold(importThreshold);
    }

    public static String[] getImportOrderPreference(IJavaProject project)
    {
        String order = PreferenceConstants.getPreference(PreferenceConstants.ORGIMPORTS_IMPORTORDER, project);
        // The preference holds the groups as one semicolon-separated string; a missing preference
        // gives an empty order rather than null.
        return order == null ? new String[0] : order.split(";"); //$NON-NLS-1$
    }

    public static int getImportNumberThreshold(IJavaProject project)
    {
        try {
            return Integer.parseInt(PreferenceConstants.getPreference(PreferenceConstants.ORGIMPORTS_ONDEMANDTHRESHOLD, project));
        } catch (NumberFormatException e) {
            // A null or non-numeric preference value falls back to 99 instead of failing.
            return 99;
        }
    }

    /**
     * Records the import and returns the name to write; a name without a dot comes back
     * unchanged.
     */
    public String addImport(String qualifiedName)
    {
        return qualifiedName.indexOf('.') < 0 ? qualifiedName : importRewrite.addImport(qualifiedName);
    }

    public boolean hasChanges()
    {
        return importRewrite.hasRecordedChanges();
    }

    public TextEdit getResultingEdits(IProgressMonitor monitor) throws CoreException
    {
        return importRewrite.rewriteImports(monitor);
    }
}

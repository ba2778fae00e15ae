/*
 * Offers type-name completion for a text field by pointing JDT's type completion at the default
 * package of the first source folder of the provider's project.
 */
package com.privavik.eclipse.core.ui.contentassist;

import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.eval.IEvaluationContext;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.JavaTypeCompletionProcessor;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Completes Java type names in text fields, in the project that the context provider gives. JDT's
 * type completion does the work.
 */
@SuppressWarnings("restriction")
public class JavaCompletionProcessor extends JavaTypeCompletionProcessor
{
    public interface IContextProvider
    {
        IEvaluationContext getContext();

        boolean hasContext();
    }

    private final IContextProvider provider;

    public JavaCompletionProcessor(IContextProvider provider, int flags)
    {
        super(true, true);
        this.provider = provider;
    }

    public ICompletionProposal[] computeCompletionProposals(IContentAssistSubjectControl control, int offset)
    {
        // Null, meaning no proposals, is returned when there is no context, when the project has
        // no source root, or when the Java model throws.
        if (!provider.hasContext())
            return null;
        try {
            for (IPackageFragmentRoot root : provider.getContext().getProject().getPackageFragmentRoots()) {
                if (root.getKind() == IPackageFragmentRoot.K_SOURCE) {
                    // Only the first source root is used, and its default package serves as the
                    // completion context.
                    setPackageFragment(root.getPackageFragment("")); //$NON-NLS-1$
                    return super.computeCompletionProposals(control, offset);
                }
            }
        } catch (JavaModelException e) {
            // no proposals
        }
        return null;
    }
}

/*
 * Action that remembers the selected file and opens JAXRSMethodWizard on it when run.
 */
package com.privavik.eclipse.ws.action;

import com.privavik.eclipse.core.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.ws.jaxrs.wizard.JAXRSMethodWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class EnhanceWithRest extends LicenseValidatingActionDelegate
{
	private IFile selectedFile;

	public void selectionChanged( IAction action, ISelection selection )
	{
		if( selection instanceof StructuredSelection )
		{
			StructuredSelection ss = (StructuredSelection)selection;
			Object element = ss.getFirstElement();
			// A non-file element clears the stored file. A selection that is not structured leaves
			// the previous file unchanged.
			selectedFile = (IFile)(element instanceof IFile ? element : null);
		}
	}
	
	public void run(IAction action) 
	{
		// When no file is selected, running the action does nothing.
		if (selectedFile == null) return;

		
        JAXRSMethodWizard wizard = new JAXRSMethodWizard( selectedFile );
    	WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.open();


	}
}

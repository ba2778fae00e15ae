/*
 * Opens a browser-based REST test page for the web project picked in the workbench.
 * selectionChanged stores the project adapted from the first selected element, and run reads that
 * field later. run checks that the platform supports the explorer and calls MozillaHelper to set
 * up the contributed XULRunner. It then reads the Jersey servlet URL pattern from the project's
 * deployment descriptor, builds a localhost WADL URL from it and opens that URL in
 * RESTExplorerBrowserEditor. If no pattern is found, an error dialog is shown and nothing opens.
 */
package com.privavik.eclipse.ws.action;

import com.privavik.eclipse.core.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.WSClasspathVariableInitializer;
import com.privavik.eclipse.ws.editor.RESTExplorerBrowserEditor;
import com.privavik.eclipse.ws.jaxws.WEBXMLFile;
import com.privavik.eclipse.ws.xfire.actions.LaunchRESTEAction;

import java.net.MalformedURLException;

import org.eclipse.atf.mozilla.ide.core.MozillaHelper;
import org.eclipse.atf.mozilla.ide.ui.browser.MozBrowserEditorInput;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class TestRESTWSActionDelegate extends LicenseValidatingActionDelegate{
  private IProject project;
  private String appURL;
  
  public void run(IAction theAction) {
    if( !LaunchRESTEAction.isRESTExplorerSupported() ) {
      MessageDialog.openInformation(null
          , Messages.TestRESTWSActionDelegate_title_unsupported_platform
          , Messages.TestRESTWSActionDelegate_message_unsupported_platform );
      return;
    }
    
    MozillaHelper.definedContributedXulRunner();

    IWebProject wProject = J2EECore.getDefault().getWebProject(project);
    WEBXMLFile webXMLFile = new WEBXMLFile(wProject.getDeploymentDescriptorFile(), false);
    String pattern = webXMLFile.getJerseyServletPattern();
    // The descriptor is released as soon as the pattern is read, before the null check can return
    // early.
    webXMLFile.release();
    if (pattern == null) {
      MessageDialog.openError(null,Messages.TestRESTWSActionDelegate_dialog_title, Messages.TestRESTWSActionDelegate_dialog_message);
      return;
    }
    
    if (pattern.endsWith("*")) {
      pattern = pattern.replaceAll("\\*", "");
    }

    // Host and port are fixed, so the URL is only right when the server listens on localhost:8080.
    String url = new StringBuilder("http://localhost:8080").append(wProject.getContextRoot()).append(pattern).append("application.wadl").toString();
    
    EditorUtil.openEditor(new MozBrowserEditorInput(url), RESTExplorerBrowserEditor.ID);      
    
  }

  /**
   * Lazily builds the file URL of the bundled test page; if the conversion throws, appURL stays
   * null and the next call tries again.
   */
  private String getTestAppURL() {
    if( appURL == null) {
      IPath path = WSClasspathVariableInitializer.computeWSPluginPath().append("/rest-test/test-resbeans.html");
      try {
        appURL = path.toFile().toURL().toString();
      } catch (MalformedURLException e) {
      }
    }
    return appURL;
  }

  public void selectionChanged(IAction action, ISelection selection) {
    // Reset first so that a selection with no adaptable first element leaves no project from an
    // earlier selection.
    project = null;
    if (selection instanceof IStructuredSelection) {
      Object obj = ((IStructuredSelection) selection).getFirstElement();
      if (obj instanceof IAdaptable) {
        project = ((IAdaptable) obj).getAdapter(IProject.class);
      }
    }    
  }
}

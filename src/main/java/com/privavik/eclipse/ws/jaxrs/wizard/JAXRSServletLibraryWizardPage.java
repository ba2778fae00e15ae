/*
 * Wizard page that collects a servlet name, a URL pattern and a Jersey version, lists the
 * libraries that version could add, and on finish writes the choices into the web project. Which
 * versions are offered depends on whether the project is Java EE 6 or later. initJAXRSVersionsList
 * rebuilds the version list and its parallel label array, and setJEE6Plus resets the combo to the
 * first entry of that list. Changing the version refreshes the library list, and editing any of
 * the three fields revalidates the page. updateProject installs the checked libraries only when
 * hosted by JAXRSCapabilitiesWizard, then registers the servlet in the deployment descriptor and
 * adds the REST nature.
 */
package com.privavik.eclipse.ws.jaxrs.wizard;

import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.ui.wizard.NewJ2EEProjectDetailsWithSpecWizardPage;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.WSCore;
import com.privavik.eclipse.ws.jaxws.WEBXMLFile;
import com.privavik.eclipse.ws.xfire.XFireProjectUtil;
import com.privavik.eclipse.ws.xfire.wizards.NewXFireWebProjectLibraryWizardPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class JAXRSServletLibraryWizardPage extends NewXFireWebProjectLibraryWizardPage
{
  private StringDialogField servletNameDF;

  private StringDialogField urlPatternDF;
  
  private ComboDialogField  jaxrsVersion;
  
  /**
   * Built by initJAXRSVersionsList; each index matches both jaxrsVersionsLabels and the combo item
   * index, which initLibraryList relies on.
   */
  private List<JAXRSVersion> jaxrsVersions;

  private String[] jaxrsVersionsLabels;

  /**
   * When false the version list holds the Jersey 1.0 and 1.4 entries in that order; when true it
   * holds only the 1.4 entry.
   */
  private boolean isJEE6Plus;

  public JAXRSServletLibraryWizardPage (IJavaProject theJavaProject)
  {
    super(theJavaProject);
    setTitle(Messages.JAXRSServletLibraryWizardPage_title_project_servlet_config);
    setDescription(Messages.JAXRSServletLibraryWizardPage_description_add_jersey_libs);
    setImageDescriptor(WSCore.getDefault().getImageDescriptor(
        "icons/wizban/webservices_project_wiz.gif")); //$NON-NLS-1$
    servletNameDF = new StringDialogField();
    servletNameDF.setText("JAX-RS REST Servlet"); //$NON-NLS-1$
    urlPatternDF = new StringDialogField();
    urlPatternDF.setText("/services/*"); //$NON-NLS-1$
    // Starts false so both versions are built; setVisible can narrow the list once the spec is
    // known.
    isJEE6Plus = false;
    initJAXRSVersionsList();
    jaxrsVersion = new ComboDialogField(SWT.BORDER | SWT.READ_ONLY);
    jaxrsVersion.setItems(jaxrsVersionsLabels);
    // The page starts incomplete; validate's result is applied only in dialogFieldChanged.
    setPageComplete(false);
  }

  protected void createCustomHeader (Composite theParent)
  {
    Composite comp = new Composite(theParent, SWT.NONE);
    GridLayout gl = new GridLayout(2, false);
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    comp.setLayout(gl);
    comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    servletNameDF.setLabelText(Messages.JAXRSServletLibraryWizardPage_label_servlet_name);
    servletNameDF.doFillIntoGrid(comp, 2);
    LayoutUtil.setHorizontalGrabbing(servletNameDF.getTextControl(null));
    servletNameDF.setDialogFieldListener(getAdapter());
    urlPatternDF.setLabelText(Messages.JAXRSServletLibraryWizardPage_label_url_pattern);
    urlPatternDF.doFillIntoGrid(comp, 2);
    urlPatternDF.setDialogFieldListener(getAdapter());
    jaxrsVersion.setLabelText(Messages.JAXRSServletLibraryWizardPage_label_JAX_RS_version);
    jaxrsVersion.doFillIntoGrid(comp, 2);
    // The first version is selected before initLibraryList, which reads the selection index, and
    // the combo listener is attached only after this first fill.
    jaxrsVersion.selectItem(0);
    initLibraryList();
    doUpdateLibraryList();
    jaxrsVersion.setDialogFieldListener( getAdapter() );
    createSeparator(theParent, 1);
  }

  @Override
  public void setVisible (boolean visible)
  {
    // When the first page of the host wizard picks the spec, its choice wins; otherwise the spec
    // of the existing project is used. This runs on every show because that choice may have
    // changed; hiding the page keeps the chosen version and libraries.
    if (visible && getWizard() != null && getWizard().getPages()[0] instanceof NewJ2EEProjectDetailsWithSpecWizardPage) {
      setJEE6Plus(((NewJ2EEProjectDetailsWithSpecWizardPage) getWizard().getPages()[0]).isJavaEE6());
    }
    else if (visible && getJavaProject() != null) {
      setJEE6Plus(J2EEProjectUtil.getWebProject(getJavaProject().getProject()).isJavaEE6Spec());
    }
    else if (visible) {
      setJEE6Plus(false);
    }
    super.setVisible(visible);
  }

  /**
   * validates the gui fields on the page
   */

  protected IStatus validate ()
  {
    IStatus status = OK_STATUS;
    if (Util.isNullOrEmpty(servletNameDF.getText())) {
      status = new StatusInfo(IStatus.ERROR,
          Messages.JAXRSServletLibraryWizardPage_status_error_servlet_name);
      
    } else if (Util.isNullOrEmpty(urlPatternDF.getText())) {
      status = new StatusInfo(IStatus.ERROR,
          Messages.JAXRSServletLibraryWizardPage_status_error_url_pattern);
    }      
    return status;
  }

  /**
   * Rebuilds validLibList from scratch. It takes the selected version's modules whose id starts
   * with "Jersey" and whose container is not already on the classpath, then each user library not
   * already on it. Without a Java project every entry passes the classpath test. With no combo
   * selection it returns early and leaves the previous list in place.
   */
  protected void initLibraryList ()
  {
    int selection = jaxrsVersion.getSelectionIndex();
    if (selection < 0) {
      return;
    }
    List<Module> mods = jaxrsVersions.get(selection).getModules();
    validLibList = new ArrayList<>(mods.size());
    for (int i = 0; i < mods.size(); i++) {
      Module module = mods.get(i);
      String meLibId = module.getMeLibraryId();
      if ((!hasJavaProject() || !JavaMetaUtils.isContainerOnClasspath(getJavaProject(), meLibId))
          && module.getId().startsWith("Jersey"))
      { //$NON-NLS-1$
        validLibList.add(module);
      }
    }
    // User libraries are added as String names while the entries above are Module objects, so
    // validLibList holds both kinds.
    String[] userLibNames = JavaCore.getUserLibraryNames();
    for (int i = 0; i < userLibNames.length; i++) {
      String userLibName = userLibNames[i];
      IPath path = JavaMetaUtils.getUserLibraryPath(userLibName);
      if (!hasJavaProject()
          || !JavaMetaUtils.isContainerOnClasspath(getJavaProject(), path.toString()))
      {
        validLibList.add(userLibName);
      }
    }
  }

  protected String getLibraryPrefPageID ()
  {
    return "com.privavik.eclipse.ws.jersylibraries"; //$NON-NLS-1$
  }

  /**
   * Rebuilds the versions and selects index 0, which is the 1.0 entry when false and the 1.4 entry
   * when true.
   */
  public void setJEE6Plus (boolean isJEE6Plus)
  {
    this.isJEE6Plus = isJEE6Plus;
    initJAXRSVersionsList();
    jaxrsVersion.setItems(jaxrsVersionsLabels);
    jaxrsVersion.selectItem(0);
  }
  
  public String getServletName ()
  {
    return servletNameDF.getText();
  }

  public String getURLPattern ()
  {
    return urlPatternDF.getText();
  }
  
  @Override
  public void dialogFieldChanged (DialogField theField)
  {
    super.dialogFieldChanged(theField);
    // The library list is rebuilt for the new version before the page is revalidated.
    if (theField == jaxrsVersion) {
      initLibraryList();
      doUpdateLibraryList();
    }
    if (servletNameDF == theField || urlPatternDF == theField || jaxrsVersion == theField) {
      updateStatus(validate());
    }
  }

  protected void updateProject (IWebProject wProject, IJavaProject jProject, IProgressMonitor monitor)
  {
    // Under any other host wizard only the servlet and nature steps run here.
    if (getWizard() instanceof JAXRSCapabilitiesWizard) {
      List<?> libList = getCheckedLibraries();
      if (!libList.isEmpty()) {
        XFireProjectUtil.installLibraryContainers(jProject, libList, monitor);
      }
    }
    WEBXMLFile webxml = new WEBXMLFile(wProject.getDeploymentDescriptorFile());
    webxml.addJerseyServlet(getServletName(), getURLPattern());
    // The descriptor is saved before it is released.
    webxml.save();
    webxml.release();
    try {
      J2EEProjectUtil.addNatures(new String[] { "com.privavik.eclipse.ws.restnature" }, jProject.getProject(), //$NON-NLS-1$
          monitor);
    } catch (CoreException ex) {
      // A failure to add the nature is logged rather than thrown, so the servlet entry already
      // saved remains.
      WSCore.getDefault().log(ex);
    }
  }
  
  private Module[] getJersey10Modules() {
    return ModuleManager.getModules(WSCore.getDefault(), WSCore.JERSEY_1_0_CATEGORY);
  }

  private Module[] getJersey14Modules() {
    return ModuleManager.getModules(WSCore.getDefault(), WSCore.JERSEY_1_4_CATEGORY);
  }
  
  protected void initJAXRSVersionsList() {
    jaxrsVersions = new ArrayList<JAXRSVersion> ();
    if (!isJEE6Plus) {
      jaxrsVersions.add(new JAXRSVersion(Arrays.asList(getJersey10Modules()), 
          Messages.JAXRSServletLibraryWizardPage_module_version_jersey_1_0));
    }
    jaxrsVersions.add(new JAXRSVersion(Arrays.asList(getJersey14Modules()), 
        Messages.JAXRSServletLibraryWizardPage_module_version_jersey_1_4));
    // The label array is rebuilt in the same order as the list, e.g. two labels with Jersey 1.0 at
    // index 0 when isJEE6Plus is false, one label when true.
    jaxrsVersionsLabels = new String[jaxrsVersions.size()];
    int i = 0;
    for (JAXRSVersion v : jaxrsVersions) {
      jaxrsVersionsLabels[i++] = v.getLabel();
    }
  }
  
  /**
   * Pairs the modules that make up one selectable version with the label shown for it in the
   * combo.
   */
  private class JAXRSVersion {
    public JAXRSVersion(List<Module> modules, String label) {
      this.modules = modules;
      this.label = label;
    }
    
    public String getLabel() {
      return label;
    }
    
    public List<Module> getModules() {
      return modules;
    }
    
    private List<Module> modules;
    private String label;
  }

}

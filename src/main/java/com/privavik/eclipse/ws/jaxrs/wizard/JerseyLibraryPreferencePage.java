/*
 * Edits the library settings of two Jersey module categories on one preference page, with one tab
 * per category. The constructor builds a ModuleSet per category with its own read-only combo, init
 * fills each combo with module names, and createContents gives each tab that combo above a stack
 * of library editors, one per module. A combo change finds the module at the combo index within
 * the selected tab and raises that module's editor to the top of the stack. On OK, every editor
 * stores its value, each distinct library id has its classpath container set on a placeholder
 * project in a progress-service run, and the module cache is flushed.
 */
package com.privavik.eclipse.ws.jaxrs.wizard;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.portability.TabFolderLayout;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.IDialogFieldListener;
import com.privavik.eclipse.core.ui.preference.MELibraryFieldEditor;
import com.privavik.eclipse.core.ui.wizard.dialogfield.MEComboDialogField;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.WSCore;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class JerseyLibraryPreferencePage
    extends PreferencePage
    implements IWorkbenchPreferencePage
{
    /**
     * Tabs are added in moduleSets order, so a tab's selection index is used directly as an index
     * into moduleSets by updateControls and getSelectedModule.
     */
    protected TabFolder folder;

    /**
     * Holds every editor of every set, keyed by module; performDefaults and performOk walk its
     * values and updateControls looks an editor up by module. A module equal to an earlier key
     * replaces that key's editor.
     */
    private HashMap<Module, MELibraryFieldEditor> libraryEditorMap = new HashMap<Module, MELibraryFieldEditor>();
    private List<ModuleSet> moduleSets;


    /**
     * The store is set before getModules runs because getModules reads getPreferenceStore and
     * hands that store to each set. Only the combo field objects are made here; their widgets come
     * later from doFillIntoGrid in createLibraryPage.
     */
    public JerseyLibraryPreferencePage() {
        setPreferenceStore(WSCore.getDefault().getPreferenceStore());
        moduleSets = getModules();
        Iterator<ModuleSet> iter = moduleSets.iterator();
        while(iter.hasNext()) {
            ModuleSet set = iter.next();
            MEComboDialogField comboDF = new MEComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
            comboDF.setLabelText(Messages.JerseyLibraryPreferencePage_label_library_modules); 
            set.comboDF = comboDF;
        }
    }

    private Module[] getJersey10Modules() {
        return ModuleManager.getModules(WSCore.getDefault(), WSCore.JERSEY_1_0_CATEGORY);
    }

    private Module[] getJersey14Modules() {
        return ModuleManager.getModules(WSCore.getDefault(), WSCore.JERSEY_1_4_CATEGORY);
    }

    /**
     * Returns the 1.0 set first and the 1.4 set second, which fixes the tab order. Both sets share
     * one classpath variable name and the page's store.
     */
    protected List<ModuleSet> getModules() {

        List<ModuleSet> setList = new ArrayList<ModuleSet>();
        IPreferenceStore store = getPreferenceStore();

        ModuleSet set = new ModuleSet(Messages.JerseyLibraryPreferencePage_label_project_jersey_1_0,WSCore.JERSEY_1_0_CATEGORY,getJersey10Modules(),"MYECLIPSE_JERSEY_HOME", store);
        setList.add(set);

        set = new ModuleSet(Messages.JerseyLibraryPreferencePage_label_project_jersey_1_4,WSCore.JERSEY_1_4_CATEGORY,getJersey14Modules(), "MYECLIPSE_JERSEY_HOME",store);
        setList.add(set);

        return setList;
    }

    /**
     * The outer composite has zero margins so the tab folder fills the page. Each set gets back
     * the stack composite and StackLayout that createLibraryPage made, for later use by
     * updateControls.
     */
    protected Control createContents(Composite parent){
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);

        folder = new TabFolder(composite, SWT.NONE);
        folder.setLayout(new TabFolderLayout());
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));

        Iterator<ModuleSet> iter = moduleSets.iterator();
        while(iter.hasNext()) {
            ModuleSet set = iter.next();
            // The array holds the stack composite at index 0 and its StackLayout at index 1,
            // matching the casts below.
            Object[] pageData = createLibraryPage(folder,set);
            set.composite = (Composite)pageData[0];
            set.layout = (StackLayout)pageData[1];
        }
        
        return composite;
    }

    /**
     * Builds one tab: a two-column row holding the combo's label and combo, then a StackLayout
     * area with one editor composite per module. The tab item carries the set's version string as
     * its data.
     */
    private Object[] createLibraryPage(TabFolder folder, ModuleSet set) {
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(set.title);
        item.setData(set.version);

        Composite tabComposite = new Composite(folder, SWT.NONE);
        tabComposite.setLayout(new GridLayout(2, false));
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        tabComposite.setLayoutData(gd);
        item.setControl(tabComposite);

        Composite modulesComposite = new Composite(tabComposite, SWT.NONE);
        GridData data = new GridData(SWT.FILL,GridData.CENTER,true,false);
        data.horizontalSpan = 2;
        modulesComposite.setLayoutData(data);
        GridLayout gdLayout = new GridLayout(2, false);
        gdLayout.marginWidth = 0;
        gdLayout.marginHeight = 0;
        modulesComposite.setLayout(gdLayout);

        // Two columns, so the combo's label and control sit side by side in modulesComposite.
        set.comboDF.doFillIntoGrid(modulesComposite, 2);

        Composite libraryPage = new Composite(tabComposite, SWT.NONE);
        StackLayout libraryPageLayout = new StackLayout();
        libraryPageLayout.marginHeight = 15;
        libraryPage.setLayout(libraryPageLayout);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        libraryPage.setLayoutData(gd);

        // Each module's editor sits in its own composite inside the stack, and only the
        // StackLayout's topControl is visible at any time.
        for (int i = 0; i < set.modules.length; i++) {
            Module module = set.modules[i];
            Composite libEditorComposite = new Composite(libraryPage, SWT.NONE);
            libEditorComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
            GridLayout libEditorLayout = new GridLayout(3, false);
            libEditorLayout.marginHeight = 20;
            libEditorComposite.setLayout(libEditorLayout);

            // The editor gets the module's library id, the set's classpath variable name, a
            // preference key derived from that same library id, and an empty string.
            MELibraryFieldEditor libEditor = new MELibraryFieldEditor(
                    module.getMeLibraryId(),
                    set.cpVarName,
                    MEClasspathContainerManager.containerId2ClasspathPreferenceKey(module.getMeLibraryId()),
                    "", //$NON-NLS-1$
                    libEditorComposite);
            libEditor.setPage(this);
            libEditor.setPreferenceStore(set.store);
            // Reads the current value from the set's store so the editor shows it before any
            // change.
            libEditor.load();
            libraryEditorMap.put(module, libEditor);
            // The first module's editor starts on top, matching init, which selects combo item 0.
            // With no modules, the stack has no top control.
            if (i == 0) {
                libraryPageLayout.topControl = libEditorComposite;
            }
        }

        // The listener is attached only after every editor of this set is in libraryEditorMap, so
        // a selection can find its editor.
        set.comboDF.setDialogFieldListener(new DialogFieldListener());
        
        return new Object[]{libraryPage,libraryPageLayout};
    }

    /**
     * Marks the page valid in every case, clears any error, and refreshes the Apply button state.
     */
    public void dialogChanged() {
        setValid(true);
        setErrorMessage(null);
        super.updateApplyButton();
    }

    /**
     * Asks each editor, across all tabs, to reload its default value.
     */
    protected void performDefaults() {
        Iterator<MELibraryFieldEditor> iterator = libraryEditorMap.values().iterator();
        while (iterator.hasNext()) {
            MELibraryFieldEditor libFieldEditor = iterator.next();
            libFieldEditor.loadDefault();
        }
    }

    /**
     * Runs the save work forked and cancelable under the workbench progress service. A
     * CoreException from that work is wrapped in an InvocationTargetException and shown with
     * ExceptionHandler. The method returns true in every case, so the page closes whether or not
     * the save succeeded.
     */
    public boolean performOk() {
        try {
            PlatformUI.getWorkbench().getProgressService().run(true, true,
                                                               new IRunnableWithProgress()
                    {
                        public void run(IProgressMonitor monitor)
                            throws InvocationTargetException {
                            IProgressMonitor taskMonitor = monitor;
                            try {
                                // Replaced with a NullProgressMonitor so the beginTask, worked and
                                // done calls further down still have a target.
                                if (taskMonitor == null) {
                                    taskMonitor = new NullProgressMonitor();
                                }
                                Iterator<MELibraryFieldEditor> iterator = libraryEditorMap.values().iterator();
                                while (iterator.hasNext()) {
                                    MELibraryFieldEditor libFieldEditor = iterator.next();
                                    // Values reach their preference stores before the containers
                                    // are set in updateLibraries.
                                    libFieldEditor.store();
                                }

                                updateLibraries(taskMonitor);
                                // flush the module cache
                                flushModules();
                            }
                            catch (CoreException e) {
                                throw new InvocationTargetException(e);
                            }
                            finally {
                                // Runs even when a CoreException is thrown, so the monitor is
                                // always finished.
                                taskMonitor.done();
                            }
                        }
                    });
        }
        catch(InterruptedException e) {}
        catch(InvocationTargetException e) {
            String title = Messages.UserLibraryPreferencePage_config_error_title ; 
            String message = Messages.UserLibraryPreferencePage_config_error_message ; 
            ExceptionHandler.handle(e, getShell(), title, message);
        }
        return true;
    }

    protected void flushModules() {
        ModuleManager.flushModules(WSCore.getDefault());
    }

    /**
     * Copies the library ids into a HashSet, so duplicates count once: ids a, b, a give a task of
     * 2 units. Each id becomes a container path that is set on the placeholder project with a
     * one-element container array whose only entry is null. A failure is added to the MultiStatus
     * and the loop goes on. After the loop, all collected failures are thrown together.
     */
    private void updateLibraries(IProgressMonitor monitor)
        throws CoreException {
       HashSet<String> libNames= new HashSet<String>(Arrays.asList(getMELibraryNames()));
        int len= libNames.size();

        monitor.beginTask(Messages.UserLibraryPreferencePage_operation, len); 
        MultiStatus multiStatus = new MultiStatus("org.eclipse.jdt.ui", 0, Messages.UserLibraryPreferencePage_operation_error, null); //$NON-NLS-1$
        IJavaProject jproject= ClasspathUtil.getPlaceholderProject();
        IJavaProject[] projectInit= new IJavaProject[] { jproject };

        IClasspathContainer[] containerInit= new IClasspathContainer[1];
        Iterator<String> iter = libNames.iterator();
        while(iter.hasNext()) {
            String name = iter.next();
            IPath path = new Path(name);
            try {
                JavaCore.setClasspathContainer(path, projectInit, containerInit, monitor);
            } catch(CoreException e) {
                multiStatus.add(e.getStatus());
            }
            monitor.worked(1);
        }
        
        // The MultiStatus stays OK unless a failed call added a status more severe than OK.
        if(!multiStatus.isOK()) {
            throw new CoreException(multiStatus);
        }        
    } 


    /**
     * Flattens the library ids of all sets in set order and keeps duplicates; updateLibraries
     * removes the duplicates itself.
     */
    public String[] getMELibraryNames() {
        ArrayList<String> moduleLibIds = new ArrayList<String>();
        Iterator<ModuleSet> iter = moduleSets.iterator();
        while(iter.hasNext()) {
            ModuleSet set = iter.next();
            for (int i = 0; i < set.modules.length; i++) {
                moduleLibIds.add(set.modules[i].getMeLibraryId());
            }
        }
        return moduleLibIds.toArray(new String[moduleLibIds.size()]);
    }

    /**
     * Combo items follow the order of the module array, so a combo index is also an index into
     * set.modules, which getSelectedModule relies on. Item 0 is selected to match the editor that
     * createLibraryPage puts on top.
     */
    public void init(IWorkbench workbench) {

        Iterator<ModuleSet> iter = moduleSets.iterator();
        while(iter.hasNext()) {
            ModuleSet set = iter.next();
            String[] moduleNames = new String[set.modules.length];
            for (int i = 0; i < set.modules.length; i++) {
                Module module = set.modules[i];
                moduleNames[i] = module.getName();
            }
            set.comboDF.setItems(moduleNames);
            set.comboDF.selectItem(0);
        }
    }


    protected void doModuleSelected() {
        Module module = getSelectedModule();
        updateControls(module);
    }

    private class DialogFieldListener
    implements IDialogFieldListener
    {
        /**
         * Only combo fields trigger a module switch.
         */
        public void dialogFieldChanged(DialogField theField) {
            if (theField instanceof MEComboDialogField) {
                doModuleSelected();
            }
        }
    }


    /**
     * A null module has no map entry, so the method returns early. For example, no selected tab
     * means getSelectedModule gives null, and nothing changes.
     */
    protected void updateControls(Module theModule) {
        MELibraryFieldEditor listEditor = libraryEditorMap.get(theModule);
        if (listEditor == null) {
            return;
        }
        // The method only gets this far with a module that getSelectedModule found, which needs a
        // selected tab, so the index here is not negative.
        int selectedTabItemIdx = folder.getSelectionIndex();
        ModuleSet set = moduleSets.get(selectedTabItemIdx);
        // The editor's parent composite is the per-module composite from createLibraryPage, and
        // calling layout makes the stack show it.
        set.layout.topControl =  listEditor.getParentComposite();
        set.composite.layout();
    }

    /**
     * Returns null when no tab is selected or the tab's combo has no selection. Otherwise, tab 1
     * with combo index 2 yields moduleSets.get(1).modules[2].
     */
    protected Module getSelectedModule() {
        Module result = null;

        int selectedTabItemIdx = folder.getSelectionIndex();
        if(selectedTabItemIdx < 0) {
            return null;
        }
        
        ModuleSet set = moduleSets.get(selectedTabItemIdx);
        int selectIdx = set.comboDF.getSelectionIndex();
        
        if (selectIdx > -1) {
            result = set.modules[selectIdx];
        }

        return result;
    }
    
    /**
     * Holds one category's data: the tab label, the version that becomes the tab item data, the
     * modules, the combo the page constructor assigns, and the stack composite and layout that
     * createContents assigns. It also keeps the classpath variable name and the store passed to
     * every editor.
     */
    protected class ModuleSet {
        String title;
        String version;
        Module [] modules;
        MEComboDialogField comboDF;
        Composite composite;
        StackLayout layout;
        String cpVarName;
        IPreferenceStore store;
        
        public ModuleSet(String title, String version, Module [] modules, String cpVarName, IPreferenceStore store) {
            this.title = title;
            this.version = version;
            this.modules = modules;
            this.cpVarName = cpVarName;
            this.store = store;
        }
    }

}

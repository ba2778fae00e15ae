/*
 * Checks that editing a Jersey module's jars on the Jersey library preference page changes the
 * classpath container of a project that already uses that module. It also checks that restoring
 * the defaults brings back the original jar list. The other test checks that the classpath
 * variable named by VARIABLE points at a lib/jersey folder holding the Jersey jars.
 * WSClasspathVariableInitializer must leave other variable names unset.
 */
package com.privavik.eclipse.ws.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.ui.preference.MELibraryFieldEditor;
import com.privavik.eclipse.ws.WSClasspathVariableInitializer;
import com.privavik.eclipse.ws.jaxrs.wizard.JerseyLibraryPreferencePage;
import com.privavik.eclipse.ws.xfire.XFireProjectUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * The Jersey library preferences and the Jersey home classpath variable.
 */
public class JerseyLibrariesTest extends TestSupport
{
    private static final String VARIABLE = "MYECLIPSE_JERSEY_HOME";

    private List<String> jars(IJavaProject project, Module module) throws Exception
    {
        // The container path is the module's library id, and each entry's last segment is a jar
        // name.
        IClasspathEntry[] entries = JavaCore.getClasspathContainer(new Path(module.getMeLibraryId()), project).getClasspathEntries();
        return Arrays.stream(entries).map(e -> e.getPath().lastSegment()).collect(Collectors.toList());
    }

    /** Opens the page, lets the change act on the module's editor, presses OK. */
    private void edit(Module module, Answer<Object[]> change) throws Exception
    {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.privavik.eclipse.ws.jersylibraries", null, null);
        // Not blocking lets open return, so the test can work on the page and then press OK
        // itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        JerseyLibraryPreferencePage page = (JerseyLibraryPreferencePage) dialog.getSelectedPage();
        // The page must show two tabs.
        assertEquals(2, ((TabFolder) get(page, "folder")).getItemCount());
        // The editor for the module is looked up in the page's map keyed by Module.
        MELibraryFieldEditor editor = ((Map<?, MELibraryFieldEditor>) get(page, "libraryEditorMap")).get(module);
        change.accept(new Object[] { page, editor });
        call(dialog, "okPressed");
    }

    @Test
    public void storesJarListAndRefreshesContainers() throws Exception
    {
        Module json = module("1.4", "JerseyJSON14");
        IJavaProject project = webProject("shop", false);
        // The container starts with the module's single default jar.
        XFireProjectUtil.installLibraryContainers(project, List.of(json), null);
        assertEquals(List.of("jersey-json-1.4.jar"), jars(project, json));

        IPath home = JavaCore.getClasspathVariable(VARIABLE);
        // The added jar is appended after the default one, and the project's container shows it
        // after OK without installing again.
        edit(json, pageAndEditor -> ((MELibraryFieldEditor) pageAndEditor[1]).addEntry(home.append("jersey-core-1.4.jar")));
        assertEquals(List.of("jersey-json-1.4.jar", "jersey-core-1.4.jar"), jars(project, json));

        // performDefaults followed by OK returns the container to the single default jar.
        edit(json, pageAndEditor -> call(pageAndEditor[0], "performDefaults"));
        assertEquals(List.of("jersey-json-1.4.jar"), jars(project, json));
    }

    @Test
    public void homeVariableIsLibJersey()
    {
        IPath home = JavaCore.getClasspathVariable(VARIABLE);
        assertTrue(home.toString().endsWith("lib/jersey"), home.toString());
        assertTrue(new File(home.toFile(), "jersey-core-1.0.jar").isFile());
        assertTrue(new File(home.toFile(), "jersey-server-1.4.jar").isFile());
        // Initializing a name other than VARIABLE must leave that variable unset.
        new WSClasspathVariableInitializer().initialize("OTHER_HOME");
        assertNull(JavaCore.getClasspathVariable("OTHER_HOME"));
    }
}

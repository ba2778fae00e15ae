/*
 * Loads each bundle's modules.properties once and caches the result per bundle symbolic name,
 * grouped by category, under a lock on the cache map. getModules and findModule read through that
 * cache. flushModules empties one bundle's slot and then refreshes project containers; their
 * initialize calls findModule and so reloads the file. Loading also writes each module's default
 * jar list into the bundle's default preference scope.
 */
package com.privavik.eclipse.core.librarymgmt;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.Bundle;

/**
 * Reads the library modules a plug-in lists in its modules.properties: for each module id, its
 * name, category and default jars. The default jars become the defaults of the module's
 * preference key.
 */
public class ModuleManager
{
    public static final String MODULES_FILE = "modules.properties"; //$NON-NLS-1$

    /**
     * Maps symbolic name to category to modules; every access synchronizes on this map.
     */
    private static final Map<String, Map<String, List<Module>>> cache = new HashMap<String, Map<String, List<Module>>>();

    public static Module[] getModules(Plugin plugin, String category)
    {
        List<Module> modules = getCategories(plugin.getBundle()).get(category);
        // An unknown category gives an empty array, never null.
        return modules == null ? new Module[0] : modules.toArray(new Module[modules.size()]);
    }

    /**
     * Drops the cached modules and refreshes the module containers of the workspace's projects,
     * so that later look-ups see the new library settings.
     */
    public static void flushModules(Plugin plugin)
    {
        // The entry is removed before the refresh so that the refresh's lookups reload the
        // properties file and re-register defaults.
        synchronized (cache) {
            cache.remove(plugin.getBundle().getSymbolicName());
        }
        MEClasspathContainerManager.refreshProjects();
    }

    static Module findModule(Bundle bundle, String meLibraryId)
    {
        for (List<Module> modules : getCategories(bundle).values()) {
            for (Module module : modules) {
                if (module.getMeLibraryId().equals(meLibraryId))
                    return module;
            }
        }
        return null;
    }

    private static Map<String, List<Module>> getCategories(Bundle bundle)
    {
        synchronized (cache) {
            Map<String, List<Module>> categories = cache.get(bundle.getSymbolicName());
            if (categories == null) {
                categories = load(bundle);
                cache.put(bundle.getSymbolicName(), categories);
            }
            return categories;
        }
    }

    private static Map<String, List<Module>> load(Bundle bundle)
    {
        Map<String, List<Module>> categories = new HashMap<String, List<Module>>();
        URL url = bundle.getEntry(MODULES_FILE);
        // A missing or unreadable file gives an empty map, which is cached like any other until
        // the next flush.
        if (url == null)
            return categories;
        Properties props = new Properties();
        try (InputStream in = url.openStream()) {
            props.load(in);
        } catch (IOException e) {
            return categories;
        }
        IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode(bundle.getSymbolicName());
        // Example: modules=a, b with a.name=A, a.jars=/x/a.jar and a.category=c yields module a,
        // named A, in category c. Its container path is CONTAINER_ID/<bundle>/a, and its default
        // preference library.com.privavik.eclipse.core.LIBRARY.<bundle>.a is set to /x/a.jar.
        // Module b, with no keys, is named b and has no jars.
        for (String id : props.getProperty("modules", "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
            id = id.trim();
            String libraryId = MEClasspathContainerManager.CONTAINER_ID + '/' + bundle.getSymbolicName() + '/' + id;
            Module module = new Module(id, props.getProperty(id + ".name", id), libraryId); //$NON-NLS-1$
            defaults.put(MEClasspathContainerManager.containerId2ClasspathPreferenceKey(libraryId),
                props.getProperty(id + ".jars", "")); //$NON-NLS-1$ //$NON-NLS-2$
            // A module without a category key is filed under a null key, which getModules reaches
            // only when given a null category.
            String category = props.getProperty(id + ".category"); //$NON-NLS-1$
            List<Module> modules = categories.get(category);
            if (modules == null) {
                modules = new ArrayList<Module>();
                categories.put(category, modules);
            }
            modules.add(module);
        }
        return categories;
    }
}

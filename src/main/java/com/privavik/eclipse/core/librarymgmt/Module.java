package com.privavik.eclipse.core.librarymgmt;

/**
 * A library module that a plug-in contributes: a classpath container whose jars are kept in the
 * plug-in's preferences.
 */
public class Module
{
    /**
     * The module id from modules.properties; it is the last segment of meLibraryId.
     */
    private final String id;

    private final String name;

    private final String meLibraryId;

    /**
     * Only ModuleManager creates modules, from a bundle's modules file.
     */
    Module(String id, String name, String meLibraryId)
    {
        this.id = id;
        this.name = name;
        this.meLibraryId = meLibraryId;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The path of the module's classpath container.
     */
    public String getMeLibraryId()
    {
        return meLibraryId;
    }
}

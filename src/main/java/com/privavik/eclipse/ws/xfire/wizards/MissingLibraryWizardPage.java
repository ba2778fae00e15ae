package com.privavik.eclipse.ws.xfire.wizards;

/**
 * The page a top-down framework starts from when libraries are missing. No framework here
 * generates top-down, so it has no members.
 */
public class MissingLibraryWizardPage
{
}

package com.privavik.eclipse.ws.xfire.wizards;

/**
 * The page of a top-down (WSDL first) web service. No framework here generates top-down, so it
 * has no members.
 */
public class NewWebServiceTopDownWizardPage
{
}

/*
 * Holds the localized UI strings for the REST tooling. When the class is first used, its static
 * initializer calls NLS.initializeMessages, which fills each public static String field with the
 * bundle text whose key equals the field's name. Callers read the fields directly, for example
 * Messages.AddRESTCapabilitiesActionDelegate_dialog_message_jee5_project, so there is no lookup
 * method. Fields are matched by name, so the order in which they are declared has no effect.
 */
package com.privavik.eclipse.ws;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS 
{
    /**
     * Base name of the properties bundle, resolved on the classpath as
     * com/privavik/eclipse/ws/messages.properties plus locale variants. It is kept out of NLS
     * scanning because it is a resource name, not displayable text.
     */
    private static final String BUNDLE_NAME = "com.privavik.eclipse.ws.messages"; //$NON-NLS-1$

    /**
     * Each field must stay public, static and non-final so that NLS can assign it by reflection.
     * If a field has no key in the bundle, NLS gives it a placeholder message instead of leaving
     * it null. Renaming a field therefore means renaming its key in messages.properties and in
     * every locale variant.
     */
    public static String JAXRSCapabilitiesWizard_title_add_rest_caps;

    /**
     * AddRESTCapabilitiesActionDelegate.basicRun passes this text, with the title field two lines
     * below, to the error dialog it shows when the web project is below the JEE5 level.
     */
    public static String AddRESTCapabilitiesActionDelegate_dialog_message_jee5_project;

    public static String AddRESTCapabilitiesActionDelegate_dialog_title_requires_jee5;

    public static String NewJAXRSBottomUpWizardPage_message_specified_class_exists;

    public static String NewJAXRSBottomUpWizardPage_status_unexposed_methods;

    public static String NewJAXRSBottomUpWizardPage_status_path_not_specified;

    public static String NewJAXRSBottomUpWizardPage_label_path;

    public static String JerseyLibraryPreferencePage_label_library_modules;

    /**
     * The Jersey labels here come in matching 1.0 and 1.4 pairs. The pairs are this field and
     * JerseyLibraryPreferencePage_label_project_jersey_1_4, and the two
     * JAXRSServletLibraryWizardPage_module_version fields.
     */
    public static String JerseyLibraryPreferencePage_label_project_jersey_1_0;

    public static String WADLNavigationBar_label_wadl_url;

    public static String NewJAXRSBottomUpWizardPage_status_class_no_subresource;

    /**
     * The JAXRSJob strings are job and task names. Like every field here, each needs its own key
     * even when the texts look alike.
     */
    public static String JAXRSJob_job_generating_rest_ws;

    public static String JAXRSJob_task_adding_rest_support;

    public static String JAXRSJob_task_adding_imports;

    public static String JAXRSJob_task_adding_rest_method;

    public static String JAXRSMethodWizardPage_description_new_jaxrs_resource;

    public static String JAXRSMethodWizardPage_status_parameters_values;

    public static String JAXRSMethodWizardPage_status_specify_param_types;

    public static String JAXRSMethodWizardPage_status_duplicate_parameter;

    public static String JAXRSMethodWizardPage_status_specify_parameter_type;

    public static String JAXRSMethodWizardPage_status_specify_parameter_name;

    public static String JAXRSMethodWizardPage_status_specify_method_name;

    public static String JAXRSMethodWizardPage_status_specify_return_type;

    public static String JAXRSMethodWizardPage_status_methods_entity_parameter;

    public static String JAXRSMethodWizardPage_label_text_method_name;

    public static String JAXRSMethodWizardPage_title_new_jaxrs_resource;

    public static String JAXRSMethodWizardPage_label_method_parameters;

    public static String JAXRSMethodWizardPage_label_add;

    public static String JAXRSMethodWizardPage_label_remove;

    public static String JAXRSMethodWizardPage_label_up;

    public static String JAXRSMethodWizardPage_label_down;

    public static String JAXRSMethodWizardPage_label_http_method;

    public static String JAXRSMethodWizardPage_label_method_signature_preview;

    public static String JAXRSMethodWizardPage_label_text_path;

    public static String JAXRSMethodWizardPage_label_text_return_type;

    public static String JAXRSMethodWizardPage_title_edit_jax_method;

    public static String JAXRSMethodWizardPage_text_description_edit_existing_jax;

    public static String JAXRSMethodWizard_title_jax_rs_resource;

    public static String NewWebServiceBottomUpWizardPage_title_select_class;

    public static String JAXRSFramework_status_info_rest_project;

    public static String JAXRSJob_task_add_rest_methods;

    public static String JAXRSJob_task_annotating_class;

    public static String JAXRSJob_task_generating_resource_class;

    public static String RESTExplorerBrowserEditor_text_rest_ws_explorer;

    public static String TestRESTWSActionDelegate_message_unsupported_platform;

    public static String TestRESTWSActionDelegate_title_unsupported_platform;

    public static String JAXRSServletLibraryWizardPage_title_project_servlet_config;

    public static String JAXRSServletLibraryWizardPage_description_add_jersey_libs;

    public static String JAXRSServletLibraryWizardPage_label_servlet_name;

    public static String JAXRSServletLibraryWizardPage_label_url_pattern;

    public static String JAXRSServletLibraryWizardPage_module_version_jersey_1_0;

    public static String UserLibraryPreferencePage_operation;

    public static String UserLibraryPreferencePage_operation_error;

    public static String UserLibraryPreferencePage_config_error_title;

    public static String UserLibraryPreferencePage_config_error_message;

    public static String TestRESTWSActionDelegate_dialog_message;

    public static String TestRESTWSActionDelegate_dialog_title;

    /**
     * Some names differ only slightly from others, such as NewJAXRSBottomUpWizard_title_jax_rest
     * and NewJAXRSBottomUpWizardPage_create_jax_rest. Each is bound to its own key, so the exact
     * spelling matters when editing the properties file.
     */
    public static String NewJAXRSBottomUpWizard_title_jax_rest;

    public static String JAXRSServletLibraryWizardPage_status_error_servlet_name;

    public static String JAXRSServletLibraryWizardPage_status_error_url_pattern;

    public static String JAXRSMethodWizardPage_status_resource_entity_params;

    public static String JAXRSServletLibraryWizardPage_label_JAX_RS_version;

    public static String JAXRSJob_task_parsing_java_class;

    public static String JAXRSServletLibraryWizardPage_module_version_jersey_1_4;

    public static String JerseyLibraryPreferencePage_label_project_jersey_1_4;

    public static String MIMETypeHelper_label_consumes;

    public static String MIMETypeHelper_label_produces;

    public static String NewJAXRSBottomUpWizardPage_radio_label_singleton;

    public static String NewJAXRSBottomUpWizardPage_radio_label_prerequest;

    public static String NewJAXRSBottomUpWizardPage_label_singleton;

    public static String NewJAXRSBottomUpWizardPage_title_edit;

    public static String NewJAXRSBottomUpWizardPage_message_select_service;

    public static String NewJAXRSBottomUpWizardPage_status_unspecified_path;

    public static String NewJAXRSBottomUpWizardPage_label_resource_methods;

    public static String NewJAXRSBottomUpWizardPage_label_add;

    public static String NewJAXRSBottomUpWizardPage_label_remove;

    public static String NewJAXRSBottomUpWizardPage_label_edit;

    public static String NewJAXRSBottomUpWizardPage_label_up;

    public static String NewJAXRSBottomUpWizardPage_label_down;

    public static String NewJAXRSBottomUpWizardPage_label_resource_class;

    public static String NewJAXRSBottomUpWizardPage_title_new_rest;

    public static String NewJAXRSBottomUpWizardPage_description_rest_enable_class;

    public static String NewJAXRSBottomUpWizardPage_title_enter_name;

    public static String NewJAXRSBottomUpWizardPage_message_class_not_exists;

    public static String NewJAXRSBottomUpWizardPage_label_project;

    public static String NewJAXRSBottomUpWizardPage_create_jax_rest;

    public static String NewJAXRSBottomUpWizardPage_title_specify_class_name;
    
    public static String NewJAXRSBottomUpWizard_dialog_title_web_methods;

    public static String NewJAXRSBottomUpWizard_dialog_message_class_methods;

    public static String NewJAXRSBottomUpWizard_dialog_toggle_dontshow_message;

    public static String NewJAXRSBottomUpWizard_dialog_link_rest_tutorial;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor stops instances from being created. All access goes through the
     * static fields, and the first such access triggers class initialization and with it the
     * bundle load.
     */
    private Messages() 
    {
    }
}

/*
 * Externalized text for the generic wizard: its title, the page title and description, and the
 * mandatory value error. NLS loads each text into its static field on class initialization.
 */
package com.calveria.commons.emf.ui.generic.messages;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized messages.
 * 
 */
@SuppressWarnings("javadoc")
public class GenericWizardsMessages extends NLS {
	private static final String BUNDLE_NAME = "com.calveria.commons.emf.ui.generic.messages.GenericWizardsMessages"; //$NON-NLS-1$
	public static String generic_wizard_title;
	public static String generic_wizardPage_desc;
	public static String generic_wizardPage_title;
	/**
	 * Each field name is also the key looked up in the bundle, so renaming a field means renaming
	 * its key.
	 */
	public static String error_mandatoryValue;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, GenericWizardsMessages.class);
	}

}

/*
 * Externalized dialog strings for list editing and number format settings. NLS fills these strings
 * from the named resource bundle when the class is initialized.
 */
package com.calveria.commons.emf.ui.generic.messages;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized messages.
 * 
 */
@SuppressWarnings("javadoc")
public class GenericFieldsMessages extends NLS {
	/**
	 * Must match the base name of the properties bundle, because each public static field below is
	 * filled from the key with the same name.
	 */
	private static final String BUNDLE_NAME = "com.calveria.commons.emf.ui.generic.messages.GenericFieldsMessages"; //$NON-NLS-1$
	public static String dlg_editList_title;
	public static String dlg_editList_message;
	public static String dlg_numberFormatSettings_title;
	public static String dlg_numberFormatSettings_message;
	public static String dlg_numberFormatSettings_labelCoeff;
	public static String dlg_numberFormatSettings_labelUnit;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, GenericFieldsMessages.class);
	}

}

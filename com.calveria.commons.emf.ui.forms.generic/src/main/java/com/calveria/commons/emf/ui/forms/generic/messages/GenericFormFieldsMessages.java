/*
 * Holds localized message texts as public static String fields that Eclipse NLS fills from the
 * named resource bundle when the class first loads.
 */
package com.calveria.commons.emf.ui.forms.generic.messages;

import org.eclipse.osgi.util.NLS;

public class GenericFormFieldsMessages extends NLS {
  private static final String BUNDLE_NAME = "com.calveria.commons.emf.ui.forms.generic.messages.GenericFormFieldsMessages"; //$NON-NLS-1$

  static {
    // NLS matches each static field to the bundle key of the same name, so renaming a field needs
    // the same change in the properties file.
    NLS.initializeMessages(BUNDLE_NAME, GenericFormFieldsMessages.class);
  }

  public static String problem_cannotFind_propertyBinding;
  public static String problem_cannotFind_controlForProperty;
  public static String problem_null_controlForMessages;
}

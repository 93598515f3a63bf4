/*
 * A form field that, on top of the generic field contract, can show form messages.
 */
package com.calveria.commons.emf.ui.forms.generic.fields;

import com.calveria.commons.emf.ui.generic.fields.IGenericField;

import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.eclipse.ui.forms.IMessageManager;

/**
 * 
 * contract for all tasks form fields
 * 
 */
public interface IGenericFormField extends IGenericField {

	/**
	 * Reports a form message for this field through the given message manager.
	 */
	void refreshMessage(IMessageManager mgr, IFormMessage message);

}

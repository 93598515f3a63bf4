package com.calveria.commons.emf.ui.forms.generic.fields;

import com.calveria.commons.emf.ui.generic.fields.IGenericButtonField;

import org.eclipse.swt.widgets.Button;

/**
 * 
 * contract for all tasks button form fields
 * 
 */
public interface IGenericButtonFormField extends IGenericButtonField, IGenericFormField {

	/**
	 * Gives access to the button control of a field that has one.
	 */
	public Button getButtonControl();
	
}

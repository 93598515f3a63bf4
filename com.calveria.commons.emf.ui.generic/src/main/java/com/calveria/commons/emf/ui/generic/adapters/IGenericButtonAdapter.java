package com.calveria.commons.emf.ui.generic.adapters;

import com.calveria.commons.emf.ui.generic.fields.AbstractGenericField;

import org.artop.ecl.platform.ui.fields.adapters.IButtonAdapter;

/**
 * A button adapter that needs a generic field supplied after construction, before its dialog is
 * created.
 */
public interface IGenericButtonAdapter extends IButtonAdapter {

	/**
	 * Sets the {@link AbstractGenericField} for further use.
	 */
	void setGenericField(AbstractGenericField field);

}

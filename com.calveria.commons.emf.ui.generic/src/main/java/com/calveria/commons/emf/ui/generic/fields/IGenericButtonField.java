package com.calveria.commons.emf.ui.generic.fields;

import org.eclipse.swt.widgets.Button;

/**
 * Interface for IPropertyDialogField.
 * FIXME - check if we can reuse an existing interface!!!.
 * 
 */
public interface IGenericButtonField extends IGenericField {

	/**
	 * Return the button control of this part, if appropriate.
	 * <p>
	 * May return <code>null</code>.
	 * </p>
	 * 
	 * @return the button control
	 */
	public Button getButtonControl();
}

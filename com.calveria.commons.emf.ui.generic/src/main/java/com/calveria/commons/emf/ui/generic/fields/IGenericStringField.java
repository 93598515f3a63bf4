package com.calveria.commons.emf.ui.generic.fields;

import org.eclipse.swt.widgets.Control;

/**
 * Interface for StringField.
 * 
 */
public interface IGenericStringField extends IGenericField {

	/**
	 * Return the text control of this part, if appropriate.
	 * <p>
	 * May return <code>null</code>.
	 * </p>
	 * 
	 * @return the text control
	 */
	public Control getTextControl();
}

package com.calveria.commons.emf.ui.generic.fields;

import org.eclipse.jface.viewers.ISelection;

/**
 * Interface for IPropertyDialogField which returns a selection.
 * 
 */
public interface IGenericSelectionField extends IGenericField {

	/**
	 * Gets the current selection for the field. Based on the current selection of the underlying viewer and the current
	 * input.
	 * 
	 * @return the current selection
	 */
	public ISelection getSelection();
}

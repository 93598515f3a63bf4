package com.calveria.commons.emf.ui.generic.fields;

import org.eclipse.swt.widgets.Control;

/**
 * Interface for Combos
 * FIXME - Why not comboViewer ?
 * 
 */
public interface IGenericComboField extends IGenericField {

	/**
	 * Return the combo control of this part, if appropriate.
	 * <p>
	 * May return <code>null</code>.
	 * </p>
	 * 
	 * @return the combo control
	 */
	public Control getComboControl();

	/**
	 * set the visible item count on the combo.
	 */
	public void setVisibleItemCount(int visibleItemCount);
}

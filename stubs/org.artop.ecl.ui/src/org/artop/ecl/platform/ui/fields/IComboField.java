/*
 * Stand-in for Artop ECL's IComboField, which is not served on Maven Central.
 */
package org.artop.ecl.platform.ui.fields;

import org.eclipse.swt.widgets.Combo;

public interface IComboField extends IField {

	Combo getComboControl();

	String[] getItems();

	int getSelectionIndex();

	/**
	 * Selects the item of that index, none for -1, and tells the listeners.
	 */
	void selectItem(int index);
}

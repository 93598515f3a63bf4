/*
 * Stand-in for Artop ECL's ICComboField, which is not served on Maven Central.
 */
package org.artop.ecl.platform.ui.fields;

import org.eclipse.swt.custom.CCombo;

public interface ICComboField extends IField {

	CCombo getCComboControl();

	void setItems(String[] items);

	String[] getItems();

	void setText(String text);

	int getSelectionIndex();

	/**
	 * Selects the item of that index, none for -1, and tells the listeners.
	 */
	void selectItem(int index);
}

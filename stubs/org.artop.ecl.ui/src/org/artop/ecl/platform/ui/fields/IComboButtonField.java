/*
 * Stand-in for Artop ECL's IComboButtonField, which is not served on Maven Central.
 */
package org.artop.ecl.platform.ui.fields;

import org.eclipse.swt.widgets.Button;

public interface IComboButtonField extends IComboField {

	void setItems(String[] items);

	void setText(String text);

	void setButtonLabel(String label);

	Button getButtonControl();
}

/*
 * Stand-in for Artop ECL's ICComboButtonField, which is not served on Maven Central.
 */
package org.artop.ecl.platform.ui.fields;

import org.eclipse.swt.widgets.Button;

public interface ICComboButtonField extends ICComboField {

	void setButtonLabel(String label);

	Button getButtonControl();
}

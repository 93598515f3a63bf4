/*
 * Stand-in for Artop ECL's IStringButtonField, which is not served on Maven Central.
 */
package org.artop.ecl.platform.ui.fields;

import org.eclipse.swt.widgets.Button;

public interface IStringButtonField extends IStringField {

	Button getButtonControl();
}

/*
 * Stand-in for Artop ECL's IButtonAdapter, which is not served on Maven Central:
 * what the button of a field does.
 */
package org.artop.ecl.platform.ui.fields.adapters;

import org.artop.ecl.platform.ui.fields.IField;

public interface IButtonAdapter {

	void buttonPressed(IField field);
}

/*
 * Stand-in for Artop ECL's IListAdapter, which is not served on Maven Central:
 * what a list field tells of its buttons, selection and double clicks.
 */
package org.artop.ecl.platform.ui.fields.adapters;

import org.artop.ecl.platform.ui.fields.ListField;

public interface IListAdapter {

	void customButtonPressed(ListField listField, int buttonIndex);

	void selectionChanged(ListField listField);

	void doubleClicked(ListField listField);
}

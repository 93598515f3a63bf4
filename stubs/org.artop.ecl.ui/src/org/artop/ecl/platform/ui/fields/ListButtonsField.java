/*
 * Stand-in for Artop ECL's ListButtonsField, which is not served on Maven Central:
 * the list field with the buttons of the given labels.
 */
package org.artop.ecl.platform.ui.fields;

import org.artop.ecl.platform.ui.fields.adapters.IListAdapter;
import org.eclipse.jface.viewers.ILabelProvider;

public class ListButtonsField extends ListField {

	public ListButtonsField(IListAdapter listAdapter, String[] buttonLabels, ILabelProvider labelProvider) {
		super(listAdapter, buttonLabels, labelProvider);
	}
}

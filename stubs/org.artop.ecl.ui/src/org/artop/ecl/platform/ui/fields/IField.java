/*
 * Stand-in for Artop ECL's IField, which is not served on Maven Central:
 * a labelled group of controls, laid out over the columns of a parent, that tells its listeners of
 * each change.
 */
package org.artop.ecl.platform.ui.fields;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IField {

	void addFieldListener(IFieldListener listener);

	void setLabelText(String text);

	void setToolTipText(String text);

	void setEnabled(boolean enabled);

	/**
	 * Creates the controls of the field over <code>numColumns</code> columns of the parent.
	 */
	void fillIntoGrid(Composite parent, int numColumns);

	Control getLabelControl();
}

/*
 * Stand-in for Artop ECL's IWidgetFactory, which is not served on Maven Central:
 * creates controls laid out over the columns of their parent.
 */
package org.artop.ecl.platform.ui.widgets;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public interface IWidgetFactory {

	Label createLabel(Composite parent, String text);

	/**
	 * Creates a label over <code>hspan</code> columns, at least <code>widthInChars</code> characters wide.
	 */
	Label createLabel(Composite parent, String text, int style, int hspan, boolean grab, int widthInChars);

	Text createText(Composite parent, boolean multiLine);

	Text createText(Composite parent, int hspan, boolean grab);

	Combo createCombo(Composite parent, int style, boolean grab, int hspan);
}

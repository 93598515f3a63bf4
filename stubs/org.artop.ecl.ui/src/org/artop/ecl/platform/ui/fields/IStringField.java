/*
 * Stand-in for Artop ECL's IStringField, which is not served on Maven Central.
 */
package org.artop.ecl.platform.ui.fields;

import org.eclipse.swt.widgets.Control;

public interface IStringField extends IField {

	void setText(String text);

	/**
	 * Sets the text without telling the listeners.
	 */
	void setTextWithoutUpdate(String text);

	void setEditable(boolean editable);

	Control getTextControl();
}

/*
 * Stand-in for Artop ECL's StringField, which is not served on Maven Central:
 * a label and a text; each change of the text is told to the listeners.
 */
package org.artop.ecl.platform.ui.fields;

import org.artop.ecl.platform.ui.internal.util.LayoutUtil;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class StringField extends BasicField implements IStringField {

	protected final IWidgetFactory widgetFactory;

	private final boolean multiLine;

	private String text = ""; //$NON-NLS-1$

	private boolean editable = true;

	private boolean updating = true;

	protected Text textControl;

	public StringField(IWidgetFactory widgetFactory, boolean multiLine) {
		this.widgetFactory = widgetFactory;
		this.multiLine = multiLine;
	}

	@Override
	protected void createControls(Composite parent, int span) {
		textControl = widgetFactory.createText(parent, multiLine);
		LayoutUtil.setLayoutData(textControl, span, true);
		textControl.setText(text);
		textControl.setEditable(editable);
		textControl.addModifyListener(e -> {
			text = textControl.getText();
			if (updating) {
				fieldChanged();
			}
		});
	}

	@Override
	protected Control[] getControls() {
		return new Control[] { textControl };
	}

	public void setText(String text) {
		this.text = text;
		if (textControl != null && !textControl.isDisposed()) {
			textControl.setText(text);
		} else if (updating) {
			fieldChanged();
		}
	}

	public void setTextWithoutUpdate(String text) {
		updating = false;
		try {
			setText(text);
		} finally {
			updating = true;
		}
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		if (textControl != null && !textControl.isDisposed()) {
			textControl.setEditable(editable);
		}
	}

	public Control getTextControl() {
		return textControl;
	}
}

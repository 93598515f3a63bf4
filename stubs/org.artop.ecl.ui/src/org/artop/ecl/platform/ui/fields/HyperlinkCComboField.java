/*
 * Stand-in for Artop ECL's HyperlinkCComboField, which is not served on Maven Central: a CCombo field whose label
 * is a hyperlink, which calls its hyperlink adapter.
 */
package org.artop.ecl.platform.ui.fields;

import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class HyperlinkCComboField extends CComboField {

	private final HyperlinkAdapter hyperlinkAdapter;

	private Hyperlink hyperlink;

	public HyperlinkCComboField(int style, IWidgetFactory widgetFactory, HyperlinkAdapter hyperlinkAdapter) {
		super(widgetFactory, style);
		this.hyperlinkAdapter = hyperlinkAdapter;
	}

	@Override
	public void fillIntoGrid(Composite parent, int numColumns) {
		hyperlink = HyperlinkLabel.create(parent, labelText, hyperlinkAdapter);
		createControls(parent, numColumns - 1);
		updateControls();
	}

	@Override
	public void setLabelText(String text) {
		super.setLabelText(text);
		HyperlinkLabel.setText(hyperlink, text);
	}

	@Override
	public Control getLabelControl() {
		return hyperlink;
	}
}

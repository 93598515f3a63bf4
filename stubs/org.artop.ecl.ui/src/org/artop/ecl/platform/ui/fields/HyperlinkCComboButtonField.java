/*
 * Stand-in for Artop ECL's HyperlinkCComboButtonField, which is not served on Maven Central: a CCombo field with a button whose label
 * is a hyperlink, which calls its hyperlink adapter.
 */
package org.artop.ecl.platform.ui.fields;

import org.artop.ecl.platform.ui.fields.adapters.IButtonAdapter;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class HyperlinkCComboButtonField extends CComboButtonField {

	private final HyperlinkAdapter hyperlinkAdapter;

	private Hyperlink hyperlink;

	public HyperlinkCComboButtonField(int style, IWidgetFactory widgetFactory, HyperlinkAdapter hyperlinkAdapter, IButtonAdapter buttonAdapter) {
		super(widgetFactory, style, buttonAdapter);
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

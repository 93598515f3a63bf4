/*
 * Stand-in for Artop ECL's CComboField, which is not served on Maven Central: a label and a CCombo;
 * each selection, by the user or through the field, is told to the listeners.
 */
package org.artop.ecl.platform.ui.fields;

import java.util.Arrays;

import org.artop.ecl.platform.ui.internal.util.LayoutUtil;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CComboField extends BasicField implements ICComboField {

	protected final IWidgetFactory widgetFactory;

	private final int style;

	private String[] items = new String[0];

	private String text = ""; //$NON-NLS-1$

	protected CCombo combo;

	public CComboField(IWidgetFactory widgetFactory, int style) {
		this.widgetFactory = widgetFactory;
		this.style = style;
	}

	@Override
	protected void createControls(Composite parent, int span) {
		combo = new CCombo(parent, style | SWT.BORDER);
		LayoutUtil.setLayoutData(combo, span, true);
		combo.setItems(items);
		combo.setText(text);
		combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			text = combo.getText();
			fieldChanged();
		}));
	}

	@Override
	protected Control[] getControls() {
		return new Control[] { combo };
	}

	public CCombo getCComboControl() {
		return combo;
	}

	/**
	 * Replaces the items, which clears the selection, and tells the listeners.
	 */
	public void setItems(String[] items) {
		this.items = items.clone();
		text = ""; //$NON-NLS-1$
		if (combo != null && !combo.isDisposed()) {
			combo.setItems(items);
		}
		fieldChanged();
	}

	public String[] getItems() {
		return items.clone();
	}

	public int getSelectionIndex() {
		return combo != null && !combo.isDisposed() ? combo.getSelectionIndex() : Arrays.asList(items).indexOf(text);
	}

	public void selectItem(int index) {
		setText(index >= 0 && index < items.length ? items[index] : ""); //$NON-NLS-1$
	}

	/**
	 * Shows the text, selecting the item of that text if there is one, and tells the listeners.
	 */
	public void setText(String text) {
		this.text = text;
		if (combo != null && !combo.isDisposed()) {
			int index = Arrays.asList(items).indexOf(text);
			if (index != -1) {
				combo.select(index);
			} else {
				combo.deselectAll();
				combo.setText(text);
			}
		}
		fieldChanged();
	}
}

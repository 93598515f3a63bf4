/*
 * Stand-in for Artop ECL's ComboField, which is not served on Maven Central: a label and a combo;
 * each selection, by the user or through the field, is told to the listeners.
 */
package org.artop.ecl.platform.ui.fields;

import java.util.Arrays;

import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ComboField extends BasicField implements IComboField {

	protected final IWidgetFactory widgetFactory;

	private final int style;

	private String[] items = new String[0];

	private int selectionIndex = -1;

	private String text = ""; //$NON-NLS-1$

	protected Combo combo;

	public ComboField(IWidgetFactory widgetFactory) {
		this(widgetFactory, SWT.READ_ONLY);
	}

	protected ComboField(IWidgetFactory widgetFactory, int style) {
		this.widgetFactory = widgetFactory;
		this.style = style;
	}

	@Override
	protected void createControls(Composite parent, int span) {
		combo = widgetFactory.createCombo(parent, style, true, span);
		combo.setItems(items);
		if (selectionIndex != -1) {
			combo.select(selectionIndex);
		} else {
			combo.setText(text);
		}
		combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			selectionIndex = combo.getSelectionIndex();
			text = combo.getText();
			fieldChanged();
		}));
	}

	@Override
	protected Control[] getControls() {
		return new Control[] { combo };
	}

	public Combo getComboControl() {
		return combo;
	}

	public void setItems(String[] items) {
		setItems(items, false);
	}

	/**
	 * Replaces the items, which clears the selection; tells the listeners unless <code>withoutUpdate</code>.
	 */
	public void setItems(String[] items, boolean withoutUpdate) {
		this.items = items.clone();
		selectionIndex = -1;
		if (combo != null && !combo.isDisposed()) {
			combo.setItems(items);
		}
		if (!withoutUpdate) {
			fieldChanged();
		}
	}

	public String[] getItems() {
		return items.clone();
	}

	public int getSelectionIndex() {
		return combo != null && !combo.isDisposed() ? combo.getSelectionIndex() : selectionIndex;
	}

	public void selectItem(int index) {
		selectItem(index, false);
	}

	public void selectItem(int index, boolean withoutUpdate) {
		selectionIndex = index >= 0 && index < items.length ? index : -1;
		text = selectionIndex != -1 ? items[selectionIndex] : ""; //$NON-NLS-1$
		if (combo != null && !combo.isDisposed()) {
			if (selectionIndex != -1) {
				combo.select(selectionIndex);
			} else {
				combo.deselectAll();
			}
		}
		if (!withoutUpdate) {
			fieldChanged();
		}
	}

	public void setText(String text) {
		setText(text, true);
	}

	public void setTextWithoutUpdate(String text) {
		setText(text, false);
	}

	private void setText(String text, boolean update) {
		this.text = text;
		selectionIndex = Arrays.asList(items).indexOf(text);
		if (combo != null && !combo.isDisposed()) {
			combo.setText(text);
		}
		if (update) {
			fieldChanged();
		}
	}
}

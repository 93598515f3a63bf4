/*
 * Stand-in for Artop ECL's SelectionButtonField, which is not served on Maven Central:
 * a check (or radio) button labelled with the field's label; each click is told to the listeners.
 */
package org.artop.ecl.platform.ui.fields;

import org.artop.ecl.platform.ui.internal.util.LayoutUtil;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SelectionButtonField extends BasicField {

	private final int style;

	private boolean selected;

	protected Button button;

	public SelectionButtonField(int style) {
		this.style = style;
	}

	@Override
	public void fillIntoGrid(Composite parent, int numColumns) {
		createControls(parent, numColumns);
		setLabelText(labelText);
		updateControls();
	}

	@Override
	protected void createControls(Composite parent, int span) {
		button = new Button(parent, style);
		LayoutUtil.setLayoutData(button, span, false);
		button.setSelection(selected);
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			selected = button.getSelection();
			fieldChanged();
		}));
	}

	@Override
	protected Control[] getControls() {
		return new Control[] { button };
	}

	@Override
	public void setLabelText(String text) {
		super.setLabelText(text);
		if (button != null && !button.isDisposed()) {
			button.setText(text);
		}
	}

	@Override
	public Control getLabelControl() {
		return button;
	}

	public Button getButtonControl() {
		return button;
	}

	/**
	 * Returns the button, created in the given parent where it does not exist yet.
	 */
	public Button getSelectionButton(Composite parent) {
		if (button == null && parent != null) {
			createControls(parent, 1);
		}
		return button;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Checks or unchecks the button without telling the listeners.
	 */
	public void setSelectionWithoutEvent(boolean selected) {
		this.selected = selected;
		if (button != null && !button.isDisposed()) {
			button.setSelection(selected);
		}
	}
}

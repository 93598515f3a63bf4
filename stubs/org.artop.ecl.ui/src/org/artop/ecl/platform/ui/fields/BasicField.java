/*
 * Stand-in for Artop ECL's BasicField, which is not served on Maven Central: the base of the fields,
 * a label in the first column and the field's controls over the other ones; keeps the label text,
 * tool tip and enablement set before the controls exist.
 */
package org.artop.ecl.platform.ui.fields;

import java.util.ArrayList;
import java.util.List;

import org.artop.ecl.platform.ui.internal.util.LayoutUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class BasicField implements IField {

	private final List<IFieldListener> listeners = new ArrayList<IFieldListener>();

	protected String labelText = ""; //$NON-NLS-1$

	private String toolTipText;

	private boolean enabled = true;

	protected Label label;

	/**
	 * Fills one column of the parent with nothing.
	 */
	public static Control createEmptySpace(Composite parent) {
		Label space = new Label(parent, SWT.NONE);
		LayoutUtil.setLayoutData(space, 1, false);
		return space;
	}

	public void addFieldListener(IFieldListener listener) {
		listeners.add(listener);
	}

	protected void fieldChanged() {
		for (IFieldListener listener : new ArrayList<IFieldListener>(listeners)) {
			listener.dialogFieldChanged(this);
		}
	}

	public void setLabelText(String text) {
		labelText = text;
		if (label != null && !label.isDisposed()) {
			label.setText(text);
		}
	}

	public void setToolTipText(String text) {
		toolTipText = text;
		updateControls();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateControls();
	}

	public Control getLabelControl() {
		return label;
	}

	public void fillIntoGrid(Composite parent, int numColumns) {
		label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		LayoutUtil.setLayoutData(label, 1, false);
		createControls(parent, numColumns - 1);
		updateControls();
	}

	/**
	 * Creates the controls after the label over <code>span</code> columns.
	 */
	protected abstract void createControls(Composite parent, int span);

	/**
	 * Returns the controls that follow the field's enablement and tool tip.
	 */
	protected abstract Control[] getControls();

	protected void updateControls() {
		for (Control control : getControls()) {
			if (control != null && !control.isDisposed()) {
				control.setEnabled(enabled);
				control.setToolTipText(toolTipText);
			}
		}
	}
}

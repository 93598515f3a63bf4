/*
 * Stand-in for Artop ECL's ComboButtonField, which is not served on Maven Central:
 * a combo field with a push button that calls its button adapter.
 */
package org.artop.ecl.platform.ui.fields;

import org.artop.ecl.platform.ui.fields.adapters.IButtonAdapter;
import org.artop.ecl.platform.ui.internal.util.LayoutUtil;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ComboButtonField extends ComboField implements IComboButtonField {

	private final IButtonAdapter buttonAdapter;

	private String buttonLabel = "..."; //$NON-NLS-1$

	protected Button button;

	public ComboButtonField(IWidgetFactory widgetFactory, int style, IButtonAdapter buttonAdapter) {
		super(widgetFactory, style);
		this.buttonAdapter = buttonAdapter;
	}

	@Override
	protected void createControls(Composite parent, int span) {
		super.createControls(parent, span - 1);
		button = new Button(parent, SWT.PUSH);
		button.setText(buttonLabel);
		LayoutUtil.setLayoutData(button, 1, false);
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> buttonAdapter.buttonPressed(this)));
	}

	@Override
	protected Control[] getControls() {
		return new Control[] { combo, button };
	}

	public void setButtonLabel(String label) {
		buttonLabel = label;
		if (button != null && !button.isDisposed()) {
			button.setText(label);
		}
	}

	public Button getButtonControl() {
		return button;
	}
}

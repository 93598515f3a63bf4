/*
 * Stand-in for Artop ECL's StringButtonField, which is not served on Maven Central:
 * a string field with a push button that calls its button adapter.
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

public class StringButtonField extends StringField implements IStringButtonField {

	private final IButtonAdapter buttonAdapter;

	protected Button button;

	public StringButtonField(IButtonAdapter buttonAdapter, IWidgetFactory widgetFactory) {
		super(widgetFactory, false);
		this.buttonAdapter = buttonAdapter;
	}

	@Override
	protected void createControls(Composite parent, int span) {
		super.createControls(parent, span - 1);
		button = new Button(parent, SWT.PUSH);
		button.setText("..."); //$NON-NLS-1$
		LayoutUtil.setLayoutData(button, 1, false);
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> buttonAdapter.buttonPressed(this)));
	}

	@Override
	protected Control[] getControls() {
		return new Control[] { textControl, button };
	}

	public Button getButtonControl() {
		return button;
	}
}

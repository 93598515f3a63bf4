/*
 * Edits two strings, a coefficient and a unit, each in a label and text pair. The values given to
 * the constructor fill the texts, and okPressed copies the texts back. The getters therefore
 * return the edited values after OK and the initial ones after cancel.
 */
package com.calveria.commons.emf.ui.generic.dialogs;

import com.calveria.commons.emf.ui.generic.messages.GenericFieldsMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog of a number field that sets the coefficient applied on its value and its unit.
 */
public class NumberFormatSettingsDialog extends GenericDialog {

	private String fCoefficient;

	private String fUnit;

	/**
	 * Null until createContent runs; the widget is disposed once the dialog closes.
	 */
	private Text fCoefficientText;

	private Text fUnitText;

	public NumberFormatSettingsDialog(Shell parentShell, String coefficient, String unit) {
		super(parentShell, GenericFieldsMessages.dlg_numberFormatSettings_title, GenericFieldsMessages.dlg_numberFormatSettings_message);
		fCoefficient = coefficient;
		fUnit = unit;
	}

	@Override
	protected void createContent(Composite composite) {
		composite.setLayout(new GridLayout(2, false));
		fCoefficientText = createText(composite, GenericFieldsMessages.dlg_numberFormatSettings_labelCoeff, fCoefficient);
		fUnitText = createText(composite, GenericFieldsMessages.dlg_numberFormatSettings_labelUnit, fUnit);
	}

	private Text createText(Composite composite, String label, String value) {
		new Label(composite, SWT.NONE).setText(label);
		Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The value must not be null, as SWT's Text.setText rejects null.
		text.setText(value);
		return text;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed, which closes the dialog and disposes the texts.
		fCoefficient = fCoefficientText.getText();
		fUnit = fUnitText.getText();
		super.okPressed();
	}

	public String getCoefficient() {
		return fCoefficient;
	}

	public String getUnit() {
		return fUnit;
	}
}

/*
 * Stand-in for Artop ECL's AbstractButtonAdapter, which is not served on Maven Central:
 * the button opens a dialog and, where it closes with OK, applies its result to the field.
 */
package org.artop.ecl.platform.ui.fields.adapters;

import org.artop.ecl.platform.ui.fields.IField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;

public abstract class AbstractButtonAdapter implements IButtonAdapter {

	protected abstract Dialog doCreateDialog();

	protected abstract void performOk(IField field, Dialog dialog);

	public void buttonPressed(IField field) {
		Dialog dialog = doCreateDialog();
		if (dialog != null && dialog.open() == Window.OK) {
			performOk(field, dialog);
		}
	}
}

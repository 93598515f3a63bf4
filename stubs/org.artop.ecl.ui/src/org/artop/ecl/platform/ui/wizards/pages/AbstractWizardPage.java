/*
 * Stand-in for Artop ECL's AbstractWizardPage, which is not served on Maven Central: a wizard page
 * built by its doCreateControl hook, complete where doIsPageComplete says so, validated by
 * doValidateRules, whose status it shows in its message area.
 */
package org.artop.ecl.platform.ui.wizards.pages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractWizardPage extends WizardPage {

	protected AbstractWizardPage(String pageName) {
		super(pageName);
	}

	protected abstract void doCreateControl(Composite parent);

	protected abstract String doGetTitle();

	protected abstract String doGetDescription();

	protected abstract boolean doIsPageComplete();

	protected abstract IStatus doValidateRules();

	public void createControl(Composite parent) {
		doCreateControl(parent);
	}

	@Override
	public boolean isPageComplete() {
		return doIsPageComplete();
	}

	protected IStatus validateRules() {
		return doValidateRules();
	}

	/**
	 * Shows the message of the status as error, warning or information; an OK status clears them.
	 */
	protected void updateStatus(IStatus status) {
		String message = status.getMessage() == null || status.getMessage().isEmpty() ? null : status.getMessage();
		setErrorMessage(status.getSeverity() == IStatus.ERROR ? message : null);
		switch (status.getSeverity()) {
		case IStatus.WARNING:
			setMessage(message, IMessageProvider.WARNING);
			break;
		case IStatus.INFO:
			setMessage(message, IMessageProvider.INFORMATION);
			break;
		default:
			setMessage(null);
			break;
		}
	}

	/**
	 * Returns the width of the fields of the page: 40 characters of the dialog font.
	 */
	protected int getMaxFieldWidth() {
		return convertWidthInCharsToPixels(40);
	}

	protected void createSeparator(Composite parent, int nColumns) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, nColumns, 1));
	}
}

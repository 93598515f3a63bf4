package com.calveria.commons.emf.ui.generic.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the dialogs of the generic fields: a resizable dialog showing its title and message above
 * the content that the subclass creates.
 */
public abstract class GenericDialog extends TitleAreaDialog {

	private final String fTitle;

	private final String fMessage;

	protected GenericDialog(Shell parentShell, String title, String message) {
		super(parentShell);
		// Adding SWT.RESIZE here, before the shell exists, lets every subclass dialog be resized
		// by the user.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fTitle = title;
		fMessage = message;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(fTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The title is shown both in the title area and, through configureShell, in the shell's
		// title bar.
		setTitle(fTitle);
		setMessage(fMessage);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The subclass gets its own composite, which fills the dialog area, and must set that
		// composite's layout itself.
		createContent(composite);
		return area;
	}

	/**
	 * Creates the content of the dialog in the composite, whose layout it sets.
	 */
	protected abstract void createContent(Composite composite);
}

package com.calveria.commons.emf.ui.generic.util;

import org.artop.ecl.emf.util.WorkspaceTransactionUtil;
import org.artop.ecl.platform.ui.util.ExtendedPlatformUI;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Opens wizards that edit a model.
 */
public final class WizardUiUtil {

	private WizardUiUtil() {
	}

	/**
	 * Opens the wizard in a dialog as one write of the editing domain, so that the changes it makes are
	 * one undoable operation. Where the dialog is cancelled, its changes are rolled back and an
	 * {@link OperationCanceledException} is thrown.
	 */
	public static void openWizardDialog(final IWizard wizard, TransactionalEditingDomain editingDomain) throws ExecutionException {
		Runnable runnable = new Runnable() {
			public void run() {
				// The dialog opens inside the write transaction, so every edit the wizard makes
				// while it is open belongs to that one operation.
				WizardDialog dialog = new WizardDialog(ExtendedPlatformUI.getDisplay().getActiveShell(), wizard);
				if (dialog.open() != Window.OK) {
					// Any result other than OK counts as a cancel, including closing the dialog.
					throw new OperationCanceledException();
				}
			}
		};
		WorkspaceTransactionUtil.executeInWriteTransaction(editingDomain, runnable, "New Object"); //$NON-NLS-1$
	}
}

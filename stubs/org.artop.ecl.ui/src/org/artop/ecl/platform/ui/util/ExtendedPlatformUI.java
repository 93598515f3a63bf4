/*
 * Stand-in for Artop ECL's ExtendedPlatformUI, which is not served on Maven Central:
 * the display of the workbench and the confirm dialogs this project opens.
 */
package org.artop.ecl.platform.ui.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ExtendedPlatformUI {

	public static Display getDisplay() {
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
	}

	/**
	 * Asks whether the current selection is to be reset; <code>true</code> where the user confirms.
	 */
	public static boolean openConfirmResetSelectionDialog() {
		return MessageDialog.openConfirm(getDisplay().getActiveShell(), "Confirm Reset", //$NON-NLS-1$
				"Do you want to reset the current selection?"); //$NON-NLS-1$
	}

	/**
	 * Asks whether the named object is to be deleted; <code>true</code> where the user confirms.
	 */
	public static boolean openConfirmDeleteDialog(String objectName) {
		return MessageDialog.openConfirm(getDisplay().getActiveShell(), "Confirm Delete", //$NON-NLS-1$
				NLS.bind("Do you really want to delete ''{0}''?", objectName)); //$NON-NLS-1$
	}
}

/*
 * Stand-in for Artop ECL's internal LayoutUtil, which is not served on Maven Central: sizes the
 * grid data of a control; for the other stand-ins of this bundle, gives a control the layout data
 * that its parent's layout (a GridLayout or a forms TableWrapLayout) takes.
 */
package org.artop.ecl.platform.ui.internal.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class LayoutUtil {

	public static void setWidthHint(Control control, int widthHint) {
		if (control.getLayoutData() instanceof GridData) {
			((GridData) control.getLayoutData()).widthHint = widthHint;
		}
	}

	public static void setHorizontalGrabbing(Control control) {
		if (control.getLayoutData() instanceof GridData) {
			GridData data = (GridData) control.getLayoutData();
			data.horizontalAlignment = SWT.FILL;
			data.grabExcessHorizontalSpace = true;
		}
	}

	/**
	 * Lays the control over <code>span</code> columns of its parent, filling them where it grabs.
	 */
	public static void setLayoutData(Control control, int span, boolean grab) {
		Layout layout = control.getParent().getLayout();
		if (layout instanceof TableWrapLayout) {
			TableWrapData data = new TableWrapData(grab ? TableWrapData.FILL_GRAB : TableWrapData.LEFT, TableWrapData.MIDDLE);
			data.colspan = Math.max(1, span);
			control.setLayoutData(data);
		} else if (layout instanceof GridLayout) {
			control.setLayoutData(new GridData(grab ? SWT.FILL : SWT.BEGINNING, SWT.CENTER, grab, false, Math.max(1, span), 1));
		}
	}
}

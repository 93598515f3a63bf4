/*
 * Part of the stand-ins for Artop ECL's Hyperlink*Field classes, which are not served on Maven Central:
 * the hyperlink that takes the place of the label of a field, in the column before its controls.
 */
package org.artop.ecl.platform.ui.fields;

import org.artop.ecl.platform.ui.internal.util.LayoutUtil;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.widgets.Hyperlink;

final class HyperlinkLabel {

	private HyperlinkLabel() {
	}

	static Hyperlink create(Composite parent, String text, HyperlinkAdapter hyperlinkAdapter) {
		Hyperlink hyperlink = new Hyperlink(parent, SWT.NONE);
		hyperlink.setText(text);
		hyperlink.setUnderlined(true);
		hyperlink.setForeground(JFaceResources.getColorRegistry().get(JFacePreferences.HYPERLINK_COLOR));
		hyperlink.setBackground(parent.getBackground());
		hyperlink.addHyperlinkListener(hyperlinkAdapter);
		LayoutUtil.setLayoutData(hyperlink, 1, false);
		return hyperlink;
	}

	static void setText(Hyperlink hyperlink, String text) {
		if (hyperlink != null && !hyperlink.isDisposed()) {
			hyperlink.setText(text);
		}
	}
}

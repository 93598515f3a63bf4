/*
 * Stand-in for Artop ECL's WidgetFactory, which is not served on Maven Central:
 * plain SWT controls with the layout data of their parent's layout.
 */
package org.artop.ecl.platform.ui.widgets;

import org.artop.ecl.platform.ui.internal.util.LayoutUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WidgetFactory implements IWidgetFactory {

	public Label createLabel(Composite parent, String text) {
		return createLabel(parent, text, SWT.NONE, 1, false, 0);
	}

	public Label createLabel(Composite parent, String text, int style, int hspan, boolean grab, int widthInChars) {
		Label label = new Label(parent, style);
		label.setText(text);
		LayoutUtil.setLayoutData(label, hspan, grab);
		if (widthInChars > 0) {
			GC gc = new GC(label);
			LayoutUtil.setWidthHint(label, (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth() * widthInChars));
			gc.dispose();
		}
		return label;
	}

	public Text createText(Composite parent, boolean multiLine) {
		Text text = new Text(parent, SWT.BORDER | (multiLine ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.SINGLE));
		LayoutUtil.setLayoutData(text, 1, true);
		return text;
	}

	public Text createText(Composite parent, int hspan, boolean grab) {
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		LayoutUtil.setLayoutData(text, hspan, grab);
		return text;
	}

	public Combo createCombo(Composite parent, int style, boolean grab, int hspan) {
		Combo combo = new Combo(parent, style);
		LayoutUtil.setLayoutData(combo, hspan, grab);
		return combo;
	}
}

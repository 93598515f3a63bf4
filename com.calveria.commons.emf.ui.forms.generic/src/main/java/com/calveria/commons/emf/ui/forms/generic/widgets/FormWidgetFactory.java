/*
 * Builds the controls of the form fields: each create method lets the inherited widget factory
 * make the control, then adapts it to the form through the toolkit kept from construction, so that
 * it takes the form's colors and borders. Texts and combos are adapted with focus tracking, and
 * labels and form texts without it. Form texts are made here directly and share the toolkit's
 * hyperlink settings.
 */
package com.calveria.commons.emf.ui.forms.generic.widgets;

import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;

import java.net.MalformedURLException;
import java.net.URL;

import org.artop.ecl.platform.ui.widgets.WidgetFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Widget factory of the form fields: the controls are those of the widget factory, adapted to the form by its
 * {@link FormToolkit} (colors, borders, focus tracking).
 */
public class FormWidgetFactory extends WidgetFactory implements IFormWidgetFactory {

	/**
	 * The form's toolkit, checked not null in the constructor; every control made here is adapted
	 * by it.
	 */
	private final FormToolkit toolkit;

	public FormWidgetFactory(FormToolkit toolkit, IPropertyBindingCustomizer propertyBindingCustomizer) {
		Assert.isNotNull(toolkit);
		this.toolkit = toolkit;
	}

	@Override
	public Label createLabel(Composite parent, String text, int style, int hspan, boolean grab, int widthInChars) {
		Label label = super.createLabel(parent, text, style, hspan, grab, widthInChars);
		// A label takes no focus, so focus and keyboard tracking are both off.
		toolkit.adapt(label, false, false);
		return label;
	}

	@Override
	public Text createText(Composite parent, boolean multiLine) {
		Text text = super.createText(parent, multiLine);
		// Focus tracking is on, so that the form can scroll to the text when it gains focus.
		toolkit.adapt(text, true, false);
		return text;
	}

	@Override
	public Text createText(Composite parent, int hspan, boolean grab) {
		Text text = super.createText(parent, hspan, grab);
		toolkit.adapt(text, true, false);
		return text;
	}

	@Override
	public Combo createCombo(Composite parent, int style, boolean grab, int hspan) {
		Combo combo = super.createCombo(parent, style, grab, hspan);
		toolkit.adapt(combo, true, false);
		return combo;
	}

	public FormText createFormText(Composite parent) {
		// Defaults to no extra style bits and a listener that opens the links.
		return createFormText(parent, SWT.NONE, true);
	}

	/**
	 * Creates a form text whose links, when the listener is added, open their URL in a browser.
	 */
	public FormText createFormText(Composite parent, int style, boolean addHyperLinkListener) {
		FormText formText = new FormText(parent, style | toolkit.getOrientation());
		toolkit.adapt(formText, false, false);
		formText.setHyperlinkSettings(toolkit.getHyperlinkGroup());
		if (addHyperLinkListener) {
			formText.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					try {
						// A null href becomes the text "null", which has no protocol and so fails
						// as a malformed URL; that failure and a browser that cannot open both
						// leave the listener as an unchecked IllegalArgumentException.
						PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(String.valueOf(e.getHref())));
					} catch (PartInitException | MalformedURLException ex) {
						throw new IllegalArgumentException(ex);
					}
				}
			});
		}
		return formText;
	}
}

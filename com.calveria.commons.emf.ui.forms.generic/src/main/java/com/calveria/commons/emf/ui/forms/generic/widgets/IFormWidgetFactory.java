package com.calveria.commons.emf.ui.forms.generic.widgets;

import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Adds FormText creation to the platform widget factory so form-based editors can build rich text.
 */
public interface IFormWidgetFactory extends IWidgetFactory{

	/**
	 * Create a form text
	 */
	FormText createFormText(Composite parent);

	/**
	 * Create a form text with the given styles
	 */
	FormText createFormText(Composite parent, int style, boolean addHyperLinkListener);

	
}

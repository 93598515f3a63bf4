package com.calveria.commons.emf.ui.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;

import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Allows an easy edition of a mono-valued property (list of attributes) To edit, the feature provided at construction is the feature of
 * the 'eObject' object.
 */
public class GenericGroupTextField extends AbstractGenericField {

	/** text field containing the value to edit */
	protected Text fText;

	/** activity read only */
	protected boolean fReadOnly = true;

	/** parent group that allows to include the text field */
	private Group fGroup;

	/**
	 * Constructor of the mono-valued field to edit.
	 * 
	 * @param eObject
	 *            contain the properties of the configuration to edit.
	 * @param propertyFeature
	 *            feature of E class that represents the property of a configuration.
	 * @param widgetFactory
	 *            used to create specific widget in the form of the generic field
	 * @param customizer
	 *            customizes the features to edit, the choices of values and the value to set
	 * @param readonly
	 *            the text does not be editable
	 */
	public GenericGroupTextField(Object eObject, EStructuralFeature propertyFeature, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer customizer, boolean readonly) {
		super(eObject, propertyFeature, widgetFactory, customizer);
		fReadOnly = readonly;
	}

	/**
	 * Constructor of the mono-valued field to edit.
	 * 
	 * @param eObject
	 *            contained in a list feature of properties to edit.
	 * @param property
	 *            that represents the property of a configuration.
	 * @param widgetFactory
	 * @param customizer
	 *            customizes the features to edit, the choices of values and the value to set
	 * @param readonly
	 *            the text does not be editable
	 */
	public GenericGroupTextField(Object eObject, IProperty property, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer customizer, boolean readonly) {
		super(eObject, property, widgetFactory, customizer);
		fReadOnly = readonly;
	}

	/**
	 * Constructor of the mono-valued field for the property binding configuration to manage.
	 * 
	 * @param propertyBinding
	 * @param widgetFactory
	 * @param customizer
	 *            customizes the features to edit, the choices of values and the value to set
	 * @param readonly
	 *            the text does not be editable
	 */
	public GenericGroupTextField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer customizer, boolean readonly) {
		super(propertyBinding, widgetFactory, customizer);
		fReadOnly = readonly;
	}

	/**
	 * Nothing to prepare here: the group and the text are built directly in doCreateContent.
	 */
	@Override
	protected void initializeFields() {
		// do nothing
	}

	@Override
	protected void doCreateContent(Composite parent) {
		// get property binding content
		String groupText = fPropertyBinding.getDisplayName();
		String textContent = getTextContent(fPropertyBinding);
		// bold variant of the parent font for the group
		Font parentFont = parent.getFont();
		Font fontGroup = null;
		if (parentFont != null) {
			FontData[] fontDataList = parentFont.getFontData();
			// getFontData can return an empty array. fontGroup then stays null, and setFont(null)
			// leaves the group with its default font.
			if (fontDataList.length > 0) {
				FontData fontData = fontDataList[0];
				// Bold is OR-ed into the existing style, so an italic parent font gives a bold
				// italic group font.
				fontGroup = new Font(parentFont.getDevice(), fontData.getName(), fontData.getHeight(), fontData.getStyle() | SWT.BOLD);
			}
		}

		fGroup = new Group(parent, SWT.NONE);
		fGroup.setText(groupText);
		fGroup.setFont(fontGroup);
		if (fontGroup != null) {
			// the bold font is released with the group
			final Font boldFont = fontGroup;
			// The font is an operating system resource created here, so it is disposed together
			// with the group that uses it.
			fGroup.addDisposeListener(event -> boldFont.dispose());
		}
		TableWrapLayout groupLayout = new TableWrapLayout();
		fGroup.setLayout(groupLayout);
		// TableWrapData is layout data for TableWrapLayout, so the parent is expected to be laid
		// out by one.
		fGroup.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

		// create the text field as multi-line
		fText = fWidgetFactory.createText(fGroup, true);
		fText.setText(textContent);
		// fReadOnly is read only here, so changing it after the content is created does not affect
		// the text.
		fText.setEditable(!fReadOnly);
		// update the model from the text when it loses the focus, as the fields of a form do
		fText.addListener(SWT.FocusOut, event -> handleNewPrimitiveValue((ISinglePropertyBinding) fPropertyBinding, fText.getText()));
	}

	@Override
	protected void doInputChanged() {
		if (fGroup != null) {
			fGroup.setText(fPropertyBinding.getDisplayName());
		}
	}

	@Override
	protected void doRefreshField(IPropertyBinding binding) {
		// The text can be disposed with its form while the binding still refreshes, so a disposed
		// text is skipped.
		if ((fText != null) && !fText.isDisposed()) {
			fText.setText(getTextContent(binding));
		}
	}

	@Override
	public boolean isAccessible() {
		// Display.getCurrent() is null outside the UI thread, so callers from other threads get
		// false.
		if ((Display.getCurrent() != null) && (fText != null) && !fText.isDisposed()) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the property content value or an empty string.
	 * 
	 * @param binding
	 *            from which the value should be get.
	 * @return the string property value or an empty string.
	 */
	private static String getTextContent(IPropertyBinding binding) {
		String textContent = new String(); // new : ""

		// get the property value of the binding
		if (binding instanceof ISinglePropertyBinding) {
			Object propertyValue = ((ISinglePropertyBinding) binding).getPropertyValue();
			// A null or non-String value, such as a number, leaves the text empty instead of being
			// converted with toString.
			if (propertyValue instanceof String) {
				textContent = (String) propertyValue;
			}
		}
		return textContent;
	}
}

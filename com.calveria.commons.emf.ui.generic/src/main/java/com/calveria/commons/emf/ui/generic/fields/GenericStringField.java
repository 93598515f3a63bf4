package com.calveria.commons.emf.ui.generic.fields;

import com.calveria.ab.common.PlatformLogUtil;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.ui.generic.internal.Activator;

import org.artop.ecl.platform.ui.fields.IField;
import org.artop.ecl.platform.ui.fields.IFieldListener;
import org.artop.ecl.platform.ui.fields.IStringField;
import org.artop.ecl.platform.ui.fields.StringField;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Generic implementation for an {@link IStringField}.
 * 
 */
public class GenericStringField extends AbstractGenericField implements IGenericStringField {

	/** The string to be displayed in {@link #doCreateContent(Composite)} */
	protected IStringField fStringField;

	/** configuration parameter for single or multi line */
	protected boolean fMultiLine;

	/**
	 * Constructs a new single line field.
	 * 
	 */
	public GenericStringField(Object context, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		// Single line is the default for every constructor without a multiLine argument.
		this(context, feature, widgetFactory, customizer, false);
	}

	/**
	 * Constructs a new single or multi line field.
	 * 
	 */
	public GenericStringField(Object context, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer, boolean multiLine) {
		super(context, feature, widgetFactory, customizer);
		fMultiLine = multiLine;
	}

	/**
	 * Constructs a new single line field.
	 * 
	 */
	public GenericStringField(Object context, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		this(context, property, widgetFactory, customizer, false);
	}

	/**
	 * Constructs a new single or multi line field.
	 * 
	 */
	public GenericStringField(Object context, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer, boolean multiLine) {
		super(context, property, widgetFactory, customizer);
		fMultiLine = multiLine;
	}

	/**
	 * Constructs a new single line field.
	 * 
	 */
	public GenericStringField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		this(propertyBinding, widgetFactory, customizer, false);
	}

	/**
	 * Constructs a new single or multi line field.
	 * 
	 */
	public GenericStringField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer, boolean multiLine) {
		super(propertyBinding, widgetFactory, customizer);
		fMultiLine = multiLine;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initializeFields() {
		fStringField = createStringField();
		fStringField.setLabelText(fPropertyBinding.getDisplayName() + getLabelPostfix(fPropertyBinding.getPropertyFeature()));
		fStringField.setToolTipText(fPropertyBinding.getDescription());
		fStringField.setEnabled(fPropertyBinding.canModifyProperty());
		Object propertyValue = ((ISinglePropertyBinding) fPropertyBinding).getPropertyValue();
		fStringField.setText(propertyValue != null ? fPropertyBinding.getValueLabel(propertyValue) : ""); //$NON-NLS-1$
	}

	/**
	 * Creates the {@link IStringField}.
	 * <p>
	 * The default implementation for StringField is created.
	 */
	protected IStringField createStringField() {
		// fMultiLine is read here, so the single or multi line choice is fixed once the field is
		// created.
		return new StringField(fWidgetFactory, fMultiLine);
	}

	/**
	 * Fills the string field into the parent using the column count of the parent's layout. Inside a table wrap layout
	 * the model is updated when the text control loses the focus, otherwise on every change of the field.
	 */
	@Override
	protected void doCreateContent(Composite parent) {

		if (null != fStringField) {

			// try to get numcolumns from layout, use 2 columns as
			// fallback
			int numColumns = 2;
			Layout layout = parent.getLayout();
			boolean useFormLayout = layout instanceof TableWrapLayout;

			if (useFormLayout) {
				numColumns = ((TableWrapLayout) layout).numColumns;
			} else if (layout instanceof GridLayout) {
				numColumns = ((GridLayout) layout).numColumns;
			}

			fStringField.fillIntoGrid(parent, numColumns);
			// There are two update strategies. Outside a table wrap layout every field change
			// writes the model. Inside one, only losing focus does.
			if (!useFormLayout) {

				fStringField.addFieldListener(new IFieldListener() {

					public void dialogFieldChanged(IField field) {
						// Changes made during a refresh are ignored. So are changes from a field
						// that is not a StringField, such as one returned by an overriding
						// createStringField.
						if (!isRefreshingFields() && field instanceof StringField) {
							Text text = (Text) ((StringField) field).getTextControl();

							try {
								// update model from text contents
								String newValue = text.getText();
								handleNewPrimitiveValue((ISinglePropertyBinding) fPropertyBinding, newValue);
							} catch (WrappedException ex) {
								// invalid value, log error
								PlatformLogUtil.logAsError(Activator.getPlugin(), ex);
							}
						}
					}
				});

				// forward field changes to the registered field listeners
				for (IFieldListener listener : fFieldListeners) {
					// Only listeners registered before content creation are forwarded. Inside a
					// table wrap layout none are forwarded at all.
					fStringField.addFieldListener(listener);
				}
			} else {
				Control textControl = fStringField.getTextControl();
				if (null != textControl) {
					// follow the tableWrapLayout approach
					textControl.addFocusListener(new FocusListener() {

						public void focusGained(FocusEvent e) {
							// do nothing
						}

						public void focusLost(FocusEvent e) {
							Text text = (Text) e.widget;
							try {
								// update model from text contents unless the field is being refreshed
								if (!isRefreshingFields()) {
									String newValue = text.getText();
									handleNewPrimitiveValue((ISinglePropertyBinding) fPropertyBinding, newValue);
								}
							} catch (WrappedException ex) {
								// invalid value, restore the previous one
								Object oldValue = ((ISinglePropertyBinding) fPropertyBinding).getPropertyValue();
								// Unlike the change listener, which only logs, this path reverts
								// an invalid value to the label of the model value, or to an empty
								// text for null.
								text.setText(oldValue != null ? fPropertyBinding.getValueLabel(oldValue) : ""); //$NON-NLS-1$
							}
						}
					});
				}

			}
		}

	}

	@Override
	protected void doInputChanged() {
		if (null != fStringField) {
			if (isAccessible()) {
				fStringField.setLabelText(fPropertyBinding.getDisplayName() + getLabelPostfix(fPropertyBinding.getPropertyFeature()));
			}
		}
	}

	@Override
	protected void doRefreshField(IPropertyBinding propertyBinding) {
		// A refresh that arrives while this field is writing the model leaves the text as the user
		// typed it.
		if (!isUpdatingModel()) {
			setRefreshingFields(true);
			Object propertyValue = ((ISinglePropertyBinding) fPropertyBinding).getPropertyValue();
			// The enabled state is not refreshed here, unlike in initializeFields.
			fStringField.setTextWithoutUpdate(propertyValue != null ? fPropertyBinding.getValueLabel(propertyValue) : ""); //$NON-NLS-1$
			setRefreshingFields(false);
		}
	}

	public void setEditable(boolean editable) {
		// Before initializeFields has run, this method and setEnabled do nothing.
		if (fStringField != null) {
			fStringField.setEditable(editable);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setEnabled(boolean enabled) {
		if (fStringField != null) {
			fStringField.setEnabled(enabled);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Control getTextControl() {
		return fStringField != null ? fStringField.getTextControl() : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAccessible() {
		// The field counts as accessible once the label and text controls exist; a null string
		// field throws here.
		if (fStringField.getLabelControl() != null && fStringField.getTextControl() != null) {
			return true;
		}
		return false;
	}

}

package com.calveria.commons.emf.ui.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.ui.generic.adapters.IGenericButtonAdapter;

import org.artop.ecl.platform.ui.fields.IStringButtonField;
import org.artop.ecl.platform.ui.fields.StringButtonField;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.core.runtime.Assert;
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
 * Generic implementation for a {@link IStringButtonField}.
 * 
 * TODO - rethink class hierarchy - is GenericStringButtonField really the "same kind" of GenericStringField?
 */
public class GenericStringButtonField extends AbstractGenericField implements IGenericStringField {

	/** The string button to be displayed in {@link #doCreateContent(Composite)} */
	protected IStringButtonField fStringButtonField;

	/** Button implementation to setup string button field */
	protected IGenericButtonAdapter fButtonAdapter;

	/**
	 * Constructs a new field using the given button adapter.
	 */
	public GenericStringButtonField(Object context, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer, IGenericButtonAdapter buttonAdapter) {
		super(context, feature, widgetFactory, customizer);

		// A null adapter fails here, before setGenericField could be called on it.
		Assert.isNotNull(buttonAdapter);

		fButtonAdapter = buttonAdapter;
		// The adapter gets a back reference to this field; all three constructors do this after
		// the null check.
		fButtonAdapter.setGenericField(this);
	}

	/**
	 * Constructs a new field using the given button adapter.
	 */
	public GenericStringButtonField(Object context, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer, IGenericButtonAdapter buttonAdapter) {
		super(context, property, widgetFactory, customizer);

		Assert.isNotNull(buttonAdapter);

		fButtonAdapter = buttonAdapter;
		fButtonAdapter.setGenericField(this);

	}

	/**
	 * Constructs a new field using the given button adapter.
	 */
	public GenericStringButtonField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer, IGenericButtonAdapter buttonAdapter) {
		super(propertyBinding, widgetFactory, customizer);

		Assert.isNotNull(buttonAdapter);

		fButtonAdapter = buttonAdapter;
		fButtonAdapter.setGenericField(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initializeFields() {
		fStringButtonField = createStringButtonField();
		fStringButtonField.setLabelText(fPropertyBinding.getDisplayName() + getLabelPostfix(fPropertyBinding.getPropertyFeature()));
		fStringButtonField.setToolTipText(fPropertyBinding.getDescription());
		fStringButtonField.setEnabled(fPropertyBinding.canModifyProperty());
		// Only single-valued bindings are supported; any other binding type fails here with a
		// ClassCastException.
		Object propertyValue = ((ISinglePropertyBinding) fPropertyBinding).getPropertyValue();
		// A null property value is shown as an empty text, not as a label.
		fStringButtonField.setText(propertyValue != null ? fPropertyBinding.getValueLabel(propertyValue) : ""); //$NON-NLS-1$
	}

	/**
	 * Creates the {@link IStringButtonField}.
	 * <p>
	 * The default implementation for StringButtonField is created.
	 */
	protected IStringButtonField createStringButtonField() {
		return new StringButtonField(fButtonAdapter, fWidgetFactory);
	}

	/**
	 * Fills the string button field into the parent using the column count of the parent's layout. Inside a table wrap
	 * layout the model is updated when the text control loses the focus.
	 */
	@Override
	protected void doCreateContent(Composite parent) {

		// Nothing is created until initializeFields has built the string button field.
		if (null != fStringButtonField) {

			// try to get numcolumns from layout, use 2 columns as
			// fallback
			int numColumns = 2;
			// A parent with no layout, or with a layout other than these two, keeps the fallback
			// of 2 columns.
			Layout layout = parent.getLayout();
			boolean useFormLayout = layout instanceof TableWrapLayout;

			if (useFormLayout) {
				numColumns = ((TableWrapLayout) layout).numColumns;
			} else if (layout instanceof GridLayout) {
				numColumns = ((GridLayout) layout).numColumns;
			}

			fStringButtonField.fillIntoGrid(parent, numColumns);
			// Only inside a table wrap layout does this class write text edits back to the model,
			// and only when the text loses focus.
			if (useFormLayout) {
				Control textControl = fStringButtonField.getTextControl();
				if (null != textControl) {
					textControl.addFocusListener(new FocusListener() {

						public void focusGained(FocusEvent e) {
							// do nothing
						}

						public void focusLost(FocusEvent e) {
							// The text control is expected to be an SWT Text.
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
								// The model keeps its old value, so the text shows that value's
								// label again, or an empty text for null.
								text.setText(oldValue != null ? fPropertyBinding.getValueLabel(oldValue) : ""); //$NON-NLS-1$
							}
						}
					});
				}
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doInputChanged() {
		if (null != fStringButtonField) {
			// isAccessible dereferences the string button field, so the null check above must come
			// first.
			if (isAccessible()) {
				fStringButtonField.setLabelText(fPropertyBinding.getDisplayName() + getLabelPostfix(fPropertyBinding.getPropertyFeature()));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doRefreshField(IPropertyBinding propertyBinding) {
		// While this flag is set, losing focus does not write the text being set here back into
		// the model.
		setRefreshingFields(true);
		Object propertyValue = ((ISinglePropertyBinding) fPropertyBinding).getPropertyValue();
		fStringButtonField.setText(propertyValue != null ? fPropertyBinding.getValueLabel(propertyValue) : ""); //$NON-NLS-1$
		fStringButtonField.setEnabled(propertyBinding.canModifyProperty());
		setRefreshingFields(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Control getTextControl() {
		return fStringButtonField != null ? fStringButtonField.getTextControl() : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAccessible() {
		// True only once fillIntoGrid has created the label, text and button controls; a null
		// string button field throws here.
		if (fStringButtonField.getLabelControl() != null && fStringButtonField.getTextControl() != null
				&& fStringButtonField.getButtonControl() != null) {
			return true;
		}
		return false;
	}

}

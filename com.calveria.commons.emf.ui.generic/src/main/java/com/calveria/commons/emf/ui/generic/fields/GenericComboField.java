package com.calveria.commons.emf.ui.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.ui.generic.util.GenericCComboUtil;

import org.artop.ecl.platform.ui.fields.ComboField;
import org.artop.ecl.platform.ui.fields.IField;
import org.artop.ecl.platform.ui.fields.IFieldListener;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Generic Field that offers a combo to set the value.
 */
public class GenericComboField extends AbstractGenericField implements IGenericSelectionField, IGenericComboField {

	/** combo field containing the value to edit */
	protected ComboField fComboField;

	/**
	 * Constructor of the field to edit.
	 * 
	 * @param eObject
	 *            contain the properties of the configuration to edit.
	 * @param propertyFeature
	 *            feature of E class that represents the property of a configuration.
	 * @param widgetFactory
	 *            used to create specific widget in the form of the generic field
	 * @param customizer
	 *            customizes the features to edit, the choices of values and the value to set
	 */
	public GenericComboField(Object eObject, EStructuralFeature propertyFeature, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer customizer) {
		super(eObject, propertyFeature, widgetFactory, customizer);
	}

	/**
	 * Constructor of the field to edit.
	 * 
	 * @param eObject
	 *            contained in a list feature of properties to edit.
	 * @param property
	 *            that represents the property of a configuration.
	 * @param widgetFactory
	 * @param customizer
	 *            customizes the features to edit, the choices of values and the value to set
	 */
	public GenericComboField(Object eObject, IProperty property, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer customizer) {
		super(eObject, property, widgetFactory, customizer);
	}

	/**
	 * Constructor of the field for the property binding configuration to manage.
	 * 
	 * @param propertyBinding
	 * @param widgetFactory
	 * @param customizer
	 *            customizes the features to edit, the choices of values and the value to set
	 */
	public GenericComboField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer customizer) {
		super(propertyBinding, widgetFactory, customizer);
	}

	/**
	 * @return selection of the property value
	 */
	public ISelection getSelection() {
		// get the selection property value
		Object propertyValue = null;
		if (fComboField != null) {
			propertyValue = GenericCComboUtil.getSelectedComboValue(fComboField.getComboControl(),
					fPropertyBinding);
		}
		return (propertyValue != null) ? new StructuredSelection(propertyValue) : StructuredSelection.EMPTY;
	}

	/**
	 * Initializes the fields of the abstract bean field.
	 */
	protected void initializeFields() {
		// createCComboField is the hook for a different combo field. It must run before the label
		// is set and before fillComboContent.
		this.fComboField = createCComboField();
		this.fComboField.setLabelText(fPropertyBinding.getDisplayName()
				+ getLabelPostfix(fPropertyBinding.getPropertyFeature()));
		fillComboContent();
	}

	/**
	 * Creates the combo field to manage (can derive).
	 * 
	 * @return combo field to manage
	 */
	protected ComboField createCComboField() {
		return new ComboField(fWidgetFactory);
	}

	/**
	 * Creates this field content.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	@Override
	protected void doCreateContent(Composite parent) {
		// Falls back to 2 columns when the parent uses neither TableWrapLayout nor GridLayout.
		int nColumns = 2;
		Layout layout = parent.getLayout();
		// Kept in a variable because the border data below is set only for TableWrapLayout
		// parents.
		boolean isFormLayout = (layout instanceof TableWrapLayout);
		if (isFormLayout) {
			nColumns = ((TableWrapLayout) layout).numColumns;
		} else if (layout instanceof GridLayout) {
			nColumns = ((GridLayout) layout).numColumns;
		}
		this.fComboField.fillIntoGrid(parent, nColumns);

		Control comboControl = this.fComboField.getComboControl();
		// set data for the border
		if (comboControl != null && isFormLayout) {
			// Set only under a TableWrapLayout; in a GridLayout parent the combo gets no text
			// border data.
			comboControl.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// register the listener on value changed
		fComboField.addFieldListener(new IFieldListener() {
			public void dialogFieldChanged(IField field) {
				// Changes made while updateSelection has raised the refreshing flag are not
				// written back to the model.
				if (!isRefreshingFields()) {
					// get the selected value
					Object propertyValue = GenericCComboUtil.getSelectedComboValue(fComboField
							.getComboControl(), fPropertyBinding);
					// Requires a single-valued binding; any other binding type throws
					// ClassCastException.
					handleNewObjectValue((ISinglePropertyBinding) fPropertyBinding, propertyValue);
				}
			}
		});
		// register external field listeners
		for (IFieldListener fieldListener : fFieldListeners) {
			// Only listeners already in fFieldListeners when the content is created are attached,
			// after the model-updating listener.
			fComboField.addFieldListener(fieldListener);
		}

		// Runs last, once the listeners exist, so the refreshing flag is what keeps the initial
		// selection out of the model.
		updateSelection();
	}

	/**
	 * Updates the label of the field.
	 */
	@Override
	protected void doInputChanged() {
		// isAccessible dereferences fComboField directly, so the null test must come first.
		if (this.fComboField != null && isAccessible()) {
			this.fComboField.setLabelText(fPropertyBinding.getDisplayName()
					+ getLabelPostfix(fPropertyBinding.getPropertyFeature()));
		}
	}

	/**
	 * Updates selection.
	 */
	@Override
	protected void doRefreshField(IPropertyBinding binding) {
		if (fComboField != null) {
			// Items are refilled before the index lookup so the selection matches the new item
			// list.
			fillComboContent();
			updateSelection();
		}
	}

	/**
	 * Sets the visible item count to the given value. If the items don't fit into the drop down list no scroll bar is shown but the drop
	 * down list is made larger.
	 * 
	 * @param visibleItemCount
	 *            the visible item count
	 */
	public void setVisibleItemCount(int visibleItemCount) {
		if (fComboField != null) {
			Control comboControl = fComboField.getComboControl();
			if (comboControl instanceof Combo) {
				((Combo) comboControl).setVisibleItemCount(visibleItemCount);
			}
		}
	}

	/**
	 * Fills the combo content with property binding values.
	 */
	private void fillComboContent() {
		// binding and customizer initialized values
		this.fComboField.setItems(GenericCComboUtil.createComboItems(this.fPropertyBinding), isRefreshingFields());
		// Enablement is reset from canModifyProperty on each fill, so a value given to setEnabled
		// only lasts until the next refresh.
		this.fComboField.setEnabled(this.fPropertyBinding.canModifyProperty());
		this.fComboField.setToolTipText(this.fPropertyBinding.getDescription());
	}

	/**
	 * Updates combo selection according to property binding values.
	 */
	private void updateSelection() {

		setRefreshingFields(true);
		// get the combo index of the property binding value
		int index = GenericCComboUtil.getComboItemIndexOf(fComboField.getComboControl(), fPropertyBinding,
				((ISinglePropertyBinding) fPropertyBinding).getPropertyValue());
		// -1 means the bound value is not among the items; its label from the binding is shown as
		// text instead.
		if (index != -1) {
			fComboField.selectItem(index, true);
		} else {
			String label = fPropertyBinding.getValueLabel(((ISinglePropertyBinding) fPropertyBinding)
					.getPropertyValue());
			fComboField.setTextWithoutUpdate(label);
		}
		setRefreshingFields(false);
	}

	/**
	 * @return the combo control to set to light status or other params
	 */
	public Control getComboControl() {
		return (this.fComboField != null) ? this.fComboField.getComboControl() : null;
	}

	/**
	 * @return true if the field is currently accessible
	 */
	@Override
	public boolean isAccessible() {

		// This field has no button, so the label and combo controls are enough.
		if (this.fComboField.getLabelControl() != null && this.fComboField.getComboControl() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Enables or disables the combo field.
	 * 
	 * @param enabled
	 *            the new enabled state
	 */
	public void setEnabled(boolean enabled) {
		// This state is replaced from canModifyProperty by the next refresh.
		if (fComboField != null) {
			fComboField.setEnabled(enabled);
		}
	}
}

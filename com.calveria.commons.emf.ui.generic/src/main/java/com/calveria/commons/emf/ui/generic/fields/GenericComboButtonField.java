package com.calveria.commons.emf.ui.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.ui.generic.adapters.IGenericButtonAdapter;
import com.calveria.commons.emf.ui.generic.util.GenericCComboUtil;

import org.artop.ecl.platform.ui.fields.ComboButtonField;
import org.artop.ecl.platform.ui.fields.IComboButtonField;
import org.artop.ecl.platform.ui.fields.IField;
import org.artop.ecl.platform.ui.fields.IFieldListener;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Generic Field that get/set a value on button selection and offer a combo to set the value.
 */
public class GenericComboButtonField extends AbstractGenericField implements IGenericSelectionField, IGenericComboField {

	/** combo field with its push button */
	protected IComboButtonField fComboButtonField;

	/** adapter of selection on push button */
	protected IGenericButtonAdapter fButtonAdapter;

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
	 * @param buttonAdapter
	 *            adapter of selection on push button
	 */
	public GenericComboButtonField(Object eObject, EStructuralFeature propertyFeature, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer customizer, IGenericButtonAdapter buttonAdapter) {
		super(eObject, propertyFeature, widgetFactory, customizer);
		// A null adapter is rejected here because it is called right away and later handed to the
		// combo button field as its button listener.
		Assert.isNotNull(buttonAdapter);
		fButtonAdapter = buttonAdapter;
		// The adapter receives its reference back to this field before any widget exists; every
		// constructor does the same.
		fButtonAdapter.setGenericField(this);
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
	 * @param buttonAdapter
	 *            adapter of selection on push button
	 */
	public GenericComboButtonField(Object eObject, IProperty property, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer customizer, IGenericButtonAdapter buttonAdapter) {
		super(eObject, property, widgetFactory, customizer);
		Assert.isNotNull(buttonAdapter);
		fButtonAdapter = buttonAdapter;
		fButtonAdapter.setGenericField(this);
	}

	/**
	 * Constructor of the field for the property binding configuration to manage.
	 * 
	 * @param propertyBinding
	 * @param widgetFactory
	 * @param customizer
	 *            customizes the features to edit, the choices of values and the value to set
	 * @param buttonAdapter
	 *            adapter of selection on push button
	 */
	public GenericComboButtonField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer customizer, IGenericButtonAdapter buttonAdapter) {
		super(propertyBinding, widgetFactory, customizer);
		Assert.isNotNull(buttonAdapter);
		fButtonAdapter = buttonAdapter;
		fButtonAdapter.setGenericField(this);
	}

	/**
	 * @return selection of the property value
	 */
	public ISelection getSelection() {
		// get the selection property value
		Object propertyValue = null;
		// fComboButtonField stays null until initializeFields runs, so an early call returns an
		// empty selection.
		if (fComboButtonField != null) {
			propertyValue = GenericCComboUtil.getSelectedComboValue(fComboButtonField.getComboControl(),
					fPropertyBinding);
		}
		// A null selected value gives StructuredSelection.EMPTY instead of a selection holding
		// null.
		return (propertyValue != null) ? new StructuredSelection(propertyValue) : StructuredSelection.EMPTY;
	}

	/**
	 * Initializes the fields of the abstract bean field.
	 */
	protected void initializeFields() {
		// The field must exist before its label is set and before fillComboContent fills it.
		this.fComboButtonField = createComboButtonField();
		this.fComboButtonField.setLabelText(fPropertyBinding.getDisplayName()
				+ getLabelPostfix(fPropertyBinding.getPropertyFeature()));
		this.fComboButtonField.setButtonLabel("..."); //$NON-NLS-1$
		fillComboContent();
	}

	/**
	 * Subclasses may return another field. The default combo is read-only, so the user can only
	 * pick listed items, and button presses go to fButtonAdapter.
	 */
	protected IComboButtonField createComboButtonField() {
		return new ComboButtonField(fWidgetFactory, SWT.READ_ONLY, fButtonAdapter);
	}

	/**
	 * Creates this field content.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void doCreateContent(Composite parent) {
		// Falls back to 2 columns when the parent layout is neither TableWrapLayout nor
		// GridLayout; the count is passed to fillIntoGrid.
		int nColumns = 2;
		Layout layout = parent.getLayout();
		if (layout instanceof TableWrapLayout) {
			nColumns = ((TableWrapLayout) layout).numColumns;
		} else if (layout instanceof GridLayout) {
			nColumns = ((GridLayout) layout).numColumns;
		}
		this.fComboButtonField.fillIntoGrid(parent, nColumns);

		Control comboControl = this.fComboButtonField.getComboControl();
		// set data for the border
		if (comboControl != null) {
			// Set whatever the parent layout is, unlike GenericComboField, which sets it only
			// under TableWrapLayout.
			comboControl.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// register the listener on value changed
		fComboButtonField.addFieldListener(new IFieldListener() {
			public void dialogFieldChanged(IField field) {
				// updateSelection raises the refreshing flag, so selections made by code are not
				// written back into the model.
				if (!isRefreshingFields()) {
					// get the selected value
					Object propertyValue = GenericCComboUtil.getSelectedComboValue(fComboButtonField
							.getComboControl(), fPropertyBinding);
					// The cast requires a single-valued binding; any other binding type throws
					// ClassCastException here.
					handleNewObjectValue((ISinglePropertyBinding) fPropertyBinding, propertyValue);
				}
			}
		});
		// register external field listeners
		for (IFieldListener fieldListener : fFieldListeners) {
			// External listeners are added after the model-updating one. Only those already in
			// fFieldListeners when the content is created are attached.
			fComboButtonField.addFieldListener(fieldListener);
		}

		// Runs after the listeners are attached; the refreshing flag keeps this initial selection
		// out of the model.
		updateSelection();
	}

	/**
	 * Updates the label of the field.
	 */
	protected void doInputChanged() {
		// isAccessible dereferences fComboButtonField without a check, so the null test must come
		// first.
		if (this.fComboButtonField != null && isAccessible()) {
			this.fComboButtonField.setLabelText(fPropertyBinding.getDisplayName()
					+ getLabelPostfix(fPropertyBinding.getPropertyFeature()));
		}
	}

	/**
	 * Updates selection.
	 */
	protected void doRefreshField(IPropertyBinding binding) {
		if (fComboButtonField != null) {
			// Items are refilled before the selection is looked up, because the index is searched
			// among the current combo items.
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
		if (fComboButtonField != null) {
			Control comboControl = fComboButtonField.getComboControl();
			// Only an SWT Combo supports a visible item count; any other control type is left
			// unchanged.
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
		this.fComboButtonField.setItems(GenericCComboUtil.createComboItems(this.fPropertyBinding));
		// Enablement follows canModifyProperty on every fill, so a refresh can enable or disable
		// the field again.
		this.fComboButtonField.setEnabled(this.fPropertyBinding.canModifyProperty());
		this.fComboButtonField.setToolTipText(this.fPropertyBinding.getDescription());
	}

	/**
	 * Updates combo selection according to property binding values.
	 */
	private void updateSelection() {

		setRefreshingFields(true);
		// get the combo index of the property binding value
		int index = GenericCComboUtil.getComboItemIndexOf(fComboButtonField.getComboControl(), fPropertyBinding,
				((ISinglePropertyBinding) fPropertyBinding).getPropertyValue());
		// -1 means the bound value is not among the items; its label from the binding is shown as
		// text instead.
		if (index != -1) {
			fComboButtonField.selectItem(index);
		} else {
			String label = fPropertyBinding.getValueLabel(((ISinglePropertyBinding) fPropertyBinding)
					.getPropertyValue());
			fComboButtonField.setText(label);
		}
		setRefreshingFields(false);
	}

	/**
	 * @return the combo control to set to light status or other params
	 */
	public Control getComboControl() {
		// Null until initializeFields has created the field.
		return (this.fComboButtonField != null) ? this.fComboButtonField.getComboControl() : null;
	}

	/**
	 * @return true if the field is currently accessible
	 */
	public boolean isAccessible() {

		// True only once the label, combo and button controls all exist. Throws
		// NullPointerException if called before initializeFields.
		if (this.fComboButtonField.getLabelControl() != null && this.fComboButtonField.getComboControl() != null
				&& this.fComboButtonField.getButtonControl() != null) {
			return true;
		}
		return false;
	}
}

/*
 * Shows a single-valued property as a labelled read-only combo, working like the combo-and-button
 * field but without a button. Items come from GenericCComboUtil for the current binding. A
 * selection event maps the chosen item back to a value and writes it via handleNewObjectValue,
 * unless a refresh is in progress. A refresh refills the items, the enabled state and the tooltip,
 * then reselects the model value with the refresh flag set, so the reselection is not echoed back
 * to the model.
 */
package com.calveria.commons.emf.ui.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.ui.generic.util.GenericCComboUtil;

import org.artop.ecl.platform.ui.fields.CComboField;
import org.artop.ecl.platform.ui.fields.ICComboField;
import org.artop.ecl.platform.ui.fields.IField;
import org.artop.ecl.platform.ui.fields.IFieldListener;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Accessors that touch the widget return null or an empty selection until initializeFields has
 * created fCComboField, except isAccessible, which reads it without a check.
 */
public class GenericCComboField extends AbstractGenericField implements IGenericSelectionField, IGenericComboField {

	protected ICComboField fCComboField;

	public GenericCComboField(Object object, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		super(object, feature, widgetFactory, customizer);
	}	

	public GenericCComboField(Object object, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		super(object, property, widgetFactory, customizer);
	}	

	public GenericCComboField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		super(propertyBinding, widgetFactory, customizer);
	}

	public ISelection getSelection() {
		Object selectedValue = null;
		if (fCComboField != null) {
			selectedValue =  GenericCComboUtil.getSelectedComboValue(fCComboField.getCComboControl(), fPropertyBinding);
		}
		return ((selectedValue != null) ? new StructuredSelection(selectedValue) : StructuredSelection.EMPTY);
	}
	
	protected void initializeFields() {
		// Create the fields of this combo displayed on the form
		fCComboField = createCComboField();
		fCComboField.setLabelText(fPropertyBinding.getDisplayName() + getLabelPostfix(fPropertyBinding.getPropertyFeature()));
		fillComboContent();
	}

	protected ICComboField createCComboField() {
		return new CComboField(fWidgetFactory, SWT.READ_ONLY);
	}

	protected void doCreateContent(Composite parent) {
		// Two columns is the fallback for parents without a TableWrapLayout or GridLayout.
		int numColumns = 2;
		// Set only for a TableWrapLayout parent; only then is the form toolkit's text-border hint
		// attached to the combo.
		boolean useFormLayout = false;
		Layout layout = parent.getLayout();
		if (layout instanceof TableWrapLayout) {
			useFormLayout = true;
			numColumns = ((TableWrapLayout) layout).numColumns;
		} else if (layout instanceof GridLayout) {
			numColumns = ((GridLayout) layout).numColumns;
		}
		fCComboField.fillIntoGrid(parent, numColumns);	
		Control comboControl = fCComboField.getCComboControl();
		if ((comboControl != null) && useFormLayout) {
			comboControl.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Attach listener to this attribute's combo so that it watches for selection events to change the property properly
		fCComboField.addFieldListener(new IFieldListener() {
			public void dialogFieldChanged(IField field) {
				// Avoid changing the property if currently refreshing all the fields
				if (!isRefreshingFields()) {
					// Maps the combo's current selection back to a model value. The cast assumes a
					// single-valued binding.
					Object newValue = GenericCComboUtil.getSelectedComboValue(fCComboField.getCComboControl(), fPropertyBinding);
					handleNewObjectValue((ISinglePropertyBinding) fPropertyBinding, newValue);
				}
			}
		});

		// Add all field listeners dedicated to this generic field
		for (IFieldListener listener : fFieldListeners) {
			fCComboField.addFieldListener(listener);
		}

		// The refresh flag set inside updateSelection keeps this initial selection from being
		// written back to the model.
		updateSelection();
	}

	protected void doInputChanged() {
		// The null check must come before isAccessible, which dereferences the widget field.
		if ((fCComboField != null) && isAccessible()) {
			fCComboField.setLabelText(fPropertyBinding.getDisplayName() + getLabelPostfix(fPropertyBinding.getPropertyFeature()));
		}
	}

	protected void doRefreshField(IPropertyBinding propertyBinding) {
		// Update this combo's content and selection from the property
		if (fCComboField != null) {
			// Items are refilled first so that updateSelection finds the model value in the
			// current list.
			fillComboContent();
			updateSelection();
		}
	}
	
	public void setVisibleItemCount(int count) {
		if (fCComboField != null) {
			Control comboControl = fCComboField.getCComboControl();
			if (comboControl instanceof CCombo) {
				((CCombo) comboControl).setVisibleItemCount(count);
			}
		}
	}

	private void fillComboContent() {
		fCComboField.setItems(GenericCComboUtil.createComboItems(fPropertyBinding));
		// Disables the combo when the binding reports that the property cannot be modified.
		fCComboField.setEnabled(fPropertyBinding.canModifyProperty());
		fCComboField.setToolTipText(fPropertyBinding.getDescription());
	}

	private void updateSelection() {
		// While the flag is set, the combo listener and handleNewObjectValue ignore this
		// programmatic change.
		setRefreshingFields(true);
		int index = GenericCComboUtil.getComboItemIndexOf(fCComboField.getCComboControl(), fPropertyBinding, ((ISinglePropertyBinding) fPropertyBinding).getPropertyValue());
		// An index of -1 means the value has no item, so its label is written as text instead.
		if (index != -1) {
			fCComboField.selectItem(index);
		} else {
			fCComboField.setText(fPropertyBinding.getValueLabel(((ISinglePropertyBinding) fPropertyBinding).getPropertyValue()));
		}		
		setRefreshingFields(false);
	}
	
	public Control getComboControl() {
		return  (fCComboField != null ? fCComboField.getCComboControl() : null);
	}

	/**
	 * Unlike the button variant, only the label and combo controls need to exist.
	 */
	public boolean isAccessible() {
		if ((fCComboField.getLabelControl() == null) || (fCComboField.getCComboControl() == null)) {
			return false;
		}
		return true;
	}

}

/*
 * Shows a single-valued property as a read-only combo with a "..." button, whose behaviour comes
 * from the IGenericButtonAdapter. GenericCComboUtil builds the items from the current binding.
 * Picking an item maps the combo state back to a model value and writes it through
 * handleNewObjectValue. A refresh refills the items, the enabled state and the tooltip, then
 * reselects the model value with the refresh flag set so that the reselection is not written back.
 * The widget exists only after initializeFields, so most accessors check it for null first.
 */
package com.calveria.commons.emf.ui.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.ui.generic.adapters.IGenericButtonAdapter;
import com.calveria.commons.emf.ui.generic.util.GenericCComboUtil;

import org.artop.ecl.platform.ui.fields.CComboButtonField;
import org.artop.ecl.platform.ui.fields.ICComboButtonField;
import org.artop.ecl.platform.ui.fields.IField;
import org.artop.ecl.platform.ui.fields.IFieldListener;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.core.runtime.Assert;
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

public class GenericCComboButtonField extends AbstractGenericField implements IGenericSelectionField, IGenericComboField {

	protected ICComboButtonField fCComboButtonField;
	protected IGenericButtonAdapter fButtonAdapter;

	public GenericCComboButtonField(Object object, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer, IGenericButtonAdapter buttonAdapter) {
		super(object, feature, widgetFactory, customizer);
		Assert.isNotNull(buttonAdapter);
		fButtonAdapter = buttonAdapter;
		// The adapter receives this field as a back reference; by this point the super constructor
		// has already set the binding.
		fButtonAdapter.setGenericField(this);
	}	

	public GenericCComboButtonField(Object object, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer, IGenericButtonAdapter buttonAdapter) {
		super(object, property, widgetFactory, customizer);
		Assert.isNotNull(buttonAdapter);
		fButtonAdapter = buttonAdapter;
		fButtonAdapter.setGenericField(this);
	}	

	public GenericCComboButtonField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer, IGenericButtonAdapter buttonAdapter) {
		super(propertyBinding, widgetFactory, customizer);
		Assert.isNotNull(buttonAdapter);
		fButtonAdapter = buttonAdapter;
		fButtonAdapter.setGenericField(this);
	}

	/**
	 * Returns StructuredSelection.EMPTY before content is created, or whenever the util yields
	 * null for the combo's current state.
	 */
	public ISelection getSelection() {
		Object selectedValue = null;
		if (fCComboButtonField != null) {
			selectedValue =  GenericCComboUtil.getSelectedComboValue(fCComboButtonField.getCComboControl(), fPropertyBinding);
		}
		return ((selectedValue != null) ? new StructuredSelection(selectedValue) : StructuredSelection.EMPTY);
	}
	
	protected void initializeFields() {
		// Create the fields of this combo/button displayed on the form
		fCComboButtonField = createCComboButtonField();
		// For example, a required property displayed as Name gets the label "Name*:".
		fCComboButtonField.setLabelText(fPropertyBinding.getDisplayName() + getLabelPostfix(fPropertyBinding.getPropertyFeature()));
		fCComboButtonField.setButtonLabel("..."); //$NON-NLS-1$
		fillComboContent();
	}

	protected ICComboButtonField createCComboButtonField() {
		return new CComboButtonField(fWidgetFactory, SWT.READ_ONLY, fButtonAdapter);
	}

	protected void doCreateContent(Composite parent) {
		// Two columns is the fallback when the parent uses neither a TableWrapLayout nor a
		// GridLayout; otherwise the field spans the parent's column count.
		int numColumns = 2;
		Layout layout = parent.getLayout();
		if (layout instanceof TableWrapLayout) {
			numColumns = ((TableWrapLayout) layout).numColumns;
		} else if (layout instanceof GridLayout) {
			numColumns = ((GridLayout) layout).numColumns;
		}
		fCComboButtonField.fillIntoGrid(parent, numColumns);	
		Control comboControl = fCComboButtonField.getCComboControl();
		if (comboControl != null) {
			// Here the form text-border hint is set whatever the parent layout is, unlike in the
			// plain combo field.
			comboControl.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Attach listener to this attribute's combo so that it watches for selection events to change the property properly
		fCComboButtonField.addFieldListener(new IFieldListener() {
			public void dialogFieldChanged(IField field) {
				// Avoid changing the property if currently refreshing all the fields
				if (!isRefreshingFields()) {
					// The util maps the combo's current selection to a model value. The cast
					// assumes the binding is single-valued.
					Object newValue = GenericCComboUtil.getSelectedComboValue(fCComboButtonField.getCComboControl(), fPropertyBinding);
					handleNewObjectValue((ISinglePropertyBinding) fPropertyBinding, newValue);
				}
			}
		});
		// register external field listeners
		for (IFieldListener fieldListener : fFieldListeners) {
			fCComboButtonField.addFieldListener(fieldListener);
		}

		// Shows the current model value. updateSelection sets the refresh flag, so this initial
		// selection is not written back to the model.
		updateSelection();
	}

	protected void doInputChanged() {
		// isAccessible reads the widget field directly, so the null check must come first.
		if ((fCComboButtonField != null) && isAccessible()) {
			fCComboButtonField.setLabelText(fPropertyBinding.getDisplayName() + getLabelPostfix(fPropertyBinding.getPropertyFeature()));
		}
	}

	protected void doRefreshField(IPropertyBinding propertyBinding) {
		// Update this combo's content and selection from the property
		if (fCComboButtonField != null) {
			// Items are refilled first because updateSelection looks up the model value in the new
			// item list.
			fillComboContent();
			updateSelection();
		}
	}
	
	/**
	 * Takes effect only after content exists and when the combo control is a CCombo; otherwise the
	 * call does nothing.
	 */
	public void setVisibleItemCount(int count) {
		if (fCComboButtonField != null) {
			Control comboControl = fCComboButtonField.getCComboControl();
			if (comboControl instanceof CCombo) {
				((CCombo) comboControl).setVisibleItemCount(count);
			}
		}
	}

	private void fillComboContent() {
		fCComboButtonField.setItems(GenericCComboUtil.createComboItems(fPropertyBinding));
		// The combo is disabled whenever the binding reports that the property cannot be modified.
		fCComboButtonField.setEnabled(fPropertyBinding.canModifyProperty());
		fCComboButtonField.setToolTipText(fPropertyBinding.getDescription());
	}

	private void updateSelection() {
		// While the flag is set, both the combo listener and handleNewObjectValue ignore the
		// programmatic selection change.
		setRefreshingFields(true);
		int index = GenericCComboUtil.getComboItemIndexOf(fCComboButtonField.getCComboControl(), fPropertyBinding, ((ISinglePropertyBinding) fPropertyBinding).getPropertyValue());
		// When the value is not among the items, the index is -1 and the value's label is shown as
		// text instead of a selection.
		if (index != -1) {
			fCComboButtonField.selectItem(index);
		} else {
			fCComboButtonField.setText(fPropertyBinding.getValueLabel(((ISinglePropertyBinding) fPropertyBinding).getPropertyValue()));
		}		
		setRefreshingFields(false);
	}
	
	public Control getComboControl() {
		return  (fCComboButtonField != null ? fCComboButtonField.getCComboControl() : null);
	}

	/**
	 * Requires the label, combo and button controls to exist. Call it only after initializeFields,
	 * since it reads the widget field without a null check.
	 */
	public boolean isAccessible() {
		if ((fCComboButtonField.getLabelControl() == null) || (fCComboButtonField.getCComboControl() == null) || (fCComboButtonField.getButtonControl() == null)) {
			return false;
		}
		return true;
	}

}

/*
 * Shows a property as a check box labelled with the binding's display name. initializeFields
 * creates the check box, and doCreateContent places it after an empty cell in a TableWrapLayout
 * grid. A user toggle writes "true" or "false" through handleNewPrimitiveValue unless a refresh is
 * running. doRefreshField sets the box from a Boolean or String value without firing the listener.
 */
package com.calveria.commons.emf.ui.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;

import org.artop.ecl.platform.ui.fields.BasicField;
import org.artop.ecl.platform.ui.fields.IField;
import org.artop.ecl.platform.ui.fields.IFieldListener;
import org.artop.ecl.platform.ui.fields.SelectionButtonField;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class GenericSelectionButtonField extends AbstractGenericField implements IGenericField {

	protected SelectionButtonField fButtonField;

	public GenericSelectionButtonField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		super(propertyBinding, widgetFactory, customizer);
	}

	public GenericSelectionButtonField(Object object, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		super(object, property, widgetFactory, customizer);
	}

	public GenericSelectionButtonField(Object object, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		super(object, feature, widgetFactory, customizer);
	}

	@Override
	protected void initializeFields() {
		fButtonField = new SelectionButtonField(SWT.CHECK);
		fButtonField.setLabelText(fPropertyBinding.getDisplayName());
		fButtonField.setToolTipText(fPropertyBinding.getDescription());
	}

	@Override
	protected void doCreateContent(Composite parent) {
		if (fButtonField != null) {
			BasicField.createEmptySpace(parent);
			// The cast needs the parent to use a TableWrapLayout. After the filler cell the box
			// spans the remaining columns, so with 3 columns it gets a 1-column filler and a
			// 2-column check box.
			fButtonField.fillIntoGrid(parent, ((TableWrapLayout) parent.getLayout()).numColumns - 1);
			fButtonField.addFieldListener(new IFieldListener() {

				public void dialogFieldChanged(IField field) {
					if (!isRefreshingFields()) {
						// The selection is sent as the string "true" or "false" through the same
						// primitive-value path the text fields use.
						handleNewPrimitiveValue((ISinglePropertyBinding) fPropertyBinding, new Boolean(fButtonField.isSelected()).toString());
					}
				}
			});
			fButtonField.setEnabled(fPropertyBinding.canModifyProperty());
		}
	}

	@Override
	protected void doInputChanged() {
		if (fButtonField != null && isAccessible()) {
			fButtonField.setLabelText(fPropertyBinding.getDisplayName());
		}
	}

	@Override
	protected void doRefreshField(IPropertyBinding propertyBinding) {
		if (fButtonField != null) {
			Object newValue = ((ISinglePropertyBinding) propertyBinding).getPropertyValue();
			// A String is parsed by Boolean(String), which is true only for "true" in any letter
			// case. Null or other value types leave the check state unchanged, and setting the
			// state without an event keeps the field listener from writing it back.
			if (newValue instanceof String) {
				fButtonField.setSelectionWithoutEvent(new Boolean((String) newValue));
			} else if (newValue instanceof Boolean) {
				fButtonField.setSelectionWithoutEvent((Boolean) newValue);
			}
			// Enablement is recomputed on every refresh, so a property that becomes read-only
			// disables the box.
			fButtonField.setEnabled(propertyBinding.canModifyProperty());
		}
	}

	@Override
	public boolean isAccessible() {
		// True once both the label control and the button control exist, which doInputChanged
		// requires before it resets the label.
		if (fButtonField.getLabelControl() != null && fButtonField.getButtonControl() != null) {
			return true;
		} else {
			return false;
		}
	}
}

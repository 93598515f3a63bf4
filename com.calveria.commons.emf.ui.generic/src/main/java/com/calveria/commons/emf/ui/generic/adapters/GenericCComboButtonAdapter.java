/*
 * Opens a GenericEditListDialog for the property and, on OK, copies the dialog's selection into a
 * combo field. Two parallel branches handle IComboField and ICComboField, and a field of any other
 * type only logs a warning. A non-empty structured selection selects the matching combo item. An
 * empty dialog selection can clear the combo's current item after the user confirms. The new-value
 * path reads the property binding from the generic field, so setGenericField must have been called
 * first.
 */
package com.calveria.commons.emf.ui.generic.adapters;

import com.calveria.ab.common.PlatformLogUtil;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.ui.generic.dialogs.GenericDialog;
import com.calveria.commons.emf.ui.generic.dialogs.GenericEditListDialog;
import com.calveria.commons.emf.ui.generic.fields.IGenericField;
import com.calveria.commons.emf.ui.generic.internal.Activator;
import com.calveria.commons.emf.ui.generic.util.GenericCComboUtil;

import org.artop.ecl.platform.messages.PlatformMessages;
import org.artop.ecl.platform.ui.fields.ICComboField;
import org.artop.ecl.platform.ui.fields.IComboField;
import org.artop.ecl.platform.ui.fields.IField;
import org.artop.ecl.platform.ui.util.ExtendedPlatformUI;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;

/**
 * A {@link GenericCComboButtonAdapter} extended {@link AbstractGenericButtonAdapter} that can execute a CCombo dialog.
 */
public class GenericCComboButtonAdapter extends AbstractGenericButtonAdapter {

	public GenericCComboButtonAdapter(Object propertyOwner, EStructuralFeature property, IWidgetFactory widgetFactory) {
		super(propertyOwner, property, widgetFactory);
	}

	public GenericCComboButtonAdapter(Object propertyOwner, IProperty property, IWidgetFactory widgetFactory) {
		super(propertyOwner, property, widgetFactory);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calveria.commons.emf.ui.generic.adapters.AbstractGenericButtonAdapter#createDialog(com.calveria.commons. emf.ui.generic.fields.IGenericField)
	 */
	@Override
	protected GenericDialog createDialog(IGenericField genericField) {
		// Parents the dialog to the display's active shell and passes it the owner, property,
		// widget factory and generic field given by doCreateDialog.
		return new GenericEditListDialog(ExtendedPlatformUI.getDisplay().getActiveShell(), fPropertyOwner, fProperty,
				fWidgetFactory, genericField);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calveria.commons.emf.ui.generic.adapters.AbstractGenericButtonAdapter#doPerformOk(org.artop.ecl. platform.ui.fields.IField,
	 * com.calveria.commons.emf.ui.generic.dialogs.GenericEditListDialog)
	 */
	@Override
	protected void doPerformOk(IField field, GenericEditListDialog dialog) {
		// IComboField is tested first, so a field that implements both interfaces takes this
		// branch.
		if (field instanceof IComboField) {
			IComboField combo = (IComboField) field;
			ISelection selection = dialog.getSelection();
			// Only the first element of the structured selection is used, even if several were
			// chosen.
			if (!selection.isEmpty() && (selection instanceof IStructuredSelection)) {
				// new value
				IPropertyBinding propertyBinding = getGenericField().getPropertyBinding();
				Object propertyValue = ((IStructuredSelection) selection).getFirstElement();
				// Maps the chosen model value to a combo item position through the property
				// binding's labels.
				int index = GenericCComboUtil.getComboItemIndexOf(combo.getComboControl(), propertyBinding, propertyValue);
				combo.selectItem(index);
			} else if (combo.getSelectionIndex() != -1) {
				// restting previous value
				String previousSelection = combo.getItems()[combo.getSelectionIndex()];
				// An empty item text means nothing is shown, so no confirmation is asked and the
				// selection stays as it is.
				if (!previousSelection.isEmpty() && ExtendedPlatformUI.openConfirmResetSelectionDialog()) {
					// Index -1 clears the combo selection.
					combo.selectItem(-1);
				}
			}
		} else if (field instanceof ICComboField) {
			ICComboField combo = (ICComboField) field;
			ISelection selection = dialog.getSelection();
			if (!selection.isEmpty() && (selection instanceof IStructuredSelection)) {
				// new value
				IPropertyBinding propertyBinding = getGenericField().getPropertyBinding();
				Object propertyValue = ((IStructuredSelection) selection).getFirstElement();
				int index = GenericCComboUtil.getComboItemIndexOf(combo.getCComboControl(), propertyBinding,
						propertyValue);
				combo.selectItem(index);
			} else if (combo.getSelectionIndex() != -1) {
				// restting previous value
				String previousSelection = combo.getItems()[combo.getSelectionIndex()];
				if (!previousSelection.isEmpty() && ExtendedPlatformUI.openConfirmResetSelectionDialog()) {
					combo.selectItem(-1);
				}
			}
		} else {
			// Builds the warning from the must-be-instance-of message, naming "field" and both
			// accepted interface names joined by a quoted "or". The field is left unchanged.
			String msg = NLS.bind(PlatformMessages.arg_mustBeInstanceOf, "field", IComboField.class.getName() + "\""
					+ " or \"" + ICComboField.class.getName());
			PlatformLogUtil.logAsWarning(Activator.getPlugin(), new UnsupportedOperationException(msg));
		}
	}

}

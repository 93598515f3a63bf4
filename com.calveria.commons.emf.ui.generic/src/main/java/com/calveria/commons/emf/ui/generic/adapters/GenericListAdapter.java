package com.calveria.commons.emf.ui.generic.adapters;

import com.calveria.ab.common.PlatformLogUtil;
import com.calveria.commons.emf.bindings.generic.IManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.ui.generic.internal.Activator;
import com.calveria.commons.emf.ui.generic.util.IButtonTypes;
import com.calveria.commons.emf.ui.generic.util.WizardUiUtil;
import com.calveria.commons.emf.ui.generic.wizards.IGenericNewWizard;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;

import org.artop.ecl.platform.ui.fields.ListField;
import org.artop.ecl.platform.ui.fields.adapters.IListAdapter;
import org.artop.ecl.platform.ui.util.ExtendedPlatformUI;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.ui.celleditor.FeatureEditorDialog;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * A generic {@link IListAdapter} that can be configured to create new objects of a specified type.<br>
 * The organize button uses EMF's {@link FeatureEditorDialog}.
 */
public class GenericListAdapter implements IListAdapter {

	protected IManyPropertyBinding fPropertyBinding;

	protected ILabelProvider fLabelProvider;

	private Class<? extends IGenericNewWizard> fWizardType;

	/**
	 * -1 marks a button that is not shown; selectionChanged skips those, and customButtonPressed
	 * never matches -1 against a real button index.
	 */
	private int fNewButtonIndex = -1;
	private int fAddButtonIndex = -1;
	private int fRemoveButtonIndex = -1;
	private int fOrganizeButtonIndex = -1;
	private int fDownButtonIndex = -1;
	private int fUpButtonIndex = -1;
	private int fEditButtonIndex = -1;
	private int fDuplicateButtonIndex = -1;
	
	public GenericListAdapter(IManyPropertyBinding propertyBinding, ILabelProvider labelProvider, Integer buttonTypes,
			Class<? extends IGenericNewWizard> wizardType) {
		Assert.isNotNull(propertyBinding);
		Assert.isNotNull(labelProvider);
		Assert.isNotNull(buttonTypes);
		Assert.isNotNull(wizardType);
		this.fPropertyBinding = propertyBinding;
		this.fLabelProvider = labelProvider;
		this.fWizardType = wizardType;
		// The adjustment comes before the indices are assigned, so a dropped ADD bit shifts every
		// later index down by one.
		buttonTypes = adjustButtonTypes(propertyBinding, buttonTypes);
		
		// Button indices follow the order of the enabled button type bits
		int currentIndex = 0;
		// Example: with NEW, REMOVE and DOWN enabled, New gets 0, Remove 1 and Down 2, and all
		// other indices stay -1.
		if ((buttonTypes & IButtonTypes.NEW) != 0) {
			this.fNewButtonIndex = currentIndex++;
		}
		if ((buttonTypes & IButtonTypes.ADD) != 0) {
			this.fAddButtonIndex = currentIndex++;
		}
		if ((buttonTypes & IButtonTypes.DUPLICATE) != 0) {
			this.fDuplicateButtonIndex = currentIndex++;
		}
		if ((buttonTypes & IButtonTypes.REMOVE) != 0) {
			this.fRemoveButtonIndex = currentIndex++;
		}
		if ((buttonTypes & IButtonTypes.ORGANIZE) != 0) {
			this.fOrganizeButtonIndex = currentIndex++;
		}
		if ((buttonTypes & IButtonTypes.UP) != 0) {
			this.fUpButtonIndex = currentIndex++;
		}
		if ((buttonTypes & IButtonTypes.DOWN) != 0) {
			this.fDownButtonIndex = currentIndex++;
		}
		if ((buttonTypes & IButtonTypes.EDIT) != 0) {
			this.fEditButtonIndex = currentIndex++;
		}
	}
	
	/**
	 * EEnum is itself an EDataType, so the EClass/EEnum test must come first or enums would lose
	 * ADD too. A null value feature or any other classifier leaves the types unchanged.
	 */
	protected static Integer adjustButtonTypes(IManyPropertyBinding propertyBinding, Integer buttonTypes){
		EStructuralFeature valueFeature = propertyBinding.getValueFeature();
		if(valueFeature != null){
			EClassifier classifier = valueFeature.getEType();
			if(classifier instanceof EClass || classifier instanceof EEnum){
				return buttonTypes;
			} else if(classifier instanceof EDataType){
				// no add (0x4) button for data types, as GenericListButtonsField lays them out
				return (buttonTypes & ~IButtonTypes.ADD);
			}
		}
		return buttonTypes;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.artop.ecl.platform.ui.fields.adapters.IListAdapter#customButtonPressed (org.artop.ecl.platform.ui.fields.ListField, int)
	 */
	public final void customButtonPressed(ListField listField, int buttonIndex) {
		// The first matching index wins. The method is final, so subclasses change behaviour
		// through the buttonXxxPressed methods.
		if (buttonIndex == fNewButtonIndex) {
			buttonNewPressed(listField);
		} else if (buttonIndex == fAddButtonIndex) {
			buttonAddPressed(listField);
		} else if (buttonIndex == fRemoveButtonIndex) {
			buttonRemovePressed(listField);
		} else if (buttonIndex == fOrganizeButtonIndex) {
			buttonOrganizePressed(listField);
		} else if (buttonIndex == fUpButtonIndex) {
			buttonUpPressed(listField);
		} else if (buttonIndex == fDownButtonIndex) {
			buttonDownPressed(listField);
		} else if (buttonIndex == fEditButtonIndex) {
			buttonEditPressed(listField);
		} else if (buttonIndex == fDuplicateButtonIndex) {
			buttonDuplicatePressed(listField);
		}
	}

	/**
	 * Creates an instance of {@link IGenericNewWizard} for the specified {@link IPropertyBinding}.
	 * 
	 * @param propertyBinding
	 *            the specified property binding
	 * @return an instance of {@link IGenericNewWizard}
	 */
	protected IGenericNewWizard createGenericNewWizard(IPropertyBinding propertyBinding) {
		IGenericNewWizard wizard = null;
		try {
			// The wizard type needs a public constructor taking an IPropertyBinding; any
			// reflective failure is rethrown as a WrappedException.
			Constructor<? extends IGenericNewWizard> ctor = fWizardType.getConstructor(IPropertyBinding.class);
			wizard = ctor.newInstance(propertyBinding);
		} catch (Exception ex) {
			throw new WrappedException(ex);
		}
		return wizard;
	}

	/**
	 * Returns the {@link IPropertyBinding} for the generic new wizard.
	 * 
	 * @return the property binding for generic new wizard
	 */
	protected IPropertyBinding getPropertyBindingForNewWizard() {
		return fPropertyBinding;
	}

	/**
	 * Handle the new button selection.<br>
	 * Opens a wizard to create a new object and selects it in the list.
	 * 
	 * @param listField
	 *            the specified list field
	 * @return the new object
	 */
	protected Object buttonNewPressed(ListField listField) {
		Object newObjectPropertyValue = null;

		IPropertyBinding propertyBinding = getPropertyBindingForNewWizard();
		// The editing domain is found from the owner of the bound value and passed to the wizard
		// dialog.
		TransactionalEditingDomain editingDomain = TransactionUtil.getEditingDomain(propertyBinding.getValueOwner());

		// Open a wizard to create a new object
		try {
			IGenericNewWizard wizard = createGenericNewWizard(propertyBinding);
			WizardUiUtil.openWizardDialog(wizard, editingDomain);
			newObjectPropertyValue = wizard.getNewPropertyValue();
		} catch (OperationCanceledException ex) {
			newObjectPropertyValue = null;
		} catch (ExecutionException ex) {
			newObjectPropertyValue = null;
			PlatformLogUtil.logAsError(Activator.getPlugin(), ex);
		}

		// Select the new element in the UI list
		listField.postSetSelection(newObjectPropertyValue != null ? new StructuredSelection(newObjectPropertyValue)
				: StructuredSelection.EMPTY);
		return newObjectPropertyValue;
	}

	/**
	 * Handle the add button selection.
	 * 
	 * @param listField
	 *            the specified list field
	 */
	protected void buttonAddPressed(ListField listField) {
		MessageDialog.openInformation(ExtendedPlatformUI.getDisplay().getActiveShell(), Activator.getPlugin().getString("_UI_label_button_add"),
				"Replace this simple dialog by a custom dialog.");
	}

	/**
	 * Handle the remove button selection.
	 * 
	 * @param listField
	 *            the specified list field
	 */
	protected void buttonRemovePressed(ListField listField) {
		if (listField != null) {
			// Each selected element is confirmed on its own; declining one keeps it and moves on
			// to the next.
			for (Object selectedValue : listField.getSelectedElements()) {
				String confirmMsg = fLabelProvider.getText(selectedValue);
				if (ExtendedPlatformUI.openConfirmDeleteDialog(confirmMsg)) {
					fPropertyBinding.removePropertyValue(selectedValue);
				}
			}
		}
	}

	/**
	 * Handle the organize button selection.<br>
	 */
	protected void buttonOrganizePressed(ListField listField) {
		FeatureEditorDialog dialog = createFeatureEditorDialog();
		// Closing the dialog with anything other than OK leaves the bound list unchanged.
		if (dialog.open() == Window.OK) {
			List<Object> listResultValue = dialog.getResult();
			List<Object> listCurrentValue = fPropertyBinding.getPropertyValues();
			// Skips the remove and add when the dialog returns the same values in the same order,
			// so no model change is made.
			boolean updateList = mustUpdateList(listCurrentValue, listResultValue);
			if (updateList) {
				if (fPropertyBinding.isSortChoices()) {
					// The result is sorted in place before it is added.
					Collections.sort(listResultValue, fPropertyBinding.getSortComparator());
				}
				// The whole content is replaced: all current values are removed, then the result
				// is added. The binding ends in the dialog's order, or in the sorted order when
				// choices are sorted.
				fPropertyBinding.removeAllPropertyValues(listCurrentValue);
				fPropertyBinding.addAllPropertyValues(listResultValue);
			}
		}
	}

	/**
	 * True when the values differ or only their order differs. Example: current [a, b] and result
	 * [b, a] give true through the final equals; [a, b] against [a, b] gives false.
	 */
	protected boolean mustUpdateList(List<Object> listCurrentValue, List<Object> listResultValue) {
		for (Object newValue : listResultValue) {
			if (!listCurrentValue.contains(newValue)) {
				return true;
			}
		}
		for (Object oldValue : listCurrentValue) {
			if (!listResultValue.contains(oldValue)) {
				return true;
			}
		}
		// the same values in another order
		return !listCurrentValue.equals(listResultValue);
	}

	/**
	 * Handle the up button selection.
	 * 
	 * @param listField
	 *            the specified list field
	 */
	protected void buttonUpPressed(ListField listField) {
		if (listField != null) {
			// Values move up in selection order, and the index is re-read each time because
			// earlier moves shift positions. Example: [a, b, c] with b and c selected: b goes to
			// 0, then c, now at 2, goes to 1, giving [b, c, a].
			for (Object selectedValue : listField.getSelectedElements()) {
				List<Object> listCurrentValue = fPropertyBinding.getPropertyValues();
				int index = listCurrentValue.indexOf(selectedValue);
				fPropertyBinding.movePropertyValue(selectedValue, index - 1);
			}
		}
	}

	/**
	 * Handle the down button selection.
	 * 
	 * @param listField
	 *            the specified list field
	 */
	protected void buttonDownPressed(ListField listField) {
		if (listField != null) {
			// the last selected value moves first, so that adjacent selected values do not swap back
			List<Object> selectedElements = listField.getSelectedElements();
			// Example: [a, b, c] with a and b selected: b moves to 2, giving [a, c, b], then a
			// moves from 0 to 1, giving [c, a, b].
			for (int i = selectedElements.size() - 1; i >= 0; i--) {
				Object selectedValue = selectedElements.get(i);
				List<Object> listCurrentValue = fPropertyBinding.getPropertyValues();
				int index = listCurrentValue.indexOf(selectedValue);
				fPropertyBinding.movePropertyValue(selectedValue, index + 1);
			}
		}
	}

	/**
	 * Handle the edit button selection.
	 * 
	 * @param listField
	 *            the specified list field
	 */
	protected void buttonEditPressed(ListField listField) {
		MessageDialog.openInformation(ExtendedPlatformUI.getDisplay().getActiveShell(), Activator.getPlugin().getString("_UI_label_button_edit"),
				"Replace this simple dialog by a custom dialog.");
	}

	/**
	 * Handle the duplicate button selection.
	 * 
	 * @param listField
	 *            the specified list field
	 * @return the duplicated object
	 */
	protected Object buttonDuplicatePressed(ListField listField) {
		MessageDialog.openInformation(ExtendedPlatformUI.getDisplay().getActiveShell(), Activator.getPlugin().getString("_UI_label_button_duplicate"),
				"Replace this simple dialog by a custom dialog.");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.artop.ecl.platform.ui.fields.adapters.IListAdapter#doubleClicked(org.artop.ecl. platform.ui.fields.ListField)
	 */
	public void doubleClicked(ListField listField) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.artop.ecl.platform.ui.fields.adapters.IListAdapter#selectionChanged(org.artop.ecl. platform.ui.fields.ListField)
	 */
	public void selectionChanged(ListField listField) {
		List<Object> selectedElements = listField.getSelectedElements();
		// Buttons not shown are skipped. New, Add and Organize are never disabled here, since they
		// do not depend on the selection.
		if (fEditButtonIndex != -1) {
			listField.enableButton(fEditButtonIndex, !selectedElements.isEmpty());
		}
		if (fRemoveButtonIndex != -1) {
			listField.enableButton(fRemoveButtonIndex, !selectedElements.isEmpty());
		}
		if (fUpButtonIndex != -1) {
			// Up and Down also need the list field to allow the move, so they are disabled at the
			// top or the bottom of the list.
			listField.enableButton(fUpButtonIndex, !selectedElements.isEmpty() && listField.canMoveUp());
		}
		if (fDownButtonIndex != -1) {
			listField.enableButton(fDownButtonIndex, !selectedElements.isEmpty() && listField.canMoveDown());
		}
		if (fDuplicateButtonIndex != -1) {
			listField.enableButton(fDuplicateButtonIndex, !selectedElements.isEmpty());
		}
	}

	/**
	 * Creates the Feature Editor Dialog.<br>
	 * This is the EMF Dialog used to organize the list values.
	 * 
	 * @return the FeatureEditorDialog
	 */
	protected FeatureEditorDialog createFeatureEditorDialog() {
		String label = fPropertyBinding.getDisplayName();
		Object object = fPropertyBinding.getValueOwner();
		// A value feature is required here, unlike adjustButtonTypes, which accepts a binding
		// without one.
		EClassifier eType = fPropertyBinding.getValueFeature().getEType();
		boolean isSorted = fPropertyBinding.isSortChoices();
		List<Object> initialValues = fPropertyBinding.getPropertyValues();
		List<Object> choiceOfValues = fPropertyBinding.getChoiceOfValues();
		Shell shell = ExtendedPlatformUI.getDisplay().getActiveShell();
		// The dialog starts from the current values and offers the binding's choices. false
		// disables multi-line entry, and isSorted makes the dialog sort the choices.
		FeatureEditorDialog dialog = new FeatureEditorDialog(shell, fLabelProvider, object, eType, initialValues, label,
				choiceOfValues, false, isSorted);
		return dialog;
	}

}

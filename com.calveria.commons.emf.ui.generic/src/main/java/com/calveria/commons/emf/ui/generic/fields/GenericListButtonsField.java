/*
 * Shows a many-valued property binding as a list with a row of buttons chosen by the buttonTypes
 * bit mask. initializeFields builds the button labels, which records where the selection-dependent
 * buttons sit in the row, then creates the ListButtonsField around the list adapter and fills it
 * with the binding's values. The adapter is the one passed to the constructor, or else one made
 * once by createListAdapter. doCreateContent, doRefreshField, doInputChanged, getSelection and
 * setSelection do nothing while listField is null, so initializeFields has to run before they do
 * anything.
 */
package com.calveria.commons.emf.ui.generic.fields;

import com.calveria.commons.emf.bindings.generic.IManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.ui.generic.adapters.GenericListAdapter;
import com.calveria.commons.emf.ui.generic.internal.Activator;
import com.calveria.commons.emf.ui.generic.util.IButtonTypes;
import com.calveria.commons.emf.ui.generic.wizards.GenericNewWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.artop.ecl.platform.ui.fields.ListButtonsField;
import org.artop.ecl.platform.ui.fields.ListField;
import org.artop.ecl.platform.ui.fields.adapters.IListAdapter;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class GenericListButtonsField extends AbstractGenericField implements IGenericSelectionField {

	protected ListField listField;

	/**
	 * Positions in the button row of the buttons whose enablement follows the selection. They are
	 * set by getButtonsLabels, and -1 means the button is not shown.
	 */
	private int fRemoveButtonIndex = -1;
	private int fUpButtonIndex = -1;
	private int fDownButtonIndex = -1;
	private int fEditButtonIndex = -1;
	private int fDuplicateButtonIndex = -1;

	// All buttons: new, add, duplicate, remove, organize, up, down, edit
	protected Integer buttonTypes = IButtonTypes.ALL_BUTTONS;

	protected ILabelProvider labelProvider;

	/**
	 * Either supplied by the constructor, possibly null, or filled in later by getListAdapter.
	 */
	private IListAdapter listAdapter;

	public GenericListButtonsField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer,
			IListAdapter listAdapter, ILabelProvider labelProvider, int buttonTypes) {
		super(propertyBinding, widgetFactory, customizer);
		this.listAdapter = listAdapter;
		this.labelProvider = labelProvider;
		this.buttonTypes = buttonTypes;
	}

	public GenericListButtonsField(Object object, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer,
			IListAdapter listAdapter, ILabelProvider labelProvider, int buttonTypes) {
		super(object, property, widgetFactory, customizer);
		this.listAdapter = listAdapter;
		this.labelProvider = labelProvider;
		this.buttonTypes = buttonTypes;
	}

	public GenericListButtonsField(Object object, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer,
			IListAdapter listAdapter, ILabelProvider labelProvider, int buttonTypes) {
		super(object, feature, widgetFactory, customizer);
		this.listAdapter = listAdapter;
		this.labelProvider = labelProvider;
		this.buttonTypes = buttonTypes;
	}

	@Override
	protected void initializeFields() {
		// The labels are computed first because getButtonsLabels records the button indexes that
		// updateButtonsState later uses against this same array order.
		List<String> buttonsLabels = getButtonsLabels(buttonTypes);
		listField = new ListButtonsField(getListAdapter(), buttonsLabels.toArray(new String[0]), labelProvider);
		listField.setLabelText(fPropertyBinding.getDisplayName() + getLabelPostfix(fPropertyBinding.getPropertyFeature()));
		listField.setToolTipText(fPropertyBinding.getDescription());

		// The cast needs a many-valued binding. When sorting is requested, Collections.sort
		// reorders the returned list in place with the binding's comparator before it is shown.
		List<Object> propertyValues = ((IManyPropertyBinding) fPropertyBinding).getPropertyValues();
		if (fPropertyBinding.isSortChoices()) {
			Collections.sort(propertyValues, fPropertyBinding.getSortComparator());
		}
		listField.setElements(propertyValues);

		// Sets the initial enablement. With an empty selection, remove, edit, duplicate, up and
		// down all start disabled.
		updateButtonsState();
	}

	/**
	 * Final, so the order cannot be changed: an adapter given to the constructor wins, and
	 * otherwise createListAdapter is called once and its result is cached.
	 */
	protected final IListAdapter getListAdapter() {
		if (listAdapter == null) {
			listAdapter = createListAdapter((IManyPropertyBinding) fPropertyBinding, labelProvider, buttonTypes);
		}
		return listAdapter;
	}

	/**
	 * Overridable hook. By default it returns a GenericListAdapter configured with the same label
	 * provider, button mask and the GenericNewWizard class.
	 */
	protected IListAdapter createListAdapter(final IManyPropertyBinding propertyBinding, ILabelProvider labelProvider, Integer buttonTypes) {
		return new GenericListAdapter(propertyBinding, labelProvider, buttonTypes, GenericNewWizard.class);
	}

	/**
	 * Adds labels in the fixed order new, add, duplicate, remove, organize, up, down, edit.
	 * currentButtonIndex counts every label added, so each recorded index equals that button's
	 * position. For example, NEW|REMOVE|UP gives new, remove and up, with fRemoveButtonIndex=1 and
	 * fUpButtonIndex=2.
	 */
	private List<String> getButtonsLabels(Integer buttonType) {

		int currentButtonIndex = 0;
		List<String> buttonsLabels = new ArrayList<String>();

		if ((buttonType & IButtonTypes.NEW) != 0) {
			currentButtonIndex++;
			buttonsLabels.add(Activator.getPlugin().getString("_UI_label_button_new")); //$NON-NLS-1$
		}
		if ((buttonType & IButtonTypes.ADD) != 0) {
			EClassifier type = fPropertyBinding.getValueFeature().getEType();
			// Add is offered only for non-data types or enums. For a plain data type such as a
			// string attribute, no label is added even if the flag is set, and the later indexes
			// shift down by one.
			if (!(type instanceof EDataType) || type instanceof EEnum) {
				currentButtonIndex++;
				buttonsLabels.add(Activator.getPlugin().getString("_UI_label_button_add")); //$NON-NLS-1$
			}
		}
		if ((buttonType & IButtonTypes.DUPLICATE) != 0) {
			fDuplicateButtonIndex = currentButtonIndex++;
			buttonsLabels.add(Activator.getPlugin().getString("_UI_label_button_duplicate")); //$NON-NLS-1$
		}
		if ((buttonType & IButtonTypes.REMOVE) != 0) {
			fRemoveButtonIndex = currentButtonIndex++;
			buttonsLabels.add(Activator.getPlugin().getString("_UI_label_button_remove")); //$NON-NLS-1$
		}
		if ((buttonType & IButtonTypes.ORGANIZE) != 0) {
			currentButtonIndex++;
			buttonsLabels.add(Activator.getPlugin().getString("_UI_label_button_organize")); //$NON-NLS-1$
		}
		if ((buttonType & IButtonTypes.UP) != 0) {
			fUpButtonIndex = currentButtonIndex++;
			buttonsLabels.add(Activator.getPlugin().getString("_UI_label_button_up")); //$NON-NLS-1$
		}
		if ((buttonType & IButtonTypes.DOWN) != 0) {
			fDownButtonIndex = currentButtonIndex++;
			buttonsLabels.add(Activator.getPlugin().getString("_UI_label_button_down")); //$NON-NLS-1$
		}
		if ((buttonType & IButtonTypes.EDIT) != 0) {
			fEditButtonIndex = currentButtonIndex++;
			buttonsLabels.add(Activator.getPlugin().getString("_UI_label_button_edit")); //$NON-NLS-1$
		}

		return buttonsLabels;
	}

	/**
	 * Remove, edit and duplicate need a non-empty selection, and up and down also need canMoveUp
	 * or canMoveDown. Buttons whose index is -1 are skipped.
	 */
	private void updateButtonsState() {
		if (listField != null) {
			List<Object> selection = listField.getSelectedElements();
			if (fRemoveButtonIndex != -1) {
				listField.enableButton(fRemoveButtonIndex, !selection.isEmpty());
			}
			if (fUpButtonIndex != -1) {
				listField.enableButton(fUpButtonIndex, !selection.isEmpty() && listField.canMoveUp());
			}
			if (fDownButtonIndex != -1) {
				listField.enableButton(fDownButtonIndex, !selection.isEmpty() && listField.canMoveDown());
			}
			if (fEditButtonIndex != -1) {
				listField.enableButton(fEditButtonIndex, !selection.isEmpty());
			}
			if (fDuplicateButtonIndex != -1) {
				listField.enableButton(fDuplicateButtonIndex, !selection.isEmpty());
			}
		}
	}

	@Override
	protected void doCreateContent(Composite parent) {
		if (listField != null) {
			// Falls back to 2 columns when the parent's layout is neither a TableWrapLayout nor a
			// GridLayout, including when it has no layout.
			int nbColumns = 2;
			Layout layout = parent.getLayout();
			if (layout instanceof TableWrapLayout) {
				nbColumns = ((TableWrapLayout) layout).numColumns;
			} else if (layout instanceof GridLayout) {
				nbColumns = ((GridLayout) layout).numColumns;
			}
			listField.fillIntoGrid(parent, nbColumns);
		}
	}

	@Override
	protected void doRefreshField(IPropertyBinding propertyBinding) {
		if (listField != null) {
			// Replaces the elements with the binding's current values. The sort applied in
			// initializeFields is not repeated here.
			listField.setElements(((IManyPropertyBinding) propertyBinding).getPropertyValues());
		}
	}

	@Override
	protected void doInputChanged() {
		if (listField != null && isAccessible()) {
			// The display name and label postfix depend on the current input, so the label is
			// rebuilt each time the input changes.
			listField.setLabelText(fPropertyBinding.getDisplayName() + getLabelPostfix(fPropertyBinding.getPropertyFeature()));
		}
	}

	@Override
	public ISelection getSelection() {
		// Returns an empty selection until initializeFields has created the list field.
		return (listField != null) ? new StructuredSelection(listField.getSelectedElements()) : StructuredSelection.EMPTY;
	}

	public void setSelection(ISelection selection) {
		if (listField != null) {
			listField.selectElements(selection);
		}
	}

	@Override
	public boolean isAccessible() {
		// True only once both the label control and the list control exist, which doInputChanged
		// checks before it touches the label.
		if (listField.getLabelControl() != null && listField.getListControl() != null) {
			return true;
		} else {
			return false;
		}
	}
}

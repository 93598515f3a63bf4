package com.calveria.commons.emf.ui.generic.dialogs;

import com.calveria.commons.emf.bindings.generic.IGlobalPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.registry.PropertyBindingRegistry;
import com.calveria.commons.emf.bindings.generic.util.PropertyBindingUtil;
import com.calveria.commons.emf.ui.generic.adapters.GenericDialogListAdapter;
import com.calveria.commons.emf.ui.generic.fields.IGenericField;
import com.calveria.commons.emf.ui.generic.messages.GenericFieldsMessages;
import com.calveria.commons.emf.ui.generic.wizards.GenericNewWizard;

import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.artop.ecl.platform.ui.fields.ListButtonsField;
import org.artop.ecl.platform.ui.fields.ListField;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog that the button of a field opens to pick a value of a property of an owner, for the field:
 * the list shows every object of the property's value type in the model of the owner (the global
 * binding of that type). It is driven by a {@link GenericDialogListAdapter}, which tells the dialog
 * of each selection.
 */
public class GenericEditListDialog extends GenericDialog {

	private final IManyPropertyBinding fListBinding;

	private final ListField fListField;

	private ISelection fSelection = StructuredSelection.EMPTY;

	public GenericEditListDialog(Shell parentShell, Object propertyOwner, IProperty property, IWidgetFactory widgetFactory, IGenericField genericField) {
		super(parentShell, GenericFieldsMessages.dlg_editList_title,
				NLS.bind(GenericFieldsMessages.dlg_editList_message, genericField.getPropertyBinding().getDisplayName()));
		IPropertyBindingCustomizer customizer = PropertyBindingUtil.getPropertyBindingCustomizer(WorkspaceEditingDomainUtil.getEditingDomain(propertyOwner));
		IPropertyBinding binding = PropertyBindingRegistry.INSTANCE.getPropertyBinding(propertyOwner, property, customizer);
		// The list binding is found from the value type of the owner's binding and the property's
		// value key, so the list offers every object of that type rather than only the property's
		// current values.
		IGlobalPropertyBinding listBinding = PropertyBindingRegistry.INSTANCE.getGlobalPropertyBinding(binding.getValueType(), property.getValueKey(), customizer);
		// Gives the global binding the owner and feature as its context, so it is scoped to the
		// owner's model.
		listBinding.setPropertyContext(propertyOwner, property.getFeature());
		// The cast assumes that the global binding for the value type is many-valued; any other
		// binding fails here with a ClassCastException.
		fListBinding = (IManyPropertyBinding) listBinding;
		ILabelProvider labelProvider = customizer.getLabelProvider(propertyOwner);
		// The adapter gets this dialog so that it can report each selection change through
		// updateListSelection.
		fListField = new ListButtonsField(new GenericDialogListAdapter(this, fListBinding, labelProvider, 0, GenericNewWizard.class), new String[0], labelProvider);
		fListField.setLabelText(binding.getDisplayName() + ":"); //$NON-NLS-1$
	}

	@Override
	protected void createContent(Composite composite) {
		composite.setLayout(new GridLayout(3, false));
		// The elements are read when the content is created, not in the constructor, so the list
		// shows the values as they are when the dialog opens.
		fListField.setElements(fListBinding.getPropertyValues());
		fListField.fillIntoGrid(composite, 3);
		// The cast relies on fillIntoGrid having given the list control GridData.
		GridData data = (GridData) fListField.getListControl().getLayoutData();
		data.verticalAlignment = SWT.FILL;
		// The list starts about ten text lines high and fills vertically as the resizable dialog
		// grows.
		data.heightHint = convertHeightInCharsToPixels(10);
	}

	/**
	 * Keeps the elements selected in the list as the value picked.
	 */
	public void updateListSelection(ListField listField) {
		// Each change replaces the whole selection, so it always holds what the list currently
		// selects. It starts as EMPTY, so getSelection never returns null.
		fSelection = new StructuredSelection(listField.getSelectedElements());
	}

	/**
	 * Returns the value picked, an empty selection where none is.
	 */
	public ISelection getSelection() {
		return fSelection;
	}
}

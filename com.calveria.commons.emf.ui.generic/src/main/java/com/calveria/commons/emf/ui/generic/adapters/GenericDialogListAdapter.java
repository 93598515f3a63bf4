/*
 * Extends the generic list adapter with a back-reference to its GenericEditListDialog. Each list
 * selection change first updates the button enablement and then reports the new selection to that
 * dialog.
 */
package com.calveria.commons.emf.ui.generic.adapters;

import com.calveria.commons.emf.bindings.generic.IManyPropertyBinding;
import com.calveria.commons.emf.ui.generic.dialogs.GenericEditListDialog;
import com.calveria.commons.emf.ui.generic.wizards.IGenericNewWizard;

import org.artop.ecl.platform.ui.fields.ListField;
import org.eclipse.jface.viewers.ILabelProvider;

/**
 * A {@link GenericListAdapter} that notifies its {@link GenericEditListDialog} whenever the list selection changes.
 */
public class GenericDialogListAdapter extends GenericListAdapter {

	protected GenericEditListDialog fDialog;

	public GenericDialogListAdapter(GenericEditListDialog dialog, IManyPropertyBinding propertyBinding, ILabelProvider labelProvider,
			Integer buttonTypes, Class<? extends IGenericNewWizard> wizardType) {
		super(propertyBinding, labelProvider, buttonTypes, wizardType);
		// Stored without a null check. A null dialog is only noticed when the selection first
		// changes.
		this.fDialog = dialog;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calveria.commons.emf.ui.generic.adapters.GenericListAdapter#selectionChanged (org.artop.ecl.platform.ui.fields.ListField)
	 */
	@Override
	public void selectionChanged(ListField listField) {
		// Runs first so that the buttons are enabled or disabled before the dialog reacts to the
		// new selection.
		super.selectionChanged(listField);
		fDialog.updateListSelection(listField);
	}

}

package com.calveria.commons.emf.ui.forms.generic.fields.adapters;

import com.calveria.commons.emf.bindings.generic.IManyPropertyBinding;
import com.calveria.commons.emf.ui.generic.adapters.GenericListAdapter;
import com.calveria.commons.emf.ui.generic.wizards.IGenericNewWizard;

import org.artop.ecl.emf.ui.actions.BasicOpenInEditorAction;
import org.artop.ecl.platform.ui.fields.ListField;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;

/** 
 * This implementation of the abstract ListField.Adapter class should be used
 * with Eclipse form based user interface.
 *
 * <div class="WARNING">This class is not intended to be instantiated nor subclassed by all clients.</div>
 */
public class GenericFormListAdapter extends GenericListAdapter {

    public GenericFormListAdapter(IManyPropertyBinding propertyBinding, ILabelProvider labelProvider, Integer buttonTypes, Class<? extends IGenericNewWizard> wizardType) {
        super(propertyBinding, labelProvider, buttonTypes, wizardType);
    }

    /**
     * Opens the single selected element in its editor.
     */
    public void doubleClicked(ListField field) {
        // Exactly one element must be selected. A double click with none or several selected does
        // nothing.
        if (field.getSelectedElements().size() == 1) {
            BasicOpenInEditorAction openInEditorAction = new BasicOpenInEditorAction();
            // The action runs only when it accepts the selection.
            if (openInEditorAction.updateSelection(new StructuredSelection(field.getSelectedElements().get(0)))) {
                openInEditorAction.run();
            }
        }
    }

}

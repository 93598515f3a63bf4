/*
 * Extends the wizard contract with per-page caches of field factories and field managers, which
 * can be dropped so the next request builds new ones. It also gives access to the new object value
 * the wizard produced and a hook for preparing it.
 */
package com.calveria.commons.emf.ui.generic.wizards;

import com.calveria.commons.emf.ui.generic.manager.GenericFieldManager;
import com.calveria.commons.emf.ui.generic.util.IFieldFactory;
import com.calveria.commons.emf.ui.generic.wizards.pages.IGenericNewWizardPage;

import org.eclipse.jface.wizard.IWizard;

public interface IGenericNewWizard extends IWizard {
	IFieldFactory getFieldFactory(IGenericNewWizardPage page);

	GenericFieldManager getFieldManager(IGenericNewWizardPage page);

	boolean removeFieldFactory(IGenericNewWizardPage page);

	boolean removeFieldManager(IGenericNewWizardPage page);

	Object getNewPropertyValue();

	void prepareNewObjectPropertyValue(Object newObjectPropertyValue);
}

package com.calveria.commons.emf.ui.generic.wizards.pages;

import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;

import org.artop.ecl.platform.ui.fields.IFieldListener;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * Définition d'une page pour un wizard générique.
 * 
 */
public interface IGenericNewWizardPage extends IWizardPage, IFieldListener {

	/**
	 * Recupere la strategie permettant de binder les proprietes du type d'objet
	 * courant.
	 * 
	 * @return strategie de binding des proprietes
	 */
	public IPropertyBindingCustomizer getPropertyBindingCustomizer();

	/**
	 * Prepare l'objet geree en fonction des entrees de l'utilisateur.
	 */
	public void prepareObject();

	/**
	 * Reset l'objet geree en fonction des entrees de l'utilisateur.
	 */
	public void resetObject();

}

package com.calveria.commons.emf.ui.generic.internal.wizards;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.registry.AbstractGenericPropertyContributionRegistry;
import com.calveria.commons.emf.ui.generic.internal.Activator;
import com.calveria.commons.emf.ui.generic.wizards.delegates.GenericNewWizardDelegate;
import com.calveria.commons.emf.ui.generic.wizards.delegates.IGenericNewWizardDelegate;

/**
 * A registry of wizard that can be used to create new instance of abstract types.<br>
 * Wizards depend on how their property are bound. They can be customized if
 * their property are bound to objects instead of EObjects.<br>
 * The registry manages the resolution of wizard property using the mapping registry.
 * 
 */
public final class NewWizardsRegistry extends AbstractGenericPropertyContributionRegistry<IGenericNewWizardDelegate> {

	/**
	 * Singleton instance.
	 */
	public final static NewWizardsRegistry INSTANCE = new NewWizardsRegistry();

	/**
	 * List of new wizards extension.
	 */
	private static final String EXTP_NEW_WIZARDS = "newWizards"; //$NON-NLS-1$
	
	/**
	 * New wizard delegate extension node name.
	 */
	private static final String NODE_WIZARD_DELEGATE = "wizardDelegate"; //$NON-NLS-1$
	

	/**
	 * Singleton constructor of this class.<br>
	 */
	private NewWizardsRegistry() {
	}

	
	/**
	 * Returns the wizard delegate contributed for the given property.
	 */
	public IGenericNewWizardDelegate getWizardDelegate(Object input, IProperty property, IPropertyBindingCustomizer customizer) {
		// Resolution is left to the base registry. The customizer takes part in it because which
		// delegate fits depends on how the property is bound.
		return getPropertyContribution(input,property,customizer);
	}
	
	
	/** [inheritDoc] */
	@Override
	protected Class<IGenericNewWizardDelegate> getExpectedClass() {
		return IGenericNewWizardDelegate.class;
	}

	
	/** [inheritDoc] */
	@Override
	protected String getExtensionPointName() {
		return EXTP_NEW_WIZARDS;
	}
	

	/** [inheritDoc] */
	@Override
	protected String getExtensionNodeName() {
		return NODE_WIZARD_DELEGATE;
	}

	
	/** [inheritDoc] */
	@Override
	protected String getPluginId() {
		// The extension point is looked up under this bundle's symbolic name, so newWizards must
		// be declared under that same id.
		return Activator.getPlugin().getSymbolicName();
	}
	


	/** [inheritDoc] */
	@Override
	protected Class<? extends IGenericNewWizardDelegate> createGenericPropertyContributionType(IProperty property) {
		// Every generic contribution created for a property is a GenericNewWizardDelegate,
		// whatever the property.
		return GenericNewWizardDelegate.class;
	}
	

	/** [inheritDoc] */
	@Override
	protected Object[] getDeleteKey(IGenericNewWizardDelegate contribution) {
		// The delete key pairs the binding's owner with its property. A delegate without a binding
		// yields {null, null}, so all such delegates share one key.
		IPropertyBinding binding = contribution.getPropertyBinding();
		Object owner = binding!=null?binding.getPropertyOwner():null;
		IProperty property = binding!=null?binding.getProperty():null;
		return new Object[]{owner,property};
	}

}

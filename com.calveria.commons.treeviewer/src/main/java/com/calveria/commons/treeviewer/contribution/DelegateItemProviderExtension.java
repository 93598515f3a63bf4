/*
 * Reads one configuration element of the delegateItemProvider extension point into three fields:
 * the extended class name, the delegating provider class name, and an instantiated
 * IDelegateItemProvider. All reading happens in the constructor, and any failure there is logged
 * instead of thrown, so each getter may return null for an unreadable contribution.
 */
package com.calveria.commons.treeviewer.contribution;

import com.calveria.commons.treeviewer.Activator;
import com.calveria.commons.treeviewer.IDelegateItemProvider;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Status;

public class DelegateItemProviderExtension {
	/**
	 * Extension point identifier, followed by the three attribute names read from each of its
	 * elements.
	 */
	public final static String EXTENSION_POINT_ID = "com.calveria.commons.treeviewer.delegateItemProvider";
	public final static String EXTENDED_CLASS_NAME_ATT = "extendedClassName";
	public final static String DELEGATING_ITEM_PROVIDER_CLASS_NAME_ATT = "delegatingItemProviderClassName";
	public final static String DELEGATE_ITEM_PROVIDER_CLASS_ATT = "delegateItemProvider";

	/**
	 * Wrapper Delegate
	 */
	protected IDelegateItemProvider delegateItemProvider;
	
	/**
	 * Delegating class Name
	 */
	protected String delegatingItemProviderClassName;
	
	/**
	 * Extended class name
	 */
	protected String extendedClassName;

	/**
	 * @param configurationElement
	 */
	public DelegateItemProviderExtension(IConfigurationElement configurationElement) {
		// The steps run in order and stop at the first exception: a missing extendedClassName
		// leaves all three fields null, while a failing provider instantiation leaves the two
		// names set and the provider null.
		try {
			extendedClassName = getAttribute(configurationElement, EXTENDED_CLASS_NAME_ATT, null);
			delegatingItemProviderClassName = getAttribute(configurationElement, DELEGATING_ITEM_PROVIDER_CLASS_NAME_ATT, null);
			// The contributed class is instantiated by the platform; a wrong type fails the cast
			// and lands in the same catch.
			delegateItemProvider = (IDelegateItemProvider)configurationElement.createExecutableExtension(DELEGATE_ITEM_PROVIDER_CLASS_ATT);
		} catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, Activator.PLUGIN_ID, "Could not read a delegateItemProvider extension of " + configurationElement.getNamespaceIdentifier(), e));
		}
	}

	/**
	 * Returns the value for a simple attribute.
	 * 
	 * @return The attribute value.
	 * 
	 */
	protected String getAttribute(IConfigurationElement configurationElement,
			String name, String defaultValue) {
		// A present attribute wins, then a non-null default; the constructor passes null defaults,
		// so every missing attribute throws here.
		String value = configurationElement.getAttribute(name);
		if (value != null)
			return value;
		if (defaultValue != null)
			return defaultValue;
		throw new IllegalArgumentException("Missing " + name + " attribute");
	}

	/**
	 * @return Wrapper.
	 */
	public IDelegateItemProvider getDelegateItemProvider() {
		// Null when the constructor could not create the provider.
		return delegateItemProvider;
	}

	/**
	 * @return Delegating Class Name
	 */
	public String getDelegatingItemProviderClassName() {
		return delegatingItemProviderClassName;
	}

	/**
	 * @return Extended class name
	 */
	public String getExtendedClassName() {
		return extendedClassName;
	}

}

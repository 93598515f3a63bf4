package com.calveria.commons.treeviewer.contribution;

import com.calveria.commons.treeviewer.Activator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Status;

/**
 * A contribution extension defines a the extension of a class. The first
 * attribute "contributedClass" is the class to extend, e.g the
 * EClassItemProvider, and the second "contributorClass" is the extender class,
 * e.g. the BusinessEClassItemProvider.
 * 
 */
public class ContributionExtension {
	/**
	 * Contribution extension ID
	 */
	public final static String EXTENSION_POINT_ID = "com.calveria.commons.treeviewer.contributor";
	
	/**
	 * Contributed class attribute.
	 */
	public final static String CONTRIBUTED_CLASS_ATT = "contributedClass";

	/**
	 * Contributor class attribute.
	 */
	public final static String CONTRIBUTOR_CLASS_ATT = "contributorClass";
	
	/**
	 * The extender class
	 */
	protected Class<?> contributorClass;
	
	/**
	 * The class to be extended
	 */
	protected String contributedClassName;

	/**
	 * @param configurationElement
	 */
	public ContributionExtension(IConfigurationElement configurationElement) {
		// Any failure is logged, leaving the fields unset, so both getters can return null.
		try {
			// A null default makes a missing attribute throw IllegalArgumentException, so the
			// contributor is then not created either.
			contributedClassName = getAttribute(configurationElement, CONTRIBUTED_CLASS_ATT, null);
			// The instance is created only to obtain its class and is then discarded.
			contributorClass = configurationElement.createExecutableExtension(CONTRIBUTOR_CLASS_ATT).getClass();
		} catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, Activator.PLUGIN_ID, "Could not read a contributor extension of " + configurationElement.getNamespaceIdentifier(), e));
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
		// Any non-null value is returned as is, even an empty one.
		String value = configurationElement.getAttribute(name);
		if (value != null)
			return value;
		if (defaultValue != null)
			return defaultValue;
		throw new IllegalArgumentException("Missing " + name + " attribute");
	}

	/**
	 * @return class to be extended.
	 */
	public String getContributedClassName() {
		return contributedClassName;
	}

	/**
	 * @return class which extends
	 */
	public Class<?> getContributorClass() {
		return contributorClass;
	}

}

/*
 * Stand-in for Artop ECL's PropertyFilter, which is not served on Maven Central:
 * decides which features of an object get a property field.
 */
package org.artop.ecl.emf.properties;

import org.eclipse.emf.ecore.EStructuralFeature;

public abstract class PropertyFilter {

	/**
	 * Returns <code>true</code> where the feature of the object is to be shown.
	 */
	public abstract boolean accept(Object object, EStructuralFeature feature);
}

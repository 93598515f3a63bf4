package com.calveria.commons.emf.bindings.generic;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A global property binding is a property binding that is not bound to a
 * specific property owner/feature (and therefore cannot be shared for all
 * owners of the same type). <u>It is useful to get all values in the model of a
 * given type and when values to select can be easily found by a label
 * provider</u>.
 * 
 */
public interface IGlobalPropertyBinding extends IPropertyBinding {

	/**
	 * Sets the property context of this binding.
	 * 
	 * @param owner
	 *          the owner object
	 * @param feature
	 *          the feature of the owner object
	 */
	void setPropertyContext(Object owner, EStructuralFeature feature);

}

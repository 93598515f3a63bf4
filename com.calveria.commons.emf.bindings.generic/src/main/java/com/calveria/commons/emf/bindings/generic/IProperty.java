package com.calveria.commons.emf.bindings.generic;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Basic interface for property definition aggregating an optional
 * <code>EStructuralFeature</code> and an optional type to which the property
 * value belongs.
 * 
 */
public interface IProperty {

	/**
	 * Gets the structural feature of the property.
	 * 
	 * @return the structural feature
	 */
	EStructuralFeature getFeature();

	/**
	 * Sets the structural feature of the property.
	 * 
	 * @param feature
	 *          the structural feature
	 */
	void setFeature(EStructuralFeature feature);

	/**
	 * Gets the type of the value property.
	 * 
	 * @return the type of the value
	 */
	Class<?> getValueType();

	/**
	 * Gets the key of the type of the value property.
	 * 
	 * @return the key of the type of the value
	 */
	Object getValueKey();
}

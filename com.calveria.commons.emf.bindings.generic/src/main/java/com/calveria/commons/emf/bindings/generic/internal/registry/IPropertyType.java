package com.calveria.commons.emf.bindings.generic.internal.registry;

/**
 * The internal interface used to identify a property type in the properties
 * registry.<br>
 * It basically defines an EMF feature and optionally its value type to
 * distinguish several custom property types for the same feature.
 * 
 */
public interface IPropertyType {

  /**
   * Gets the name of the EMF feature to which the property contribution will
   * apply to.
   * 
   * @return the name of the feature to consider
   */
  String getFeatureName();

  /**
   * Gets the type of property value to consider for the EMF feature if the EMF
   * feature type is not specific enough to define an unique property type.
   * 
   * @return the type of property value to consider or <code>null</code> if none
   *         should be considered
   */
  Class<?> getValueType();
}

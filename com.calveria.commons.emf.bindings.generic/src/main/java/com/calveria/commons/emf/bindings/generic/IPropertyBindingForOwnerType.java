package com.calveria.commons.emf.bindings.generic;

/**
 * A property binding for a type of owner is a property binding that is bound to
 * a specific property owner to allow sharing the same binding among all owners
 * of the same type.
 * 
 */
public interface IPropertyBindingForOwnerType extends IPropertyBinding {

  /**
   * Sets the owner object of the property.
   * 
   * @param owner
   *          the owner object of the property
   */
  void setPropertyOwner(Object owner);

}

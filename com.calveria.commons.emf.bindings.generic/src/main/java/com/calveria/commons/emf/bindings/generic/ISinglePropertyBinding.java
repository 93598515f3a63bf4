package com.calveria.commons.emf.bindings.generic;

import org.eclipse.core.runtime.IStatus;

/**
 * A single values property binding is a property binding that holds a value that
 * is considered as on and not intended to contain other values. The type of such
 * property is basically not <code>java.util.List</code>.
 * 
 */
public interface ISinglePropertyBinding extends IPropertyBinding {

  /**
   * Gets the property value for an owner/feature binding.
   * 
   * @return the value of the property
   */
  Object getPropertyValue();

  /**
   * Sets a new property value for an owner/feature binding.
   * 
   * @param newValue
   *          the new value to set on the corresponding property
   * @return <code>Status.OK_STATUS</code> if the value is set, a
   *         <code>Status.CANCEL_STATUS</code> otherwise or an
   *         <code>IStatus.ERROR_STATUS</code> in case of an error
   */
  IStatus setPropertyValue(Object newValue);

}

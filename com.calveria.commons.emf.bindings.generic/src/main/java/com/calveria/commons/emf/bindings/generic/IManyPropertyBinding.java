package com.calveria.commons.emf.bindings.generic;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * A many-values property binding is a property binding that holds a value whose
 * type is dedicated to containing other values. For example, a property of
 * type, basically, <code>java.util.List</code>, is a many-values property
 * whereas a property of type <code>java.lang.String</code> is not.
 * 
 */
public interface IManyPropertyBinding extends IPropertyBinding {

  /**
   * Gets the property values for an owner/feature binding. The returned list is
   * a copy of the actual list of values. So direct operations like
   * adding/removing elements from this list will have no effect on the property
   * list value. Such operations on value lists should be done using the
   * add/move/remove methods of this binding.
   * 
   * @return the copy of values of the property
   */
  List<Object> getPropertyValues();

  /**
   * Adds a new value at the end of values.<br>
   * The value is added for an owner/feature binding.
   * 
   * @param newValue
   *          the value to add
   * @return <code>Status.OK_STATUS</code> if the value is added successfully, a
   *         <code>Status.CANCEL_STATUS</code> otherwise or an
   *         <code>IStatus.ERROR_STATUS</code> in case of an error
   */
  IStatus addPropertyValue(Object newValue);

  /**
   * Adds a new value at the given index. The remaining values are moved.<br>
   * The value is added for an owner/feature binding.
   * 
   * @param newValue
   *          the value to add
   * @param index
   *          the given index where to add the new value
   * @return <code>Status.OK_STATUS</code> if the value is added successfully, a
   *         <code>Status.CANCEL_STATUS</code> otherwise or an
   *         <code>IStatus.ERROR_STATUS</code> in case of an error
   */
  IStatus addPropertyValue(Object newValue, int index);

  /**
   * Adds new data values at the end of values.<br>
   * The values are added for an owner/feature binding.
   * 
   * @param values
   *          the values to add
   * @return <code>Status.OK_STATUS</code> if all values are added successfully,
   *         a <code>Status.CANCEL_STATUS</code> otherwise or an
   *         <code>IStatus.ERROR_STATUS</code> in case of an error
   */
  IStatus addAllPropertyValues(List<Object> values);

  /**
   * Adds new data values at the given index. The remaining data values
   * are moved.<br>
   * The values are added for an owner/feature binding.
   * 
   * @param values
   *          the values to add
   * @param index
   *          the given index where to add the new value
   * @return <code>Status.OK_STATUS</code> if the value is added successfully, a
   *         <code>Status.CANCEL_STATUS</code> otherwise or an
   *         <code>IStatus.ERROR_STATUS</code> in case of an error
   */
  IStatus addAllPropertyValues(List<Object> values, int index);

  /**
   * Moves an existing data value at the given index. The remaining data values
   * are also moved.<br>
   * The value is moved for an owner/feature binding.
   * 
   * @param value
   *          the value to move
   * @param newPosition
   *          the destination position of the moved data value
   * @return <code>Status.OK_STATUS</code> if the value is moved successfully, a
   *         <code>Status.CANCEL_STATUS</code> otherwise or an
   *         <code>IStatus.ERROR_STATUS</code> in case of an error
   */
  IStatus movePropertyValue(Object value, int newPosition);

  /**
   * Removes an existing value for an owner/feature binding.
   * 
   * @param value
   *          the value to remove
   * @return <code>Status.OK_STATUS</code> if the value is removed successfully,
   *         a <code>Status.CANCEL_STATUS</code> otherwise or an
   *         <code>IStatus.ERROR_STATUS</code> in case of an error
   */
  IStatus removePropertyValue(Object value);

  /**
   * Removes existing values for an owner/feature binding.
   * 
   * @param values
   *          the values to remove
   * @return <code>Status.OK_STATUS</code> if the value is removed successfully,
   *         a <code>Status.CANCEL_STATUS</code> otherwise or an
   *         <code>IStatus.ERROR_STATUS</code> in case of an error
   */
  IStatus removeAllPropertyValues(List<Object> values);

}

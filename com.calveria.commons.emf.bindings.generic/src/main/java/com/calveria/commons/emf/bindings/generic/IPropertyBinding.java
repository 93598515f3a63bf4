package com.calveria.commons.emf.bindings.generic;

import java.util.Comparator;
import java.util.List;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A property binding defines basic data (owner, property, label provider, etc)
 * associated to the graphical components depicted in the UI making proxy
 * between the data and these components.
 * 
 */
public interface IPropertyBinding {

  /**
   * Gets the target object, on which to execute operations.
   * 
   * @return the owner object of the property
   */
  Object getPropertyOwner();

  /**
   * Gets the feature of the target object to edit.
   * 
   * @return the feature of the property
   */
  EStructuralFeature getPropertyFeature();
  
  /**
   * Gets the owner of the value property, if the value property is aggregated
   * by another object. For example, this can be the case of a value index if
   * the value resides in a list.
   *
   * @return the owner of the value or <code>null</code>, if the value cannot
   *         be aggregated.
   */
  Object getValueOwner();
  
  /**
   * Gets the feature of the value owner, if the value property can be aggregated
   * by another object.
   * 
   * @return the feature of the value owner or <code>null</code>, if the value
   *         cannot be aggregated.
   */
  EStructuralFeature getValueFeature();

  /**
   * Gets the type of the value property.
   * 
   * @return the <code>EClassifier</code> of the value
   */
  EClassifier getValueEType();

  /**
   * Gets the type of the value property.
   * 
   * @return the type of the value
   */
  Class<?> getValueType();

  /**
   * Gets the key to provide in addition to the type of the value property in
   * case that a different type may actually be specified.
   * 
   * @return the key of the type of the value or <code>null</code> if the type
   *         is not specified
   */
  Object getValueKey();

  /**
   * Gets the property which can be the main property or an overridden property
   * 
   * @return the IProperty
   */
  IProperty getProperty();

  /**
   * Gets the name to display for the property.
   * 
   * @return the name of the property
   */
  String getDisplayName();

  /**
   * Gets the description of the property.
   * 
   * @return the description of the property
   */
  String getDescription();

  /**
   * Returns the label for the specified value.
   *
   * @param valueToLabel
   *          the value to get as label
   * @return the label of the specified value
   */
  String getValueLabel(Object valueToLabel);

  /**
   * Gets the choice of values, as a <code>List</code>, which can be assigned to
   * a property value.<br>
   * 
   * Note that the values in the list should not be modified to respect
   * typically a command stack approach.
   * 
   * @return the <code>List</code> of choices
   */
  List<Object> getChoiceOfValues();
  
  /**
   * Gets whether a text or multi-line text editor is required.
   * 
   * @return <code>true</code> if a multi-line text editor is required,
   *         <code>false</code> otherwise.
   */
  boolean isMultiLine();

  /**
   * Gets whether the choice of values shall be sorted or not.
   * 
   * @return <code>true</code> if the choice of values shall be sorted, 
   *         <code>false</code> otherwise
   */
  boolean isSortChoices();
  
  /**
   * Gets the sort comparator to use when sorting the current values belonging
   * to an owner/feature binding.
   * 
   * @return the <code>Comparator</code> to use to sort values.
   * @see org.eclipse.emf.ecore.util.EcoreUtil.SortComparator
   */
  Comparator<Object> getSortComparator();

  /**
   * Creates a new property value to assign to a owner/feature binding.
   * 
   * @return the new property value
   */
  Object createNewObjectPropertyValue();

  /**
   * Creates a new primitive value for a owner/feature binding, according to the
   * initial string value to assign to the property.
   * 
   * @param initialStringValue
   *          the initial string value with which to create the new primitive
   *          value properly
   * @return the new property value
   */
  Object createNewPrimitivePropertyValue(String initialStringValue);
  
  /**
   * Returns whether this property binding can edit the value(s) for the
   * owner/feature pair. This is in particular for a sub-property binding that
   * only the viewer of the property can be modified through external means.
   * <u>This is also useful for a global property binding that has no reference
   * on the owner/feature pair</u>.
   *
   * @return <code>true</code> if the value(s) can be edited, <code>false</code>
   *         otherwise.
   */
  boolean canModifyProperty();

}

package com.calveria.commons.emf.bindings.generic;

import java.util.Comparator;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;
import org.eclipse.jface.viewers.ILabelProvider;

/**
 * A property binding customizer defines generic data that will be used by all
 * property bindings to customize their common behaviors.
 * 
 */
public interface IPropertyBindingCustomizer {

  /**
   * Gets the item delegator of the registered EMF edit adapter factory to
   * provide extra information such as EMF structural features, value types and
   * children/type detection for the generic property bindings.
   * 
   * @param parent
   *          the parent object to which the item delegator should be used
   * @return the item delegator of the registered EMF edit adapter factory
   */
  AdapterFactoryItemDelegator getItemDelegator(Object parent);

  /**
   * Gets the label provider of the registered EMF edit adapter factory to
   * provide extra information such as labels and tooltips for the generic
   * property bindings.
   * 
   * @param parent
   *          the parent object to which the label provider should be used
   * @return the label provider of the registered EMF edit adapter factory
   */
  ILabelProvider getLabelProvider(Object parent);
  
  /**
   * Gets the sort comparator associated to an EMF feature if created.
   * 
   * @param feature
   *          the EMF feature from which to get the corresponding sort comparator
   * @return the sort comparator associated to the feature or <code>null</code>
   *         if none has been created
   * @see org.eclipse.emf.ecore.util.EcoreUtil.SortComparator
   */
  Comparator<Object> getSortComparator(EStructuralFeature feature);
  
  /**
   * Returns the root EPackage to which the specified parent object belongs.
   * This should be the EPackage that contains the EClass relative to the parent
   * object.
   * 
   * @param parent
   *          the parent object to which to get latest RootEPackage to which it
   *          belongs.
   * @return the root EPackage of the parent object, or <code>null</code> if the
   *           parent does not fall in the expected definition of a parent.
   */
  EPackage getRootEPackage(Object parent);
  
  /**
   * Returns the label for the specified input object from the specified feature.
   *
   * @param inputObject
   *          the input object which may also be the feature value.
   * @param feature
   *          the feature.
   * @param valueToLabel
   *          the value to get as label
   * @return the label of the specified value
   */
  String getValueLabel(Object inputObject, EStructuralFeature feature, Object valueToLabel);

}

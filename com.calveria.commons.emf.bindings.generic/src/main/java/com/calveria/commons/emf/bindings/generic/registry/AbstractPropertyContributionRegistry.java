package com.calveria.commons.emf.bindings.generic.registry;

import com.calveria.commons.emf.bindings.generic.Activator;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.internal.registry.BasicPropertyType;
import com.calveria.commons.emf.bindings.generic.internal.registry.IPropertyType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.artop.ecl.platform.messages.PlatformMessages;
import org.artop.ecl.platform.util.ExtendedPlatform;
import org.artop.ecl.platform.util.StatusUtil;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * Abstract definition of a property contribution registry composed of property
 * contributions that can be defined with a specific implementation of a
 * property binding.<br>
 * This allows to support elements that are generic to all property bindings of
 * a same owner or specifically to a property, applicable to all owners running
 * this property.
 * 
 */
public abstract class AbstractPropertyContributionRegistry<T> {

  protected static final String NODE_PROPERTY = "property"; //$NON-NLS-1$

  protected static final String ATTR_CLASS = "class"; //$NON-NLS-1$

  protected static final String ATTR_OWNER_TYPE = "ownerType"; //$NON-NLS-1$

  protected static final String ATTR_FEATURE_NAME = "featureName"; //$NON-NLS-1$

  protected static final String ATTR_VALUE_TYPE = "valueType"; //$NON-NLS-1$

  /**
   * Contribution instances, keyed by owner and then by property. Inner maps are removed once they
   * become empty.
   */
  protected Map<Object, Map<IProperty, T>> propertyContributions;

  /**
   * Owner type -> (feature name, value type) -> contribution class. This map is filled from
   * extensions at construction and extended as a cache on each lookup.
   */
  protected Map<Class<?>, Map<IPropertyType, Class<? extends T>>> propertyContributionTypes;

  /**
   * Default constructor which loads the property contributions registry.
   */
  protected AbstractPropertyContributionRegistry() {
    this.propertyContributions = new HashMap<Object, Map<IProperty, T>>();
    this.propertyContributionTypes = new HashMap<Class<?>, Map<IPropertyType, Class<? extends T>>>();
    // This runs inside the constructor and calls the abstract getters. Subclasses must answer them
    // without relying on their own fields, which are not yet initialized at this point.
    readPropertyContributions();
  }

  /**
   * Returns the expected class that the registry's property contribution
   * classes must extend or implement.
   * 
   * @return the class of any property contribution class extension
   */
  protected abstract Class<? extends T> getExpectedClass();

  /**
   * Returns the name of the extension point for the property contributions.
   * 
   * @return the extension point name
   */
  protected abstract String getExtensionPointName();

  /**
   * Returns the name of the node of the property contribution extension.
   * 
   * @return the extension node name
   */
  protected abstract String getExtensionNodeName();

  /**
   * Returns the name of the plugin contributing to the properties registry.
   * 
   * @return the plugin Id name
   */
  protected abstract String getPluginId();

  /**
   * Reads property contributions contributed as extensions.
   */
  private void readPropertyContributions() {
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IConfigurationElement[] contributions = registry.getConfigurationElementsFor(getPluginId(), getExtensionPointName());
    for (IConfigurationElement contribution : contributions) {
      // Each contribution is read on its own. One that fails is logged and the rest still load.
      try {
        readPropertyContribution(contribution);
      } catch (Exception ex) {
        // If a contribution fails to load, continue with other contributions
        Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Unexpected error", ex)); //$NON-NLS-1$
      }
    }

  }

  /**
   * Reads the specified property contribution.
   * 
   * @param contribution
   *          the contribution to read
   */
  @SuppressWarnings("unchecked")
  protected void readPropertyContribution(IConfigurationElement contribution) throws ClassNotFoundException, CoreException, NoSuchFieldException {
    // Elements with any other name are ignored without a log entry.
    if (getExtensionNodeName().equals(contribution.getName())) {
      // Load classes of the contribution
      Bundle contributorBundle = ExtendedPlatform.loadContributorBundle(contribution);
      String contributionClassName = contribution.getAttribute(ATTR_CLASS);
      // Classes are loaded through the contributor's bundle so names from that plug-in resolve.
      Class<?> clazz = contributorBundle.loadClass(contributionClassName);
      // A class that does not extend or implement the expected type rejects the whole
      // contribution.
      if (!getExpectedClass().isAssignableFrom(clazz)) {
        String key = "_ERROR_unexpectedImplementationOfElementAttributeInContribution"; //$NON-NLS-1$
        String[] args = { ATTR_CLASS, getExtensionNodeName(), contribution.getDeclaringExtension().getExtensionPointUniqueIdentifier(), contribution.getContributor().getName(),
            getExpectedClass().getName() };
        String msg = NLS.bind(Activator.getPlugin().getString(key), args);
        IStatus status = StatusUtil.createErrorStatus(Activator.getPlugin(), new RuntimeException(msg));
        throw new CoreException(status);
      }
      Class<? extends T> contributionClass = (Class<? extends T>)clazz;
      // Loads the related property contribution types
      IConfigurationElement[] childElements = contribution.getChildren(NODE_PROPERTY);
      // If a type fails to load, the exception leaves the loop. Properties already registered for
      // this contribution stay in the map.
      for (IConfigurationElement childElement : childElements) {
        String ownerTypeName = childElement.getAttribute(ATTR_OWNER_TYPE);
        Class<?> ownerType = contributorBundle.loadClass(ownerTypeName);
        String featureName = childElement.getAttribute(ATTR_FEATURE_NAME);
        String valueTypeName = childElement.getAttribute(ATTR_VALUE_TYPE);
        // With no valueType attribute the entry is stored with a null value type. It then serves
        // as the fallback for any value type of that feature.
        Class<?> valueType = null;
        if (valueTypeName != null) {
          valueType = contributorBundle.loadClass(valueTypeName);
        }
        IPropertyType propertyType = new BasicPropertyType(featureName, valueType);
        Map<IPropertyType, Class<? extends T>> contributionTypesForOwnerType;
        if (this.propertyContributionTypes.containsKey(ownerType)) {
          contributionTypesForOwnerType = this.propertyContributionTypes.get(ownerType);
        } else {
          contributionTypesForOwnerType = new HashMap<IPropertyType, Class<? extends T>>();
          this.propertyContributionTypes.put(ownerType, contributionTypesForOwnerType);
        }
        // A later contribution for the same owner type and property type replaces the earlier one.
        contributionTypesForOwnerType.put(propertyType, contributionClass);
      }

    }
  }

  /**
   * Returns the keys used to delete the specified property contribution.<br>
   * The first parameter must be the owner type object, the second parameter
   * must be an {@link IProperty} which must not be <code>null</code>.
   * 
   * @param propertyContribution
   *          the property contribution to remove
   * @return the array of keys to delete the specified property contribution
   */
  protected abstract Object[] getDeleteKey(T propertyContribution);

  /**
   * Removes the specified property contribution.
   * 
   * @param propertyContribution
   *          the property contribution to remove
   * @return <code>true</code> if the property contribution is removed,
   *         <code>false</code> otherwise
   */
  protected final boolean removePropertyContribution(T propertyContribution) {
    Object[] deleteKeys = getDeleteKey(propertyContribution);
    // Contract of getDeleteKey: exactly two keys, the second of them an IProperty.
    Assert.isNotNull(deleteKeys, NLS.bind(PlatformMessages.error_mustNotBeNull, "deleteKeys")); //$NON-NLS-1$
    Assert.isTrue(deleteKeys.length == 2, NLS.bind(PlatformMessages.error_unexpectedArrayLength, Integer.valueOf(deleteKeys.length), Integer.valueOf(2)));
    String msg = NLS.bind(PlatformMessages.error_mustBeInstanceOf, "deleteKeys[1]", IProperty.class.getName()); //$NON-NLS-1$
    Assert.isTrue(deleteKeys[1] instanceof IProperty, msg);
    T previousContribution = null;
    Map<IProperty, T> contributionsForOwner = this.propertyContributions.get(deleteKeys[0]);
    if (contributionsForOwner != null && contributionsForOwner.containsKey(deleteKeys[1])) {
      previousContribution = contributionsForOwner.remove(deleteKeys[1]);
      // Dropping the emptied inner map stops owner keys from accumulating.
      if (contributionsForOwner.isEmpty()) {
        this.propertyContributions.remove(deleteKeys[0]);
      }
    }
    // Also false when the key was present but mapped to null.
    if (previousContribution != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Creates the generic property contribution class for the specified property
   * variant (EStructuralFeature + value type).
   * 
   * @param property
   *          the property for which a generic property contribution is created
   * @return a new property contribution class for the specified property variant
   */
  protected abstract Class<? extends T> createGenericPropertyContributionType(IProperty property);

  /**
   * Finds a property contribution class registered for a super type of the
   * owner type and the specified property variant (EStructuralFeature + value
   * type).
   * 
   * @param ownerType
   *          the owner type of the property contribution
   * @param propertyType
   *          the property variant (EStructuralFeature + value type) of the of
   *          the property contribution
   * @return the property contribution class for the specified property variant
   *         or <code>null</code> if none is found
   */
  private Class<? extends T> findPropertyContributionTypeForOwnerSuperType(Class<?> ownerType, IPropertyType propertyType) {
    Assert.isNotNull(ownerType);
    Assert.isNotNull(propertyType);
    // Search order: the direct superclass, then the direct interfaces, then each of these
    // recursively. The recursion walks a HashSet, so when several ancestors match at the same
    // depth, which one wins does not follow declaration order.
    Set<Class<?>> superTypes = new HashSet<Class<?>>();
    // Interfaces have no superclass, so only their super-interfaces are searched.
    if (!ownerType.isInterface()) {
      // Look up the direct superclass first
      Class<?> superClass = ownerType.getSuperclass();
      if (superClass != null) {
        superTypes.add(superClass);
        if (this.propertyContributionTypes.containsKey(superClass)) {
          Map<IPropertyType, Class<? extends T>> contributionTypesForOwnerType = this.propertyContributionTypes.get(superClass);
          // Matching includes the feature-only fallback. A null-value-type entry on the superclass
          // therefore beats an exact entry on an interface.
          Class<? extends T> contributionType = getPropertyContributionTypeForPropertyType(contributionTypesForOwnerType, propertyType);
          if (contributionType != null) {
            return contributionType;
          }
        }
      }
    }
    // We may reach here:
    // - for owner type which is an interface; this interface may be derived
    // - for regular class that does not have contribution
    // In any case, search into all interfaces
    for (Class<?> interfaze : ownerType.getInterfaces()) {
      superTypes.add(interfaze);
      if (this.propertyContributionTypes.containsKey(interfaze)) {
        Map<IPropertyType, Class<? extends T>> contributionTypesForOwnerType = this.propertyContributionTypes.get(interfaze);
        Class<? extends T> contributionType = getPropertyContributionTypeForPropertyType(contributionTypesForOwnerType, propertyType);
        if (contributionType != null) {
          return contributionType;
        }
      }
    }
    // No direct match, continue recursively on super types
    for (Class<?> superType : superTypes) {
      Class<? extends T> contributionType = findPropertyContributionTypeForOwnerSuperType(superType, propertyType);
      if (contributionType != null) {
        return contributionType;
      }
    }
    // No property contribution class was found
    return null;
  }

  /**
   * Gets the property contribution class of the owner type and property.
   * 
   * @param ownerType
   *          the owner type of the property contribution
   * @param property
   *          the property of the property contribution
   * @return the property contribution class for the owner type and property
   */
  protected Class<? extends T> getPropertyContributionTypeForOwnerType(Class<?> ownerType, IProperty property) {
    Assert.isNotNull(property);
    // The property must have a feature; only its name and the value type form the key.
    IPropertyType propertyType = new BasicPropertyType(property.getFeature().getName(), property.getValueType());
    if (this.propertyContributionTypes.containsKey(ownerType)) {
      Map<IPropertyType, Class<? extends T>> contributionTypesForOwnerType = this.propertyContributionTypes.get(ownerType);
      Class<? extends T> contributionType = getPropertyContributionTypeForPropertyType(contributionTypesForOwnerType, propertyType);
      if (contributionType != null) {
        return contributionType;
      }
      // Search for super interface or class that may have a contribution
      contributionType = findPropertyContributionTypeForOwnerSuperType(ownerType, propertyType);
      if (contributionType == null) {
        contributionType = createGenericPropertyContributionType(property);
      }
      // The result is cached under the exact property type, so the next call returns it directly.
      contributionTypesForOwnerType.put(propertyType, contributionType);
      return contributionType;
    }
    // The map is registered before the search. Entries cached here, including generated generic
    // classes, are then found by searches from subtypes of ownerType.
    Map<IPropertyType, Class<? extends T>> contributionTypesForOwnerType = new HashMap<IPropertyType, Class<? extends T>>();
    this.propertyContributionTypes.put(ownerType, contributionTypesForOwnerType);
    Class<? extends T> contributionType = findPropertyContributionTypeForOwnerSuperType(ownerType, propertyType);
    if (contributionType == null) {
      contributionType = createGenericPropertyContributionType(property);
    }
    contributionTypesForOwnerType.put(propertyType, contributionType);
    return contributionType;
  }

  /**
   * Gets the property contribution for the specified property type.
   * 
   * @param contributionTypesForOwnerType
   *          the map of contributions types for an owner type
   * @param propertyType
   *          the property type of the property contribution
   * @return the property contribution class for the specified property type or
   *         <code>null</code> if no property contribution exists
   */
  private Class<? extends T> getPropertyContributionTypeForPropertyType(Map<IPropertyType, Class<? extends T>> contributionTypesForOwnerType, IPropertyType propertyType) {
    Assert.isNotNull(propertyType);
    // An exact (feature, value type) match wins. Otherwise an entry for the same feature with a
    // null value type is used. For example, ("elements", Foo) misses and then ("elements", null)
    // is tried.
    if (contributionTypesForOwnerType.containsKey(propertyType)) {
      return contributionTypesForOwnerType.get(propertyType);
    }
    // Fall back to a contribution registered for the feature regardless of the value type
    IPropertyType propertyTypeIgnoringValueType = new BasicPropertyType(propertyType.getFeatureName(), null);
    if (contributionTypesForOwnerType.containsKey(propertyTypeIgnoringValueType)) {
      return contributionTypesForOwnerType.get(propertyTypeIgnoringValueType);
    }
    return null;
  }
}

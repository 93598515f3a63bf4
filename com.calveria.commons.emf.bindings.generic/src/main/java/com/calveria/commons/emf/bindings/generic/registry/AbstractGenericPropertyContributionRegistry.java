package com.calveria.commons.emf.bindings.generic.registry;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.WrappedException;

/**
 * Abstract generic definition of a property contribution registry composed of
 * generic property contributions based on property bindings. In addition to
 * {@code AbstractPropertyContributionRegistry}, means for property contribution
 * to {@code IProperty} are provided and exposed thanks to this class.<br>
 * This allows to support elements that can define a property contribution for a
 * property variant (EStructuralFeature + value type) independently of the owner
 * of the contributed property.
 * 
 */
public abstract class AbstractGenericPropertyContributionRegistry<T> extends AbstractPropertyContributionRegistry<T> {

  /**
   * Gets the property contribution for the specified owner and property,
   * creating and caching it if none exists yet.
   */
  protected final T getPropertyContribution(Object owner, IProperty property, IPropertyBindingCustomizer customizer) {
    Assert.isNotNull(owner);
    Assert.isNotNull(property);
    // Contributions are cached per owner and then per property, so a property key only matches
    // another whose feature, value type and key are all equal.
    if (this.propertyContributions.containsKey(owner)) {
      Map<IProperty, T> contributionsForOwner = this.propertyContributions.get(owner);
      if (contributionsForOwner.containsKey(property)) {
        return contributionsForOwner.get(property);
      }
      // The owner's runtime class is the owner type used to pick the contribution class.
      T binding = createPropertyContribution(owner, owner.getClass(), property, customizer);
      contributionsForOwner.put(property, binding);
      return binding;
    }
    // There was no entry for the given owner; create one
    Map<IProperty, T> contributionsForOwner = new HashMap<IProperty, T>();
    // The owner's map is registered before creation, so a failed creation leaves an empty map and
    // caches nothing; the next call retries.
    this.propertyContributions.put(owner, contributionsForOwner);
    T contribution = createPropertyContribution(owner, owner.getClass(), property, customizer);
    contributionsForOwner.put(property, contribution);
    return contribution;
  }

  /**
   * Creates a property contribution for the specified owner type and property,
   * without any owner.
   */
  protected final T createPropertyContributionForOwnerType(Class<?> ownerType, IProperty property, IPropertyBindingCustomizer customizer) {
    // The created contribution receives a null owner.
    return createPropertyContribution(null, ownerType, property, customizer);
  }

  private T createPropertyContribution(Object owner, Class<?> ownerType, IProperty property, IPropertyBindingCustomizer customizer) {
    Class<? extends T> propertyContributionType = getPropertyContributionTypeForOwnerType(ownerType, property);
    try {
      // Only a public constructor with exactly these parameter types is found. Any reflection
      // failure, or an exception thrown by the constructor, is rethrown unchecked as a
      // WrappedException.
      Constructor<? extends T> constructor = propertyContributionType.getConstructor(new Class<?>[] { Object.class, IProperty.class, IPropertyBindingCustomizer.class });
      return constructor.newInstance(new Object[] { owner, property, customizer });
    } catch (Exception ex) {
      throw new WrappedException(ex);
    }
  }
}

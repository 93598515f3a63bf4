package com.calveria.commons.emf.bindings.generic;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A property defines basically a feature and an optional value type. This value
 * type may differentiate several custom properties of the same feature.
 * 
 */
public class Property implements IProperty {

  /**
   * Feature, value type and key all feed equals and hashCode, so changing the feature through
   * setFeature while this property is a hash map key (as in the registry's per-owner maps) makes
   * that entry unreachable.
   */
  protected EStructuralFeature feature;

  protected Class<?> valueType;

  protected Object valueKey;
  
  /**
   * Constructs the property for the specific feature for which the value type
   * and key shall be considered <code>null</code>.
   * 
   * @param feature
   *          the feature of the property
   */
  public Property(EStructuralFeature feature) {
    this(feature, null, null);
  }

  /**
   * Constructs the property with the specific feature and value type for which
   * the value key shall be considered <code>null</code>.
   * 
   * @param feature
   *          the feature of the property
   * @param valueType
   *          the value type set to the property
   */
  public Property(EStructuralFeature feature, Class<?> valueType) {
    this(feature, valueType, null);
  }

  /**
   * Constructs the property with the specific feature and value key for which
   * the value type shall be considered <code>null</code>.
   * 
   * @param feature
   *          the feature of the property
   * @param valueKey
   *          the value key to be set to the property
   */
  public Property(EStructuralFeature feature, Object valueKey) {
    // A literal null as the second argument selects the Class overload, not this one, because
    // Class is the more specific type; cast to Object to set a null key explicitly.
    this(feature, null, valueKey);
  }

  /**
   * Constructs the property with the specific feature, value type and key.
   * 
   * @param feature
   *          the feature of structural feature
   * @param valueType
   *          the value type set to the property
   * @param valueKey
   *          the value key to be set to the property
   */
  public Property(EStructuralFeature feature, Class<?> valueType, Object valueKey) {
    this.feature = feature;
    this.valueType = valueType;
    this.valueKey = valueKey;
  }

  /**
   * {@inheritDoc}
   */
  public EStructuralFeature getFeature() {
    return feature;
  }

  /**
   * {@inheritDoc}
   */
  public void setFeature(EStructuralFeature feature) {
    this.feature = feature;
  }

  /**
   * {@inheritDoc}
   */
  public Class<?> getValueType() {
    return this.valueType;
  }

  /**
   * {@inheritDoc}
   */
  public Object getValueKey() {
    return this.valueKey;
  }

  /**
   * {@inheritDoc}
   */
  public boolean equals(Object obj) {
    if (obj instanceof Property) {
      Property property = (Property)obj;
      boolean areFeatureEqual = this.feature != null ? this.feature.equals(property.feature) : property.feature == null;
      boolean areValueTypesEqual = this.valueType != null ? this.valueType.equals(property.valueType) : property.valueType == null; 
      boolean areValueKeyEqual = this.valueKey != null ? this.valueKey.equals(property.valueKey) : property.valueKey == null;
      if (areFeatureEqual && areValueTypesEqual && areValueKeyEqual) {
        return true;
      }
      return false;
    }
    // Non-Property objects fall back to identity comparison. Subclass instances compare equal
    // whenever their three fields match.
    return super.equals(obj);
  }

  /**
   * {@inheritDoc}
   */
  public int hashCode() {
    // Summing keeps hashCode consistent with equals: null parts add 0, so feature hash 10, no
    // value type and key hash 5 give 15.
    int hash = 0;
    if (this.feature != null) {
      hash += this.feature.hashCode();
    }
    if (this.valueType != null) {
      hash += this.valueType.hashCode();
    }
    if (this.valueKey != null) {
      hash += this.valueKey.hashCode();
    }
    return hash;
  }

  /**
   * {@inheritDoc}
   */
  public String toString() {
    // Missing parts print as "null" rather than failing.
    return new StringBuilder("Feature:     ").append(this.feature != null ? this.feature.getName() : null).append("\nValueType: ")
        .append(this.valueType != null ? this.valueType.getName() : null).append("\nValueKey:    ").append(this.valueKey != null ? this.valueKey.toString() : null)
        .toString();
  }
}

package com.calveria.commons.emf.bindings.generic.internal.registry;

/**
 * Basic implementation of {@link IPropertyType}: a feature name and an optional value type. Two
 * property types with the same feature name and value type are equal, so that a fresh instance
 * finds the contributions registered under another one.
 */
public class BasicPropertyType implements IPropertyType {

  private final String featureName;

  private final Class<?> valueType;

  public BasicPropertyType(String featureName, Class<?> valueType) {
    this.featureName = featureName;
    this.valueType = valueType;
  }

  public String getFeatureName() {
    return featureName;
  }

  public Class<?> getValueType() {
    return valueType;
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof IPropertyType)) {
      return false;
    }
    IPropertyType other = (IPropertyType) object;
    // Any IPropertyType can be equal to this one, so other implementations must hash the same way
    // to work as map keys. Value types are compared by identity and null equals null.
    return (featureName == null ? other.getFeatureName() == null : featureName.equals(other.getFeatureName())) && valueType == other.getValueType();
  }

  @Override
  public int hashCode() {
    // Consistent with equals: a null name or type counts as 0.
    return (featureName == null ? 0 : featureName.hashCode()) * 31 + (valueType == null ? 0 : valueType.hashCode());
  }
}

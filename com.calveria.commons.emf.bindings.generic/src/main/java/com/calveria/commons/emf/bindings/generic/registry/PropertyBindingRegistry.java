/*
 * Holds the single registry of property bindings contributed through the propertyBindings
 * extension point. It reads typeBinding and globalBinding elements itself and hands every other
 * element to the base registry. Type bindings are stored as classes keyed by owner type, then by
 * feature name plus an optional value type; a lookup walks the owner's supertypes and creates the
 * binding by reflection with a null owner. Global bindings are stored as classes keyed by value
 * type and resolved through supertypes, with GlobalManyPropertyBinding as the default. Each global
 * binding is created once per value type and key, then cached.
 */
package com.calveria.commons.emf.bindings.generic.registry;

import com.calveria.commons.emf.bindings.generic.Activator;
import com.calveria.commons.emf.bindings.generic.GenericManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.GenericSinglePropertyBinding;
import com.calveria.commons.emf.bindings.generic.GlobalManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IGlobalPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingForOwnerType;
import com.calveria.commons.emf.bindings.generic.Property;
import com.calveria.commons.emf.bindings.generic.internal.registry.BasicPropertyType;
import com.calveria.commons.emf.bindings.generic.internal.registry.IPropertyType;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.artop.ecl.platform.util.ExtendedPlatform;
import org.artop.ecl.platform.util.StatusUtil;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class PropertyBindingRegistry extends AbstractGenericPropertyContributionRegistry<IPropertyBinding> {
	
	// The only instance, since the constructor is private.
	public static final PropertyBindingRegistry INSTANCE = new PropertyBindingRegistry();
	
	// NODE_BINDING is reported to the base registry as the element name, typeBinding and
	// globalBinding are read here, and globalProperty is the child element of globalBinding.
	private static final String EXTP_PROPERTY_BINDINGS = "propertyBindings";
	private static final String NODE_BINDING = "binding";
	private static final String NODE_TYPE_BINDING = "typeBinding";
	private static final String NODE_GLOBAL_BINDING = "globalBinding";
	private static final String NODE_GLOBAL_PROPERTY = "globalProperty";
	
	// Maps owner type to (property type to binding class). It has no initializer on purpose: an
	// initializer would run after the base constructor and overwrite the map that
	// readTypePropertyBindingContribution already filled, while a plain field keeps that value.
	private Map<Class<?>, Map<IPropertyType, Class<? extends IPropertyBindingForOwnerType>>> typePropertyBindingTypes;
	// Cache of created global bindings keyed by Property(null, valueType, valueKey). It is filled
	// only by lookups after construction, so resetting it through the initializer loses nothing.
	private Map<IProperty, IGlobalPropertyBinding> globalPropertyBindings = new HashMap<IProperty, IGlobalPropertyBinding>();
	// Maps value type to global binding class; it has no initializer for the same reason as
	// typePropertyBindingTypes.
	private Map<Class<?>, Class<? extends IGlobalPropertyBinding>> globalPropertyBindingTypes;

	private PropertyBindingRegistry() {
		// The contributions are read by the super constructor, before the field initializers run
		if (typePropertyBindingTypes == null) {
			typePropertyBindingTypes = new HashMap<Class<?>, Map<IPropertyType,Class<? extends IPropertyBindingForOwnerType>>>();
		}
		if (globalPropertyBindingTypes == null) {
			globalPropertyBindingTypes = new HashMap<Class<?>, Class<? extends IGlobalPropertyBinding>>();
		}
	}
	
	// Builds the two-part key of owner and property for a binding; a null binding gives a key of
	// two nulls instead of failing.
	protected Object[] getDeleteKey(IPropertyBinding propertyBinding) {
		Object owner = (propertyBinding != null) ? propertyBinding.getPropertyOwner() : null;
		IProperty property = (propertyBinding != null) ? propertyBinding.getProperty() : null;
		return new Object[] { owner, property };
	}	
	
	public boolean removePropertyBinding(IPropertyBinding propertyBinding) {
		return removePropertyContribution(propertyBinding);
	}	
	
	public IPropertyBinding getPropertyBinding(Object owner, EStructuralFeature feature, IPropertyBindingCustomizer customizer) {
		IProperty property = new Property(feature);
		return getPropertyBinding(owner, property, customizer);		
	}
	
	public IPropertyBinding getPropertyBinding(Object owner, IProperty property, IPropertyBindingCustomizer customizer) {			
		return getPropertyContribution(owner, property, customizer);
	}
	
	public IPropertyBinding createPropertyBindingForOwnerType(Class<?> ownerType, IProperty property, IPropertyBindingCustomizer customizer) {
		return createPropertyContributionForOwnerType(ownerType, property, customizer);
	}
	
	protected Class<IPropertyBinding> getExpectedClass() {
		return IPropertyBinding.class;
	}	
	
	protected String getExtensionPointName() {
		return EXTP_PROPERTY_BINDINGS;
	}

	protected String getExtensionNodeName() {
		return NODE_BINDING;
	}
	
	protected String getPluginId() {
		return Activator.getPlugin().getSymbolicName();
	}
	
	// Picks the fallback binding class from the feature's multiplicity: many-valued features get
	// GenericManyPropertyBinding and all others get GenericSinglePropertyBinding.
	protected Class<? extends IPropertyBinding> createGenericPropertyContributionType(IProperty property) {
		Assert.isNotNull(property);		
		return property.getFeature().isMany() ? GenericManyPropertyBinding.class : GenericSinglePropertyBinding.class;		
	}	
	
	// Dispatches on the element name, so a binding element and any other unknown name fall through
	// to the base reader.
	protected void readPropertyContribution(IConfigurationElement contribution) throws ClassNotFoundException, CoreException, NoSuchFieldException {		
		String contributionName = contribution.getName();
		if (NODE_TYPE_BINDING.equals(contributionName)) {
			readTypePropertyBindingContribution(contribution);
		} else if (NODE_GLOBAL_BINDING.equals(contributionName)) {
			readGlobalPropertyBindingContribution(contribution);
		} else {
			super.readPropertyContribution(contribution);
		}
	}
	
	private void readTypePropertyBindingContribution(IConfigurationElement typeBinding) throws ClassNotFoundException, CoreException, NoSuchFieldException {
		// The map is created here too because this runs inside the base constructor, before the
		// constructor body of this class.
		if (typePropertyBindingTypes == null) {
			typePropertyBindingTypes = new HashMap<Class<?>, Map<IPropertyType,Class<? extends IPropertyBindingForOwnerType>>>();
		}
		Bundle contributorBundle = ExtendedPlatform.loadContributorBundle(typeBinding);
		String typeBindingClassName = typeBinding.getAttribute(ATTR_CLASS);		
		Class<?> clazz = contributorBundle.loadClass(typeBindingClassName);
		// A class that does not implement IPropertyBindingForOwnerType rejects the whole element,
		// and none of its property children are registered.
		if (IPropertyBindingForOwnerType.class.isAssignableFrom(clazz)) {
			Class<? extends IPropertyBindingForOwnerType> bindingForTypeClass = (Class<? extends IPropertyBindingForOwnerType>)clazz;
			for (IConfigurationElement childElement : typeBinding.getChildren(NODE_PROPERTY)) {
				String ownerTypeName = childElement.getAttribute(ATTR_OWNER_TYPE);
				Class<?> ownerType = contributorBundle.loadClass(ownerTypeName);
				String featureName = childElement.getAttribute(ATTR_FEATURE_NAME);
				String valueTypeName = childElement.getAttribute(ATTR_VALUE_TYPE);
				Class<?> valueType = null;
				// Without a valueType attribute the key carries a null value type, which the
				// lookup treats as a feature-name-only entry that matches any value type.
				if (valueTypeName != null) {
					valueType = contributorBundle.loadClass(valueTypeName);
				}
				IPropertyType propertyType = new BasicPropertyType(featureName, valueType);
				Map<IPropertyType, Class<? extends IPropertyBindingForOwnerType>> contributionTypesForOwnerType;
				// Entries are grouped per owner type, so several typeBinding elements can add
				// properties to the same owner.
				if (typePropertyBindingTypes.containsKey(ownerType)) {
					contributionTypesForOwnerType = typePropertyBindingTypes.get(ownerType);
				} else {
					contributionTypesForOwnerType = new HashMap<IPropertyType, Class<? extends IPropertyBindingForOwnerType>>();
					typePropertyBindingTypes.put(ownerType, contributionTypesForOwnerType);
				}
				// A later entry whose key equals an earlier one for the same owner type replaces
				// it.
				contributionTypesForOwnerType.put(propertyType, bindingForTypeClass);
			}
		} else {
			// The error message names the attribute, the element, the extension point, the
			// contributor and the interface that was expected.
			String key = "_ERROR_unexpectedImplementationOfElementAttributeInContribution";
			String[] args = { ATTR_CLASS, NODE_TYPE_BINDING,
					typeBinding.getDeclaringExtension().getExtensionPointUniqueIdentifier(),
					typeBinding.getContributor().getName(), IPropertyBindingForOwnerType.class.getName() };		
			String msg = NLS.bind(Activator.getPlugin().getString(key), args);			
			IStatus status = StatusUtil.createErrorStatus(Activator.getPlugin(), new RuntimeException(msg));
			throw new CoreException(status);
		}
	}
	
	// Resolves a binding class for the owner type and property, then instantiates it for the type
	// rather than for an object. If no class is found, the call on the null class fails inside the
	// try and comes out as a WrappedException, the same as reflection errors.
	public IPropertyBindingForOwnerType getPropertyBindingForOwnerType(Class<?> ownerType, IProperty property, IPropertyBindingCustomizer customizer) {
		Assert.isNotNull(property);
		// Keys are built fresh at lookup time, so they match the contributed keys only through
		// BasicPropertyType equality.
		IPropertyType propertyType = new BasicPropertyType(property.getFeature().getName(), property.getValueType());
		Class<? extends IPropertyBindingForOwnerType> typeBindingType = getTypePropertyBindingTypeForType(ownerType, propertyType);
		try {
			// The binding class needs a public (Object, IProperty, IPropertyBindingCustomizer)
			// constructor; the owner argument is passed as null.
			Constructor<? extends IPropertyBindingForOwnerType> constructor = typeBindingType.getConstructor(Object.class, IProperty.class, IPropertyBindingCustomizer.class);
			return constructor.newInstance(null, property, customizer);
		} catch (Exception ex) {
			throw new WrappedException(ex);
		}
	}

	// The exact owner type is tried first; only when it has no entry matching the property is the
	// supertype search started.
	private Class<? extends IPropertyBindingForOwnerType> getTypePropertyBindingTypeForType(Class<?> ownerType, IPropertyType propertyType) {
		Class<? extends IPropertyBindingForOwnerType> typeBindingType = null;
		if (typePropertyBindingTypes.containsKey(ownerType)) {
			Map<IPropertyType, Class<? extends IPropertyBindingForOwnerType>> typesForOwnerType = typePropertyBindingTypes.get(ownerType);
			typeBindingType = getTypePropertyBindingTypeForPropertyType(typesForOwnerType, propertyType);			
		}
		if (typeBindingType == null) {
			typeBindingType = getTypePropertyBindingTypeForSuperType(ownerType, propertyType);
		}
		return typeBindingType;		
	}
		
	private Class<? extends IPropertyBindingForOwnerType> getTypePropertyBindingTypeForSuperType(Class<?> ownerType, IPropertyType propertyType) {
		return findTypePropertyBindingTypeForSuperType(ownerType, propertyType);
	}	
	
	// Checks the direct superclass first (classes only), then each direct interface in declaration
	// order, returning the first one with an entry matching the property. Only then does it
	// recurse into those supertypes. Example: for C extends B extends A with a binding on A, the
	// pass over C finds nothing on B, and the recursive pass over B finds A. A null owner type
	// fails the assertion here.
	private Class<? extends IPropertyBindingForOwnerType> findTypePropertyBindingTypeForSuperType(Class<?> ownerType, IPropertyType propertyType) {
		Assert.isNotNull(ownerType);
		Assert.isNotNull(propertyType);
		Set<Class<?>> superTypes = new HashSet<Class<?>>();
		if (!ownerType.isInterface()) {
			Class<?> superClass = ownerType.getSuperclass();			
			if (superClass != null) {				
				superTypes.add(superClass);
				if (typePropertyBindingTypes.containsKey(superClass)) {
					Map<IPropertyType, Class<? extends IPropertyBindingForOwnerType>> contributionTypesForOwnerType = typePropertyBindingTypes.get(superClass);
					Class<? extends IPropertyBindingForOwnerType> contributionType = getTypePropertyBindingTypeForPropertyType(contributionTypesForOwnerType, propertyType);
					if (contributionType != null) {
						return contributionType;
					}
				}
			}
		}
		// Interfaces are checked for classes and interfaces alike; for an interface this is the
		// only way upward, because its superclass is skipped.
		for (Class<?> interfaze : ownerType.getInterfaces()) {
			superTypes.add(interfaze);
			if (typePropertyBindingTypes.containsKey(interfaze)) {
				Map<IPropertyType, Class<? extends IPropertyBindingForOwnerType>> contributionTypesForOwnerType = typePropertyBindingTypes.get(interfaze);
				Class<? extends IPropertyBindingForOwnerType> contributionType = getTypePropertyBindingTypeForPropertyType(contributionTypesForOwnerType, propertyType);
				if (contributionType != null) {
					return contributionType;
				}
			}
		}
		// No direct match on the immediate supertypes; search their supertypes recursively
		for (Class<?> superType : superTypes) {
			// The supertypes sit in a HashSet, so when several deeper ancestors have matches,
			// which one wins is not fixed.
			Class<? extends IPropertyBindingForOwnerType> contributionType = findTypePropertyBindingTypeForSuperType(superType, propertyType);
			if (contributionType != null) {
				return contributionType;
			}
		}		
		return null;
	}
	
	// Tries the exact key first, then the same feature name with a null value type. Example: for
	// feature "items" with value type Foo, it looks up ("items", Foo), then ("items", null).
	// Returns null when neither key is present.
	private Class<? extends IPropertyBindingForOwnerType> getTypePropertyBindingTypeForPropertyType(Map<IPropertyType, Class<? extends IPropertyBindingForOwnerType>> contributionTypesForOwnerType,  IPropertyType propertyType) {
		Assert.isNotNull(propertyType);
		if (contributionTypesForOwnerType.containsKey(propertyType)) {
			return contributionTypesForOwnerType.get(propertyType);
		}
		// Fall back to a contribution registered for the feature name only
		IPropertyType propertyTypeIgnoringValueType = new BasicPropertyType(propertyType.getFeatureName(), null);
		if (contributionTypesForOwnerType.containsKey(propertyTypeIgnoringValueType)) {
			return contributionTypesForOwnerType.get(propertyTypeIgnoringValueType);
		}
		return null;
	}
	
	// Same lazy creation as for type bindings, because this also runs during the base constructor.
	private void readGlobalPropertyBindingContribution(IConfigurationElement globalBinding) throws ClassNotFoundException, CoreException, NoSuchFieldException {		
		if (globalPropertyBindingTypes == null) {
			globalPropertyBindingTypes = new HashMap<Class<?>, Class<? extends IGlobalPropertyBinding>>();
		}
		Bundle contributorBundle = ExtendedPlatform.loadContributorBundle(globalBinding);
		String globalBindingClassName = globalBinding.getAttribute(ATTR_CLASS);
		Class<?> clazz = contributorBundle.loadClass(globalBindingClassName);
		if (IGlobalPropertyBinding.class.isAssignableFrom(clazz)) {
			Class<? extends IGlobalPropertyBinding> globalBindingClass = (Class<? extends IGlobalPropertyBinding>)clazz;
			// Each globalProperty child registers the same binding class for its value type; a
			// repeated value type keeps the class from the last element read.
			for (IConfigurationElement childElement : globalBinding.getChildren(NODE_GLOBAL_PROPERTY)) {
				String typeName = childElement.getAttribute(ATTR_VALUE_TYPE);
				Class<?> type = contributorBundle.loadClass(typeName);
				globalPropertyBindingTypes.put(type, globalBindingClass);
			}
		} else {
			String key = "_ERROR_unexpectedImplementationOfElementAttributeInContribution";
			String[] args = { ATTR_CLASS, NODE_GLOBAL_BINDING,
					globalBinding.getDeclaringExtension().getExtensionPointUniqueIdentifier(),
					globalBinding.getContributor().getName(), IGlobalPropertyBinding.class.getName() };		
			String msg = NLS.bind(Activator.getPlugin().getString(key), args);			
			IStatus status = StatusUtil.createErrorStatus(Activator.getPlugin(), new RuntimeException(msg));
			throw new CoreException(status);			
		}
	}	
	
	// Returns one shared binding per distinct value type and key. The customizer given on the
	// first call for a key is the one baked into the cached instance, and customizers passed on
	// later calls for that key are ignored.
	public IGlobalPropertyBinding getGlobalPropertyBinding(Class<?> valueType, Object valueKey, IPropertyBindingCustomizer customizer) {
		Assert.isNotNull(valueType);
		Property property = new Property(null, valueType, valueKey);
		// Matching relies on Property equality, because a new Property is built on every call.
		if (!globalPropertyBindings.containsKey(property)) {
			globalPropertyBindings.put(property, createGlobalPropertyBinding(property, customizer));
		}
		return globalPropertyBindings.get(property);
	}

	// Instantiates the resolved class through its (IProperty, IPropertyBindingCustomizer)
	// constructor, wrapping any reflection failure in WrappedException.
	private IGlobalPropertyBinding createGlobalPropertyBinding(IProperty property, IPropertyBindingCustomizer customizer) {
		Class<? extends IGlobalPropertyBinding> globalBindingType = getGlobalPropertyBindingTypeForType(property);
		try {
			Constructor<? extends IGlobalPropertyBinding> constructor = globalBindingType.getConstructor(IProperty.class, IPropertyBindingCustomizer.class);
			return constructor.newInstance(property, customizer);
		} catch (Exception ex) {
			throw new WrappedException(ex);
		}
	}
	
	// An exact value-type registration wins over any registration on a supertype.
	private Class<? extends IGlobalPropertyBinding> getGlobalPropertyBindingTypeForType(IProperty property) {
		if (globalPropertyBindingTypes.containsKey(property.getValueType())) {
			return globalPropertyBindingTypes.get(property.getValueType());
		}
		return getGlobalPropertyBindingTypeForSuperType(property);
	}
	
	private Class<? extends IGlobalPropertyBinding> getGlobalPropertyBindingTypeForSuperType(IProperty property) {
		Class<? extends IGlobalPropertyBinding> globalBindingType = findGlobalPropertyBindingTypeForSuperType(property.getValueType());		
		// The search never yields null: when no supertype is registered, GlobalManyPropertyBinding
		// is used.
		return (globalBindingType != null) ? globalBindingType : GlobalManyPropertyBinding.class;
	}
	
	// Uses the same order as the type-binding search: the direct superclass, then the direct
	// interfaces, then recursion into them. Unlike that search, the first registered supertype
	// found is returned at once, because no property-type filter applies.
	private Class<? extends IGlobalPropertyBinding> findGlobalPropertyBindingTypeForSuperType(Class<?> type) {
		Set<Class<?>> superTypes = new HashSet<Class<?>>();
		if (!type.isInterface()) {
			Class<?> superClass = type.getSuperclass();
			if (superClass != null) {				
				superTypes.add(superClass);
				if (globalPropertyBindingTypes.containsKey(superClass)) {
					return globalPropertyBindingTypes.get(superClass);
				}
			}
		}
		for (Class<?> interfaze : type.getInterfaces()) {
			superTypes.add(interfaze);
			if (globalPropertyBindingTypes.containsKey(interfaze)) {
				return globalPropertyBindingTypes.get(interfaze);
			}
		}
		// Deeper matches are taken in HashSet order, so between two registered ancestors at the
		// same depth the winner is not fixed.
		for (Class<?> superType : superTypes) {
			Class<? extends IGlobalPropertyBinding> globalBindingType = findGlobalPropertyBindingTypeForSuperType(superType);
			if (globalBindingType != null) {
				return globalBindingType;
			}
		}		
		return null;
	}	
}

/*
 * Binds a property that is reached through a single-valued reference: the object held by the
 * owner's reference, the value owner, carries the feature that is actually read and written. The
 * first entry of the value key names that feature on the reference's type, and the remaining
 * entries become the key of a second binding obtained from PropertyBindingRegistry, to which reads
 * and changes are forwarded. Metadata such as display name and value type comes from a binding
 * created for the reference's instance class, so it is available even while the reference is
 * unset. Writes first create a missing value owner when the reference type is a concrete class. No
 * delegate is kept; each call looks one up again.
 */
package com.calveria.commons.emf.bindings.generic;

import com.calveria.commons.emf.bindings.generic.registry.PropertyBindingRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.artop.ecl.emf.util.EObjectUtil;
import org.artop.ecl.platform.messages.PlatformMessages;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.osgi.util.NLS;

/**
 * Implements both the single and the many interface; which operations take effect depends on
 * whether the delegate returned by the registry is single- or many-valued.
 */
public class DelegatingSinglePropertyBinding extends AbstractGenericPropertyBinding implements ISinglePropertyBinding,
        IManyPropertyBinding {

    /**
     * @param propertyOwner
     * @param property
     * @param customizer
     */
    public DelegatingSinglePropertyBinding(Object propertyOwner, IProperty property,
            IPropertyBindingCustomizer customizer) {
        super(propertyOwner, property, customizer);
        // Only reference features are accepted, because the reference's value serves as owner of
        // the delegated property.
        Assert.isLegal(property.getFeature() instanceof EReference);
    }

    /**
     * @return
     * @see com.calveria.commons.emf.bindings.generic.AbstractGenericPropertyBinding#getChoiceOfValues()
     */
    @Override
    public List<Object> getChoiceOfValues() {
        // Choices come from the delegate for the current value owner; with no value owner or no
        // value feature the inherited choices are used.
        IPropertyBinding propertyBinding = getValuePropertyBinding();
        if (propertyBinding != null) {
            return propertyBinding.getChoiceOfValues();
        } else {
            return super.getChoiceOfValues();
        }
    }

    /**
     * @return
     * @see com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding#getValueOwner()
     */
    @Override
    public Object getValueOwner() {
        Object propertyOwner = getPropertyOwner();
        EStructuralFeature propertyFeature = getPropertyFeature();
        // A non-EObject owner or a missing feature gives null, which the callers below treat as
        // "no value owner yet".
        if (propertyOwner instanceof EObject && propertyFeature != null) {
            if (propertyFeature.isMany()) {
                // Many-valued references are refused here with OperationCanceledException, so
                // getValuePropertyBinding and the write methods that call this fail for them too.
                throw new OperationCanceledException(PlatformMessages.error_caseNotYetSupported);
            }
            return ((EObject) propertyOwner).eGet(propertyFeature);
        }
        return null;
    }

    /**
     * @return The type of the property feature, or <code>null</code>.
     */
    public EClassifier getValueOwnerEType() {
        EStructuralFeature propertyFeature = getPropertyFeature();
        if (propertyFeature != null) {
            // The declared type of the reference, not the runtime class of its current value, so
            // the feature lookup in getValueFeature resolves against that type.
            return propertyFeature.getEType();
        }
        return null;
    }

    /**
     * @return The instance class of the property feature type, or <code>null</code>.
     */
    public Class<?> getValueOwnerType() {
        EClassifier eType = getValueOwnerEType();
        if (eType != null) {
            // Null when the classifier has no instance class; the type-based delegate is then not
            // created.
            return eType.getInstanceClass();
        }
        return null;
    }

    /**
     * @return
     */
    protected String getValueFeatureName() {
        // A plain String key names the value feature directly; for a String array only the first
        // entry counts, so {"a","b"} gives "a". An empty array or any other key gives null.
        Object valueKey = getValueKey();
        if (valueKey instanceof String) {
            return (String) valueKey;
        } else if (valueKey instanceof String[] && ((String[]) valueKey).length > 0) {
            return ((String[]) valueKey)[0];
        }
        return null;
    }

    /**
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#getValueFeature()
     */
    @Override
    public EStructuralFeature getValueFeature() {
        // Without a feature name this returns null, which makes both delegate lookups return null.
        String valueFeatureName = getValueFeatureName();
        if (valueFeatureName != null) {
            EClassifier eType = getValueOwnerEType();
            EStructuralFeature feature = EObjectUtil.getEStructuralFeature(eType, valueFeatureName);
            // A name that does not resolve on the reference type is not tolerated: a
            // RuntimeException carrying the name and the type is thrown.
            if (feature == null) {
                Object[] arguments = new Object[] { valueFeatureName, eType };
                throw new RuntimeException(Activator.getPlugin().getString("_ERROR_unableToFindValueFeature", arguments)); //$NON-NLS-1$
            }
            return feature;
        }
        return null;
    }

    @Override
    public EClassifier getValueEType() {
        // Taken from the type-based delegate, so a value type is reported even when the reference
        // currently holds no object.
        IPropertyBinding valuePropertyBinding = getValuePropertyBindingForValueOwnerType();
        if (valuePropertyBinding != null) {
            return valuePropertyBinding.getValueEType();
        }
        return null;
    }

    /**
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#getValueType()
     * 
     */
    @Override
    public Class<?> getValueType() {
        // Same source as getValueEType: null when the reference type has no instance class or no
        // value feature is named.
        IPropertyBinding valuePropertyBinding = getValuePropertyBindingForValueOwnerType();
        if (valuePropertyBinding != null) {
            return valuePropertyBinding.getValueType();
        }
        return null;
    }

    /**
     * @return
     * @see com.calveria.commons.emf.bindings.generic.AbstractGenericPropertyBinding#getValueType()
     * 
     */
    protected Class<?> getDelegateValueType() {
        // The delegate receives the value type of this binding's own property unchanged.
        return property.getValueType();
    }

    /**
     * @return
     * @see com.calveria.commons.emf.bindings.generic.AbstractGenericPropertyBinding#getValueKey()
     */
    protected Object getDelegateValueKey() {
        // Drops the first key entry, which named the value feature here: {"a","b","c"} gives
        // {"b","c"}, {"a","b"} gives the single string "b", and a plain string or a one-entry
        // array gives null, so the delegate then has no key.
        Object valueKey = getValueKey();
        if (valueKey instanceof String[] && ((String[]) valueKey).length > 2) {
            String[] valueKeys = ((String[]) valueKey);
            String[] subKeys = Arrays.copyOfRange(valueKeys, 1, valueKeys.length);
            return subKeys;
        } else if (valueKey instanceof String[] && ((String[]) valueKey).length == 2) {
            return ((String[]) valueKey)[1];
        }
        return null;
    }

    /**
     * This creates the property binding used to get/set the property values of the value owner.
     * 
     * @return
     */
    protected IPropertyBinding getValuePropertyBinding() {
        // Used for reading and writing values; null while the reference is unset or no value
        // feature is named, which the callers below map to null, an empty list or a cancel status.
        Object valueOwner = getValueOwner();
        EStructuralFeature valueFeature = getValueFeature();
        if (valueOwner != null && valueFeature != null) {
            Property property = new Property(valueFeature, getDelegateValueType(), getDelegateValueKey());
            return PropertyBindingRegistry.INSTANCE.getPropertyBinding(valueOwner, property, customizer);
        }
        return null;
    }

    /**
     * This creates the property binding used to get/set the property values of the value owner's value type.
     * 
     * @return
     */
    protected IPropertyBinding getValuePropertyBindingForValueOwnerType() {
        // Built from the reference's instance class instead of an instance, so the metadata
        // methods work without a value owner.
        Class<?> ownerType = getValueOwnerType();
        EStructuralFeature valueFeature = getValueFeature();
        if (ownerType != null && valueFeature != null) {
            Property property = new Property(valueFeature, getDelegateValueType(), getDelegateValueKey());
            return PropertyBindingRegistry.INSTANCE.createPropertyBindingForOwnerType(ownerType, property, customizer);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.calveria.commons.emf.bindings.generic.IPropertyBinding#getDisplayName()
     */
    @Override
    public String getDisplayName() {
        // An empty string, not null, is the display name when no type-based delegate can be built.
        IPropertyBinding valuePropertyBinding = getValuePropertyBindingForValueOwnerType();
        if (valuePropertyBinding != null) {
            return valuePropertyBinding.getDisplayName();
        }
        return new String();
    }

    /*
     * (non-Javadoc)
     * @see com.calveria.commons.emf.bindings.generic.IPropertyBinding#canModifyProperty()
     */
    @Override
    public boolean canModifyProperty() {
        // Always true
        return true;
    }

    /**
     * Creates a new value of the same type of the property value.
     * 
     * @return A new EObject of the same type of the property value or <code>null</code>.
     */
    private Object createNewValueOwner() {
        EClassifier eType = getValueOwnerEType();
        // Only concrete EClasses can be instantiated: data types, interfaces and abstract classes
        // give null, and the write then finds no delegate to forward to.
        if (eType instanceof EClass) {
            if (!((EClass) eType).isInterface() && !((EClass) eType).isAbstract()) {
                // The object is created by the factory of the type's own EPackage, so it has
                // exactly the declared reference type.
                return eType.getEPackage().getEFactoryInstance().create((EClass) eType);
            }
        }
        return null;
    }

    /**
     * This creates the new value owner if the current one is <code>null</code>.
     */
    @SuppressWarnings("unchecked")
    private void instantiateValueOwner() {
        Object valueOwner = getValueOwner();
        Object propertyOwner = getPropertyOwner();
        EStructuralFeature propertyFeature = getPropertyFeature();
        // Acts only when the reference is empty, so an existing value owner is never replaced.
        if (valueOwner == null && propertyOwner instanceof EObject && propertyFeature != null) {
            Object newValueOwner = createNewValueOwner();
            if (newValueOwner != null) {
                if (propertyFeature.isMany()) {
                    ((List<Object>) ((EObject) propertyOwner).eGet(propertyFeature)).add(newValueOwner);
                } else {
                    ((EObject) propertyOwner).eSet(propertyFeature, newValueOwner);
                }
            }
        }
    }

    /**
     * @param newValue
     * @see com.calveria.commons.emf.bindings.generic.AbstractGenericPropertyBinding#doSetPropertyValue(java.lang.Object)
     * 
     */
    @Override
    protected void doSetPropertyValue(Object newValue) {
        // We might need to instantiate a new value owner to be able to update
        // the property
        if (getValueOwner() == null) {
            // Creating the owner first lets getValuePropertyBinding below find an instance to bind
            // to; without it a write to an unset reference would have no target.
            instantiateValueOwner();
        }
        // Forward call to a value property binding
        IPropertyBinding valuePropertyBinding = getValuePropertyBinding();
        // Only a single-valued delegate is written to; a status that is not OK is turned into
        // OperationCanceledException carrying the delegate's message.
        if (valuePropertyBinding instanceof ISinglePropertyBinding) {
            IStatus status = ((ISinglePropertyBinding) valuePropertyBinding).setPropertyValue(newValue);
            if (!status.isOK()) {
                throw new OperationCanceledException(status.getMessage());
            }
        }
    }

    /**
     * @param newValue
     * @param index
     * @throws OperationCanceledException
     * @see com.calveria.commons.emf.bindings.generic.AbstractGenericPropertyBinding#doAddPropertyValue(java.lang.Object,
     *      int)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void doAddPropertyValue(Object newValue, int index) throws OperationCanceledException {
        // We might need to instantiate a new value owner to be able to update
        // the property
        if (getValueOwner() == null) {
            // Same lazy creation as in doSetPropertyValue, done before the list of the value
            // feature is read.
            instantiateValueOwner();
        }

        // Changes the value owner's list directly, without a delegate; getValueOwner is read again
        // because instantiateValueOwner may just have set it.
        if (getValueOwner() instanceof EObject) {
            Object manyValue = ((EObject) getValueOwner()).eGet(getValueFeature());
            if (manyValue instanceof EList<?>) {
                ((EList<Object>) manyValue).add(index, newValue);
            }
        }
    }

    /**
     * @param newValues
     * @param index
     * @throws OperationCanceledException
     * @see com.calveria.commons.emf.bindings.generic.AbstractGenericPropertyBinding#doAddAllPropertyValues(java.util.List, int)
     * 
     */
    @Override
    protected void doAddAllPropertyValues(List<Object> newValues, int index) throws OperationCanceledException {
        // The index advances after each insert so the values keep their order: inserting [x, y] at
        // 2 puts x at 2 and y at 3.
        for (Object newValue : newValues) {
            doAddPropertyValue(newValue, index);
                index++;
        }
    }

    /**
     * @param value
     * @param newPosition
     * @throws OperationCanceledException
     * @see com.calveria.commons.emf.bindings.generic.AbstractGenericPropertyBinding#doMovePropertyValue(java.lang.Object,
     *      int)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void doMovePropertyValue(Object value, int newPosition) throws OperationCanceledException {
        // Moves within the value owner's list for the value feature; an owner that is not an
        // EObject, or a value that is not an EList, leaves the model unchanged.
        if (getValueOwner() instanceof EObject) {
            Object manyValue = ((EObject) getValueOwner()).eGet(getValueFeature());
            if (manyValue instanceof EList<?>) {
                ((EList<Object>) manyValue).move(newPosition, value);
            }
        }
    }

    /**
     * @param oldValue
     * @throws OperationCanceledException
     * @see com.calveria.commons.emf.bindings.generic.AbstractGenericPropertyBinding#doRemovePropertyValue(java.lang.Object)
     * 
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void doRemovePropertyValue(Object oldValue) throws OperationCanceledException {
        // Removes the first occurrence of the value from that list, if it is present.
        if (getValueOwner() instanceof EObject) {
            Object manyValue = ((EObject) getValueOwner()).eGet(getValueFeature());
            if (manyValue instanceof EList<?>) {
                ((EList<Object>) manyValue).remove(oldValue);
            }
        }
    }

    /**
     * @param oldValues
     * @throws OperationCanceledException
     * @see com.calveria.commons.emf.bindings.generic.AbstractGenericPropertyBinding#doRemoveAllPropertyValues(java.util.List)
     * 
     */
    @Override
    protected void doRemoveAllPropertyValues(List<Object> oldValues) throws OperationCanceledException {
        // Iterates a copy, so passing the value list itself still visits every element while they
        // are removed from it.
        for (Object oldValue : new ArrayList<Object>(oldValues)) {
            doRemovePropertyValue(oldValue);
        }
    }

    /**
     * @return
     * @see com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding#getPropertyValue()
     */
    @Override
    public Object getPropertyValue() {
        // Reads through the delegate for the current value owner; null when that delegate is
        // missing or not single-valued.
        IPropertyBinding valuePropertyBinding = getValuePropertyBinding();
        if (valuePropertyBinding instanceof ISinglePropertyBinding) {
            return ((ISinglePropertyBinding) valuePropertyBinding).getPropertyValue();
        }
        return null;
    }

    /**
     * @param newValue
     * @return
     * @see com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding#setPropertyValue(java.lang.Object)
     * 
     */
    @Override
    public IStatus setPropertyValue(Object newValue) {
        return setSingleValue(newValue);
    }

    /**
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#getPropertyValues()
     */
    @Override
    public List<Object> getPropertyValues() {
        // An empty immutable list, not null, when no many-valued delegate is available.
        IPropertyBinding valuePropertyBinding = getValuePropertyBinding();
        if (valuePropertyBinding instanceof IManyPropertyBinding) {
            return ((IManyPropertyBinding) valuePropertyBinding).getPropertyValues();
        }
        return Collections.emptyList();
    }

    /**
     * @param newValue
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#addPropertyValue(java.lang.Object)
     * 
     */
    @Override
    public IStatus addPropertyValue(Object newValue) {
        // Appends at the delegate's current size; with no many-valued delegate that size is 0.
        return addManyValue(newValue, getPropertyValues().size());
    }

    /**
     * @param newValue
     * @param index
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#addPropertyValue(java.lang.Object, int)
     * 
     */
    @Override
    public IStatus addPropertyValue(Object newValue, int index) {
        return addManyValue(newValue, index);
    }

    /**
     * @param newValues
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#addAllPropertyValues(java.util.List)
     * 
     */
    @Override
    public IStatus addAllPropertyValues(List<Object> newValues) {
        // Same end-index rule as the single-value append.
        return addAllManyValues(newValues, getPropertyValues().size());
    }

    /**
     * @param newValues
     * @param index
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#addAllPropertyValues(java.util.List, int)
     * 
     */
    @Override
    public IStatus addAllPropertyValues(List<Object> newValues, int index) {
        return addAllManyValues(newValues, index);
    }

    /**
     * @param value
     * @param newPosition
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#movePropertyValue(java.lang.Object, int)
     * 
     */
    @Override
    public IStatus movePropertyValue(Object value, int newPosition) {
        // Move, remove and removeAll forward straight to the delegate instead of the inherited
        // helpers, and return a CANCEL status when the delegate is not many-valued.
        IPropertyBinding valuePropertyBinding = getValuePropertyBinding();
        if (valuePropertyBinding instanceof IManyPropertyBinding) {
            return ((IManyPropertyBinding) valuePropertyBinding).movePropertyValue(value, newPosition);
        }
        return getCancelStatus("movePropertyValue", IManyPropertyBinding.class.getSimpleName()); //$NON-NLS-1$
    }

    /**
     * @param oldValue
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#removePropertyValue(java.lang.Object)
     * 
     */
    @Override
    public IStatus removePropertyValue(Object oldValue) {
        IPropertyBinding valuePropertyBinding = getValuePropertyBinding();
        if (valuePropertyBinding instanceof IManyPropertyBinding) {
            return ((IManyPropertyBinding) valuePropertyBinding).removePropertyValue(oldValue);
        }
        return getCancelStatus("removePropertyValue", IManyPropertyBinding.class.getSimpleName()); //$NON-NLS-1$
    }

    /**
     * @param oldValues
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#removeAllPropertyValues(java.util.List)
     * 
     */
    @Override
    public IStatus removeAllPropertyValues(List<Object> oldValues) {
        IPropertyBinding valuePropertyBinding = getValuePropertyBinding();
        if (valuePropertyBinding instanceof IManyPropertyBinding) {
            return ((IManyPropertyBinding) valuePropertyBinding).removeAllPropertyValues(oldValues);
        }
        return getCancelStatus("removeAllPropertyValues", IManyPropertyBinding.class.getSimpleName()); //$NON-NLS-1$
    }

    private IStatus getCancelStatus(String operation, String bindingType) {
        // The reason says that valuePropertyBinding must be an instance of the given type and is
        // inserted, with the operation name, into the could-not-perform message; the status has
        // severity CANCEL under this plug-in's symbolic name.
        String reason = NLS.bind(PlatformMessages.error_mustBeInstanceOf, "valuePropertyBinding", bindingType); //$NON-NLS-1$
        String message = NLS.bind(PlatformMessages.cancel_couldNotPerformOperation, operation, reason);
        return new Status(IStatus.CANCEL, Activator.getPlugin().getSymbolicName(), message);
    }
}

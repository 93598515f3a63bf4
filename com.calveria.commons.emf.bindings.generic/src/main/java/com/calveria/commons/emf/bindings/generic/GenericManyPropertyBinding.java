/*
 * Binds a many-valued feature of an EObject as an editable list. Public add, move and remove calls
 * go to helpers inherited from the abstract base binding, while the protected do* methods here
 * apply each change to the EList that the value owner returns for the value feature. The public
 * methods are final, so a subclass can only change the do* hooks. Appends without an index use the
 * current end of that list.
 */
package com.calveria.commons.emf.bindings.generic;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public class GenericManyPropertyBinding extends AbstractGenericPropertyBinding implements IManyPropertyBinding {

    /**
     * @param propertyOwner
     * @param property
     * @param customizer
     */
    public GenericManyPropertyBinding(Object propertyOwner, IProperty property, IPropertyBindingCustomizer customizer) {
        super(propertyOwner, property, customizer);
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
        // The change happens only when the value owner is an EObject whose value for the feature
        // is an EList; otherwise the call does nothing. An index below 0 or above the list size
        // makes add throw IndexOutOfBoundsException.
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
        // Advancing the index keeps the new values in order: adding [x, y] at index 1 of [a, b]
        // gives [a, x, y, b].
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
        // Moves an element already in the list to newPosition, shifting the elements between its
        // old and new places.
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
        // Removes only the first occurrence; a value that is not in the list leaves it unchanged.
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
        // Loops over a copy, so oldValues may be the live value list itself without breaking the
        // iteration as items are removed.
        for (Object oldValue : new ArrayList<Object>(oldValues)) {
            doRemovePropertyValue(oldValue);
        }
    }

    /**
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#getPropertyValues()
     */
    @Override
    public List<Object> getPropertyValues() {
        return getManyValues();
    }

    /**
     * @param newValue
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#addPropertyValue(java.lang.Object)
     * 
     */
    @Override
    public final IStatus addPropertyValue(Object newValue) {
        // Appends after the last element; getEndIndex supplies that position.
        return addManyValue(newValue, getEndIndex());
    }

    /**
     * @param newValue
     * @param index
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#addPropertyValue(java.lang.Object, int)
     */
    @Override
    public final IStatus addPropertyValue(Object newValue, int index) {
        return addManyValue(newValue, index);
    }

    /**
     * @param newValues
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#addAllPropertyValues(java.util.List)
     * 
     */
    @Override
    public final IStatus addAllPropertyValues(List<Object> newValues) {
        // Calls the indexed overload, which is final as well, so both append paths end in
        // addAllManyValues.
        return addAllPropertyValues(newValues, getEndIndex());
    }

    /**
     * @param newValues
     * @param index
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#addAllPropertyValues(java.util.List, int)
     */
    @Override
    public final IStatus addAllPropertyValues(List<Object> newValues, int index) {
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
    public final IStatus movePropertyValue(Object value, int newPosition) {
        return moveManyValue(value, newPosition);
    }

    /**
     * @param oldValue
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#removePropertyValue(java.lang.Object)
     * 
     */
    @Override
    public final IStatus removePropertyValue(Object oldValue) {
        return removeManyValue(oldValue);
    }

    /**
     * @param oldValues
     * @return
     * @see com.calveria.commons.emf.bindings.generic.IManyPropertyBinding#removeAllPropertyValues(java.util.List)
     * 
     */
    @Override
    public final IStatus removeAllPropertyValues(List<Object> oldValues) {
        return removeAllManyValues(oldValues);
    }

    /**
     * @return the index after the last value of the feature, whatever the value type of the property
     */
    private int getEndIndex() {
        // For an EObject owner the size is read from the feature's value directly, which must then
        // be a List or a ClassCastException follows; any other owner uses the count from
        // getPropertyValues. A list of three values gives 3, so an append lands after the third.
        Object valueOwner = getValueOwner();
        return valueOwner instanceof EObject ? ((List<?>) ((EObject) valueOwner).eGet(getValueFeature())).size() : getPropertyValues().size();
    }
}

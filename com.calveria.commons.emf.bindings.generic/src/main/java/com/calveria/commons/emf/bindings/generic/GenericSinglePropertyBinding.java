/*
 * Binds a single-valued property and writes it into the value owner: an EObject gets the value set
 * on the value feature, and an item-provider wrapper of a feature-map entry has the entry at its
 * index replaced in its owner's feature map. Reads use the inherited getSingleValue.
 */
package com.calveria.commons.emf.bindings.generic;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.edit.provider.FeatureMapEntryWrapperItemProvider;
import org.eclipse.osgi.util.NLS;

public class GenericSinglePropertyBinding extends AbstractGenericPropertyBinding implements ISinglePropertyBinding {

    public GenericSinglePropertyBinding(Object propertyOwner, IProperty property, IPropertyBindingCustomizer customizer) {
        super(propertyOwner, property, customizer);
    }

    @Override
    public Object getPropertyValue() {
        return getSingleValue();
    }

    @Override
    public final IStatus setPropertyValue(Object newValue) {
        return setSingleValue(newValue);
    }

    @Override
    protected void doSetPropertyValue(Object newValue) throws OperationCanceledException {
        // Any other non-null owner, including an EObject when no value feature is known, ends in a
        // RuntimeException naming the owner's class.
        Object valueOwner = getValueOwner();
        EStructuralFeature valueFeature = getValueFeature();
        if (valueOwner instanceof EObject && valueFeature != null) {
            ((EObject) valueOwner).eSet(valueFeature, newValue);
        } else if (valueOwner instanceof FeatureMapEntryWrapperItemProvider) {
            FeatureMapEntryWrapperItemProvider provider = (FeatureMapEntryWrapperItemProvider) valueOwner;
            // The wrapper only points at the entry, so the value is set in the FeatureMap held by
            // the wrapper's owner under the wrapper's feature, at the wrapper's index.
            FeatureMap featureMap = (FeatureMap) ((EObject) provider.getOwner()).eGet(provider.getFeature());
            featureMap.setValue(provider.getIndex(), newValue);
        } else {
            String key = "_ERROR_unsupportedPropertyOwnerType"; //$NON-NLS-1$
            String msg = NLS.bind(Activator.INSTANCE.getString(key), valueOwner.getClass().getName());
            throw new RuntimeException(msg);
        }
    }

}

package com.calveria.commons.emf.bindings.generic;

import com.calveria.commons.emf.bindings.generic.util.EObjectUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.osgi.util.NLS;

/**
 * A global many-values property binding is a many-values property binding that
 * is not bound to a specific property owner/feature (and therefore cannot be
 * shared for all owners of the same type). <u>It is useful to get all values
 * in the model of a given type and when values to select can be easily found
 * by a label provider</u>.
 * 
 */
public class GlobalManyPropertyBinding extends GenericManyPropertyBinding implements IGlobalPropertyBinding {

	/**
	 * Constructs the global many-values property binding for the given property
	 * with the given customizer.
	 * 
	 * @param property
	 *          the property to bind
	 * @param customizer
	 *          the customizer to use
	 */
	public GlobalManyPropertyBinding(IProperty property, IPropertyBindingCustomizer customizer) {
		// Created without an owner. Until setPropertyContext supplies an owner and a feature, add,
		// move and remove are cancelled.
		super(null, property, customizer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPropertyContext(Object owner, EStructuralFeature feature) {
		// Rebinding replaces the owner and the property's feature for every later operation on
		// this binding.
		this.propertyOwner = owner;
		this.property.setFeature(feature);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Object> getPropertyValues() {
		List<Object> values = new ArrayList<Object>();
		// Without a value type there is nothing to search for, so the error is logged and an empty
		// list is returned, never null.
		if (property.getValueType() == null) {
			String msg = Activator.INSTANCE.getString("_ERROR_unableGetPropertyValues"); //$NON-NLS-1$
			Activator.getDefault().getLog().log(
					new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Unexpected error", new RuntimeException(msg))); //$NON-NLS-1$
		} else {
			// Values are all instances of the value type reachable from the owner. They are copied
			// into a fresh list that callers may modify.
			values = new ArrayList<Object>(EObjectUtil.getAllInstancesOf((EObject)propertyOwner, property.getValueType()));
		}
		return values;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doAddPropertyValue(Object newValue, int index) throws OperationCanceledException {
		// A missing owner or feature means no usable context has been set. The error is logged and
		// OperationCanceledException is thrown so the edit is aborted instead of skipped silently.
		// Names that cannot be resolved are passed to the message as null.
		if (getPropertyOwner() == null || getValueFeature() == null) {
			String key = "_ERROR_unableToAddPropertyValue"; //$NON-NLS-1$
			String ownerName = getPropertyOwner() != null ? getPropertyDescriptor().getDisplayName(getPropertyOwner()) : null;
			String featureName = getPropertyFeature() != null ? getPropertyFeature().getName() : null;
			String msg = NLS.bind(Activator.INSTANCE.getString(key), new String[] { ownerName, featureName });
			Activator.getDefault().getLog().log(
					new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Unexpected error", new RuntimeException(msg))); //$NON-NLS-1$
			throw new OperationCanceledException(msg);
		} else {
			super.doAddPropertyValue(newValue, index);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doMovePropertyValue(Object value, int newPosition) throws OperationCanceledException {
		// Same guard as for adding, with the move-specific message key.
		if (getPropertyOwner() == null || getValueFeature() == null) {
			String key = "_ERROR_unableToMovePropertyValue"; //$NON-NLS-1$
			String ownerName = getPropertyOwner() != null ? getPropertyDescriptor().getDisplayName(getPropertyOwner()) : null;
			String featureName = getPropertyFeature() != null ? getPropertyFeature().getName() : null;
			String msg = NLS.bind(Activator.INSTANCE.getString(key), new String[] { ownerName, featureName });
			Activator.getDefault().getLog().log(
					new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Unexpected error", new RuntimeException(msg))); //$NON-NLS-1$
			throw new OperationCanceledException(msg);
		} else {
			super.doMovePropertyValue(value, newPosition);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doRemovePropertyValue(Object oldValue) throws OperationCanceledException {
		// Same guard as for adding, with the remove-specific message key.
		if (getPropertyOwner() == null || getValueFeature() == null) {
			String key = "_ERROR_unableToRemovePropertyValue"; //$NON-NLS-1$
			String ownerName = getPropertyOwner() != null ? getPropertyDescriptor().getDisplayName(getPropertyOwner()) : null;
			String featureName = getPropertyFeature() != null ? getPropertyFeature().getName() : null;
			String msg = NLS.bind(Activator.INSTANCE.getString(key), new String[] { ownerName, featureName });
			Activator.getDefault().getLog().log(
					new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Unexpected error", new RuntimeException(msg))); //$NON-NLS-1$
			throw new OperationCanceledException(msg);
		} else {
			super.doRemovePropertyValue(oldValue);
		}
	}
}

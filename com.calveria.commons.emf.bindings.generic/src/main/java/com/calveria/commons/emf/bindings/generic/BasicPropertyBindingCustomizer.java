/*
 * Supplies the EMF helpers a property binding needs for an arbitrary owner object: an item
 * delegator and a label provider built from the adapter factory of the editing domain found for
 * that object, the root EPackage of the owner's metamodel, a sort comparator and a text label for
 * a value. Each lookup starts again from the object passed in, and the class keeps no state of its
 * own. getValueLabel reuses getItemDelegator, so labels and item texts come from the same adapter
 * factory.
 */
package com.calveria.commons.emf.bindings.generic;

import java.util.Comparator;

import org.artop.ecl.emf.ecore.EcoreComparator;
import org.artop.ecl.emf.metamodel.IMetaModelDescriptor;
import org.artop.ecl.emf.metamodel.MetaModelDescriptorRegistry;
import org.artop.ecl.emf.util.CodeBlock;
import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.ui.provider.TransactionalAdapterFactoryLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

public class BasicPropertyBindingCustomizer implements IPropertyBindingCustomizer {

	@Override
	public AdapterFactoryItemDelegator getItemDelegator(Object contextObject) {
		// The domain is cast to AdapterFactoryEditingDomain, so a domain of any other type makes
		// this throw ClassCastException; with no domain found the caller gets null.
		TransactionalEditingDomain editingDomain = WorkspaceEditingDomainUtil.getEditingDomain(contextObject);
		if (editingDomain != null) {
			return new AdapterFactoryItemDelegator(((AdapterFactoryEditingDomain) editingDomain).getAdapterFactory());
		}
		return null;
	}

	@Override
	public ILabelProvider getLabelProvider(Object contextObject) {
		TransactionalEditingDomain editingDomain = WorkspaceEditingDomainUtil.getEditingDomain(contextObject);
		if (editingDomain != null) {
			return new TransactionalAdapterFactoryLabelProvider(editingDomain,
					((AdapterFactoryEditingDomain) editingDomain).getAdapterFactory());
		}
		// Unlike getItemDelegator, this never returns null: without an editing domain a plain
		// JFace LabelProvider is returned, which renders elements by toString.
		return new LabelProvider();
	}

	/**
	 * @param owner
	 * @return
	 * @see com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer#getRootEPackage(java.lang.Object)
	 */
	@Override
	public EPackage getRootEPackage(Object owner) {
		// Null when the owner is not an EObject or when no metamodel descriptor is registered for
		// it.
		if (owner instanceof EObject) {
			IMetaModelDescriptor descriptor = MetaModelDescriptorRegistry.INSTANCE.getDescriptor((EObject) owner);
			if (descriptor != null) {
				return descriptor.getEPackage();
			}
		}
		return null;
	}

	/**
	 * @param structuralFeature
	 * @return
	 * @see com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer#getSortComparator(org.eclipse.emf.ecore.EStructuralFeature)
	 */
	@Override
	public Comparator<Object> getSortComparator(EStructuralFeature structuralFeature) {
		// Any non-null feature gets an EcoreComparator, whatever its type; only a null feature
		// falls back to plain string ordering.
		if (structuralFeature != null) {
			return new EcoreComparator();
		}
		return new DefaultComparator();
	}

	/**
	 * @param owner
	 * @param feature
	 * @param value
	 * @return
	 * @see com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer#getValueLabel(java.lang.Object,
	 *      org.eclipse.emf.ecore.EStructuralFeature, java.lang.Object)
	 */
	@Override
	public String getValueLabel(final Object owner, EStructuralFeature feature, final Object value) {
		return new CodeBlock<String>(owner) {
			@Override
			public String code() {
				AdapterFactoryItemDelegator itemDelegator = getItemDelegator(owner);
				// An empty string, not null, is the label when no item delegator can be built for
				// the owner.
				return itemDelegator != null ? itemDelegator.getText(value) : "";
			}
		}.acceptNullContext().execRO();
	}

	/**
	 * Default sort comparator on the string contents.
	 */
	private class DefaultComparator implements Comparator<Object> {

		@Override
		public int compare(Object first, Object second) {
			// Nulls sort after every non-null value: compare(null, "a") gives 1 and compare("a",
			// null) gives -1. Other values compare by their toString text, so "10" sorts before
			// "9".
			if (first == null && second == null) {
				return 0;
			}
			if (first == null) {
				return 1;
			}
			if (second == null) {
				return -1;
			}
			return first.toString().compareTo(second.toString());
		}
	}
}

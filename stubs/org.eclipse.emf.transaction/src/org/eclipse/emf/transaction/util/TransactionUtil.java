/*
 * Stand-in for EMF Transaction's TransactionUtil, which Maven Central does not serve.
 * Only the members this project calls, written from its callers.
 */
package org.eclipse.emf.transaction.util;

import java.util.Collections;
import java.util.Iterator;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class TransactionUtil {

	/**
	 * Returns the transactional editing domain of the resource set of the given object (an EObject, a
	 * resource, a resource set or an editing domain provider), or <code>null</code> where there is none.
	 */
	public static TransactionalEditingDomain getEditingDomain(Object object) {
		if (object instanceof EObject) {
			Resource resource = ((EObject) object).eResource();
			object = resource != null ? resource : object;
		}
		if (object instanceof Resource) {
			ResourceSet resourceSet = ((Resource) object).getResourceSet();
			object = resourceSet != null ? resourceSet : object;
		}
		EditingDomain domain = object instanceof ResourceSet ? null : AdapterFactoryEditingDomain.getEditingDomainFor(object);
		if (object instanceof ResourceSet) {
			for (Adapter adapter : ((ResourceSet) object).eAdapters()) {
				if (adapter instanceof IEditingDomainProvider) {
					domain = ((IEditingDomainProvider) adapter).getEditingDomain();
				}
			}
		}
		return domain instanceof TransactionalEditingDomain ? (TransactionalEditingDomain) domain : null;
	}

	/**
	 * Disconnects an object that left the domain's resources, with its contents, from the editing
	 * domain: the item providers that the domain's adapter factory attached to them are removed.
	 */
	public static void disconnectFromEditingDomain(EObject eObject) {
		for (Iterator<Notifier> it = EcoreUtil.getAllContents(Collections.singleton(eObject)); it.hasNext();) {
			it.next().eAdapters().removeIf(adapter -> adapter instanceof ItemProviderAdapter);
		}
	}
}

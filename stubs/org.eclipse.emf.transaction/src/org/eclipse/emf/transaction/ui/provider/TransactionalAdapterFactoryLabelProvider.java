/*
 * Stand-in for EMF Transaction UI's TransactionalAdapterFactoryLabelProvider (and so for EMF edit.ui's
 * AdapterFactoryLabelProvider), which Maven Central does not serve: texts and images of the item
 * providers of an adapter factory.
 */
package org.eclipse.emf.transaction.ui.provider;

import java.net.URL;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TransactionalAdapterFactoryLabelProvider extends LabelProvider {

	private final AdapterFactoryItemDelegator itemDelegator;

	private final LocalResourceManager images = new LocalResourceManager(JFaceResources.getResources());

	/**
	 * The domain is ignored here. In EMF Transaction, this provider reads texts and images inside
	 * a read-only transaction of that domain; this stub calls the item providers directly.
	 */
	public TransactionalAdapterFactoryLabelProvider(TransactionalEditingDomain domain, AdapterFactory adapterFactory) {
		itemDelegator = new AdapterFactoryItemDelegator(adapterFactory);
	}

	@Override
	public String getText(Object object) {
		return itemDelegator.getText(object);
	}

	@Override
	public Image getImage(Object object) {
		Object image = itemDelegator.getImage(object);
		if (image instanceof Image) {
			return (Image) image;
		}
		if (image instanceof URL) {
			return images.create(ImageDescriptor.createFromURL((URL) image));
		}
		return null;
	}

	@Override
	public void dispose() {
		images.dispose();
		super.dispose();
	}
}

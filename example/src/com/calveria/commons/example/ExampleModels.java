package com.calveria.commons.example;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * The example's model files (*.library) of the workspace: all of them are loaded into one resource
 * set, whose transactional editing domain every editing job of the example goes through.
 */
public final class ExampleModels {

	private static TransactionalEditingDomain editingDomain;

	private ExampleModels() {
	}

	/**
	 * One domain is shared by every model file and created on first use; synchronized so that
	 * concurrent first callers still get the same instance.
	 */
	public static synchronized TransactionalEditingDomain getEditingDomain() {
		if (editingDomain == null) {
			ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
			adapterFactory.addAdapterFactory(new ResourceItemProviderAdapterFactory());
			adapterFactory.addAdapterFactory(new ReflectiveItemProviderAdapterFactory());
			editingDomain = new TransactionalEditingDomain(adapterFactory, new ResourceSetImpl());
		}
		return editingDomain;
	}

	/**
	 * Returns the root object of the model file, loading it into the editing domain's resource set.
	 */
	public static EObject getModelRoot(IFile file) {
		// The true flag percent-encodes the workspace path, so file names with spaces or other
		// reserved characters give a valid URI.
		URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
		// With loadOnDemand true the file is loaded on first request; later calls for the same
		// file return the resource already in the shared set.
		Resource resource = getEditingDomain().getResourceSet().getResource(uri, true);
		// An empty resource gives null; when there are several top-level objects, only the first
		// is taken as the root.
		return resource.getContents().isEmpty() ? null : resource.getContents().get(0);
	}
}

/*
 * Stand-in for Artop ECL's MetaModelDescriptorRegistry, which is not served on Maven Central.
 * The metamodel of an object is the root package of its class's package.
 */
package org.artop.ecl.emf.metamodel;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;

public class MetaModelDescriptorRegistry {

	public static final MetaModelDescriptorRegistry INSTANCE = new MetaModelDescriptorRegistry();

	public IMetaModelDescriptor getDescriptor(EObject eObject) {
		final EPackage rootEPackage = getRootEPackage(eObject.eClass().getEPackage());
		return rootEPackage == null ? null : new IMetaModelDescriptor() {
			public EPackage getEPackage() {
				return rootEPackage;
			}
		};
	}

	/**
	 * Returns the root package of the first object of the resource, <code>null</code> for an empty resource.
	 */
	public EPackage getRootEPackage(Resource resource) {
		return resource.getContents().isEmpty() ? null : getRootEPackage(resource.getContents().get(0).eClass().getEPackage());
	}

	private EPackage getRootEPackage(EPackage ePackage) {
		while (ePackage != null && ePackage.getESuperPackage() != null) {
			ePackage = ePackage.getESuperPackage();
		}
		return ePackage;
	}
}

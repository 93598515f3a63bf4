/*
 * Stand-in for Artop ECL's EcorePlatformUtil, which is not served on Maven Central.
 */
package org.artop.ecl.emf.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.artop.ecl.emf.metamodel.MetaModelDescriptorRegistry;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;

public class EcorePlatformUtil {

	/**
	 * Returns the resources of the same model as the given one: the resources of its resource set
	 * whose contents belong to the same root package.
	 */
	public static List<Resource> getResources(Resource resource) {
		if (resource.getResourceSet() == null) {
			return Collections.singletonList(resource);
		}
		EPackage rootEPackage = MetaModelDescriptorRegistry.INSTANCE.getRootEPackage(resource);
		List<Resource> resources = new ArrayList<Resource>();
		for (Resource other : resource.getResourceSet().getResources()) {
			if (other == resource || MetaModelDescriptorRegistry.INSTANCE.getRootEPackage(other) == rootEPackage) {
				resources.add(other);
			}
		}
		return resources;
	}
}

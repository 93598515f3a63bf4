/*
 * Stand-in for EMF Workspace's WorkspaceSynchronizer, which Maven Central does not serve.
 * Only getFile, as this project calls it.
 */
package org.eclipse.emf.workspace.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class WorkspaceSynchronizer {

	/**
	 * Returns the workspace file of a resource with a platform resource URI, or <code>null</code>.
	 */
	public static IFile getFile(Resource resource) {
		URI uri = resource.getURI();
		if (uri != null && resource.getResourceSet() != null) {
			uri = resource.getResourceSet().getURIConverter().normalize(uri);
		}
		// Unlike this stub, EMF Workspace also maps absolute file URIs to workspace files; here
		// they give null.
		if (uri == null || !uri.isPlatformResource()) {
			return null;
		}
		return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)));
	}
}

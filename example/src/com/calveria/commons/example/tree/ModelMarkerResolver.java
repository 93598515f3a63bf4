package com.calveria.commons.example.tree;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EValidator;

import com.calveria.commons.example.ExampleModels;
import com.calveria.commons.treeviewer.decorator.IMarkerResolver;

/**
 * Maps the problem markers of a model file (*.library), as the validation writes them, to the model
 * objects they concern: the object named by the marker's EValidator.URI_ATTRIBUTE.
 */
public class ModelMarkerResolver implements IMarkerResolver {

	public Object getObjectFromMarker(IMarker marker) {
		// A marker without URI_ATTRIBUTE maps to no object.
		return getObject(marker.getResource(), marker.getAttribute(EValidator.URI_ATTRIBUTE, null));
	}

	public Object getObjectFromMarkerDelta(IMarkerDelta markerDelta) {
		return getObject(markerDelta.getResource(), markerDelta.getAttribute(EValidator.URI_ATTRIBUTE, null));
	}

	private Object getObject(IResource resource, String uri) {
		// Only existing .library files are resolved, so a deleted file is never loaded.
		if (uri == null || !"library".equals(resource.getFileExtension()) || !resource.exists()) { //$NON-NLS-1$
			return null;
		}
		synchronized (ExampleModels.class) { // loaded into the editing domain's resource set, as by the tree
			try {
				// Loads the model file when it is not loaded yet (loadOnDemand is true).
				return ExampleModels.getEditingDomain().getResourceSet().getEObject(URI.createURI(uri), true);
			} catch (RuntimeException e) {
				return null; // a model that cannot be loaded has no objects to mark
			}
		}
	}
}

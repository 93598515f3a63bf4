/*
 * Stand-in for Artop ECL's ValidationMarkerManager, which is not served on Maven Central.
 * Turns the result of a validation into problem markers on the model's workspace file: the markers
 * of the validated object and its contents are replaced by one marker per problem found, which names
 * the object it concerns through its URI (EValidator.URI_ATTRIBUTE), all in one workspace operation.
 */
package org.artop.ecl.emf.validation.markers;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;

public class ValidationMarkerManager {

	private static final ValidationMarkerManager INSTANCE = new ValidationMarkerManager();

	public static ValidationMarkerManager getInstance() {
		return INSTANCE;
	}

	public void handleDiagnostic(final Diagnostic diagnostic) throws CoreException {
		if (diagnostic.getData().isEmpty() || !(diagnostic.getData().get(0) instanceof EObject)) {
			return;
		}
		final EObject validated = (EObject) diagnostic.getData().get(0);
		final IFile file = validated.eResource() != null ? WorkspaceSynchronizer.getFile(validated.eResource()) : null;
		if (file == null || !file.exists()) {
			return;
		}
		file.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				replaceMarkers(file, diagnostic, validated);
			}
		}, file, IWorkspace.AVOID_UPDATE, null);
	}

	private void replaceMarkers(IFile file, Diagnostic diagnostic, EObject validated) throws CoreException {
		Set<String> uris = new HashSet<String>();
		uris.add(EcoreUtil.getURI(validated).toString());
		for (Iterator<EObject> it = validated.eAllContents(); it.hasNext();) {
			uris.add(EcoreUtil.getURI(it.next()).toString());
		}
		for (IMarker marker : file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO)) {
			if (uris.contains(marker.getAttribute(EValidator.URI_ATTRIBUTE, null))) {
				marker.delete();
			}
		}
		createMarkers(file, diagnostic, validated);
	}

	private void createMarkers(IFile file, Diagnostic diagnostic, EObject target) throws CoreException {
		if (!diagnostic.getData().isEmpty() && diagnostic.getData().get(0) instanceof EObject) {
			target = (EObject) diagnostic.getData().get(0);
		}
		if (diagnostic.getChildren().isEmpty()) {
			if (diagnostic.getSeverity() == Diagnostic.ERROR || diagnostic.getSeverity() == Diagnostic.WARNING
					|| diagnostic.getSeverity() == Diagnostic.INFO) {
				IMarker marker = file.createMarker(IMarker.PROBLEM);
				marker.setAttribute(IMarker.MESSAGE, diagnostic.getMessage());
				marker.setAttribute(IMarker.SEVERITY, diagnostic.getSeverity() == Diagnostic.ERROR ? IMarker.SEVERITY_ERROR
						: diagnostic.getSeverity() == Diagnostic.WARNING ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_INFO);
				marker.setAttribute(EValidator.URI_ATTRIBUTE, EcoreUtil.getURI(target).toString());
			}
			return;
		}
		for (Diagnostic child : diagnostic.getChildren()) {
			createMarkers(file, child, target);
		}
	}
}

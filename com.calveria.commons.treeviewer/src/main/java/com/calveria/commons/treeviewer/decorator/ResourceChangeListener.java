package com.calveria.commons.treeviewer.decorator;

import com.calveria.commons.treeviewer.Activator;
import com.calveria.commons.treeviewer.IDelegateItemProvider;
import com.calveria.commons.treeviewer.IDelegatingItemProvider;
import com.calveria.commons.treeviewer.IWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

/**
 * Workspace resource change listener. Each resource change is turned into a
 * cumulated MarkerDelta that is put into this blocking queue, to be consumed by
 * MarkerDeltaConsumer. When a project is about to be closed, the wrappers of its
 * resources are disposed. Objects are resolved from markers through the marker
 * resolvers contributed to the marker resolver extension point.
 */
public class ResourceChangeListener extends LinkedBlockingQueue<MarkerDelta> implements IResourceChangeListener, IMarkerResolver {

	/**
	 * The listener is itself the queue: resourceChanged puts, MarkerDeltaConsumer takes. The
	 * no-argument LinkedBlockingQueue is bounded only by Integer.MAX_VALUE, so put does not wait
	 * for space in practice.
	 */
	private static final long serialVersionUID = -3875475726765324631L;

	protected static Log log = LogFactory.getLog(ResourceChangeListener.class);

	public static final String CLASS_ATTRIBUTE = "class";

	public static final String MARKER_RESOLVER_EXTENSION_POINT_ID = "com.calveria.commons.treeviewer.markerResolver";

	protected List<IMarkerResolver> resolvers = null;

	protected ResourceChangeListener() {
		super();
		// The default mask covers POST_CHANGE, PRE_CLOSE and PRE_DELETE; PRE_DELETE also arrives
		// without a delta and is ignored in resourceChanged.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	protected static ResourceChangeListener instance;

	/**
	 * Synchronized so only one listener is ever registered with the workspace.
	 */
	public static synchronized ResourceChangeListener getInstance() {
		if (instance==null)
			instance = new ResourceChangeListener();
		log.debug("Getting instance of ResourceChangeListener ...");
		return instance;
	}

	/**
	 * Resolvers are asked in registry order; the first non-null answer wins, and null means none
	 * could resolve the marker.
	 */
	public Object getObjectFromMarker(IMarker marker) {
		List<IMarkerResolver> localResolvers = this.getResolvers();
		Object result;
		log.debug("Iterating through resolvers ...");
		for (IMarkerResolver r : localResolvers) {
			result = r.getObjectFromMarker(marker);
			if (result != null)
				return result;
		}
		return null;
	}

	public Object getObjectFromMarkerDelta(IMarkerDelta delta) {
		List<IMarkerResolver> localResolvers = this.getResolvers();
		Object result;
		for (IMarkerResolver r : localResolvers) {
			result = r.getObjectFromMarkerDelta(delta);
			if (result != null)
				return result;
		}
		return null;
	}

	/**
	 * This class searches the changes in the resource to finds those markers that
	 * change status. Information on thes is gathered and is used to update the
	 * UI.
	 *
	 */
	protected class MarkerDeltaVisitor implements IResourceDeltaVisitor {

		/**
		 * The resulting cumulated marker delta is computed right on the visiting !
		 */
		protected MarkerDelta visitorCumulatedDelta = new MarkerDelta();

		/**
		 * Called when visiting. We are only concerned with Warning and Error
		 * markers. Our approach is to find the Warning/Error markers that change
		 * and correlate them with the model elements that display them.
		 */
		public boolean visit(IResourceDelta delta) throws CoreException {

			/*
			 * Only changed deltas are processed. The descendants are handled
			 * here, so the ResourcesPlugin is never asked to visit children.
			 */
			if (delta.getKind() != IResourceDelta.CHANGED) {
				// Returning false for every delta stops the platform walk at the root; if the root
				// is not CHANGED, nothing is collected.
				return false;
			}
			IResourceDelta[] affectedChildren = delta.getAffectedChildren();
			for (IResourceDelta childDelta : affectedChildren) {
				if (childDelta != null) {
					/**
					 * Handle recursively all descendent deltas
					 */
					handleChildDelta(childDelta);
				}
			}
			return false;
		}

		/**
		 * Calls the method to process the marker deltas on the current delta
		 *
		 * @param childDelta
		 */
		private void handleChildDelta(IResourceDelta childDelta) {
			// Descendants are handled before this delta's own markers, depth first.
			IResourceDelta[] affectedChildren = childDelta.getAffectedChildren();
			for (IResourceDelta grandChildDelta : affectedChildren) {
				if (grandChildDelta != null) {
					/**
					 * Handle recursively all descendent deltas
					 */
					handleChildDelta(grandChildDelta);
				}
			}
			IMarkerDelta[] markerDeltas;
			Object objectWithErrorOrWarning;
			// The gate applies to the whole resource: once one problem marker qualifies, every
			// marker delta on it is passed to the resolvers.
			if ((childDelta.getFlags() & IResourceDelta.MARKERS) != 0 && isErrorDelta(childDelta)) {
				markerDeltas = childDelta.getMarkerDeltas();
				for (IMarkerDelta markerDelta : markerDeltas) {
					objectWithErrorOrWarning = ResourceChangeListener.this.getObjectFromMarkerDelta(markerDelta);
					if (objectWithErrorOrWarning!=null) {
						// A missing severity gives -1, which matches neither branch, so the marker
						// is dropped.
						int severity = markerDelta.getAttribute(IMarker.SEVERITY,
								-1);
						switch (markerDelta.getKind()) {
						case (IResourceDelta.ADDED): {
							if (severity == IMarker.SEVERITY_ERROR) {
								visitorCumulatedDelta.addErrorMarker(objectWithErrorOrWarning, markerDelta.getMarker());
							} else if (severity == IMarker.SEVERITY_WARNING) {
								visitorCumulatedDelta.addWarningMarker(objectWithErrorOrWarning, markerDelta.getMarker());
							}
							break;
						}
						case (IResourceDelta.REMOVED): {
							if (severity == IMarker.SEVERITY_ERROR) {
								visitorCumulatedDelta.removeErrorMarker(objectWithErrorOrWarning, markerDelta.getMarker());
							} else if (severity == IMarker.SEVERITY_WARNING) {
								visitorCumulatedDelta.removeWarningMarker(objectWithErrorOrWarning, markerDelta.getMarker());
							}
							break;
						}
						// CHANGED marker deltas record nothing here.
						default:
							break;
						}
					}
				}
			}
		}

		/**
		 * Returns whether the delta contains error or warning markers.
		 *
		 * @param delta
		 * @return true if a problem marker was added, removed or changed severity
		 */
		private boolean isErrorDelta(IResourceDelta delta) {
			if ((delta.getFlags() & IResourceDelta.MARKERS) != 0) {
				IMarkerDelta[] markerDeltas = delta.getMarkerDeltas();
				for (IMarkerDelta element : markerDeltas) {
					if (element
							.isSubtypeOf(IMarker.PROBLEM)) {
						/*
						 * At this point we know that the markerdelta contains a
						 * warning or error attribute. At this point we have to
						 * react to some changes and ignore others. If the
						 * delta was added or removed we need to process - Both
						 * errors and warnings will take their correct place.
						 */
						int kind = element.getKind();
						// Added or removed problem markers always qualify; a changed one only when
						// the delta's severity differs from the marker's current severity.
						if (kind == IResourceDelta.ADDED || kind == IResourceDelta.REMOVED) {
							return true;
						} else {
							int severity = element.getAttribute(IMarker.SEVERITY, -1);
							int newSeverity = element.getMarker().getAttribute(
									IMarker.SEVERITY, -1);
							/*
							 * The marker was changed from an error to a warning
							 * or vice versa.
							 */
							if (newSeverity != severity) {
								return true;
							}
						}
					}
				}
			}
			return false;
		}

		/**
		 * @return the cumulatedDelta
		 */
		public MarkerDelta getCumulatedDelta() {
			return this.visitorCumulatedDelta;
		}

	}

	public void resourceChanged(IResourceChangeEvent event) {
		// Every exception is logged here, so none escapes to the workspace notifier.
		try {
			IResourceDelta delta = event.getDelta();
			if (delta != null) {
				/**
				 * Result of the visitor must not be null !
				 */
				MarkerDeltaVisitor markerDeltaVisitor = new MarkerDeltaVisitor();
				delta.accept(markerDeltaVisitor);
				// One delta is queued per event that has a resource delta, even when the visitor
				// collected nothing.
				this.put(markerDeltaVisitor.getCumulatedDelta());
			} else {
				// Events without delta: only project closing is handled
				if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
					// For PRE_CLOSE the event resource is the closing project.
					IProject project = (IProject) event.getResource();
					List<IResource> allResources = getAllResources(project);
					Set<IWrapper> wrappers;
					for (final IResource resource : allResources) {
						wrappers = StructuralTree.getInstance().getWrappers(resource);
						for (IWrapper w : wrappers) {
							if (w instanceof IDelegateItemProvider) {
								final IDelegatingItemProvider delegatingItemProvider = ((IDelegateItemProvider)w).getDelegatingItemProvider();
								if (delegatingItemProvider != null) {
									// Removal runs later on the UI thread, while the wrapper is
									// disposed right away on this thread, so dispose happens
									// first.
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											delegatingItemProvider.removeRootDelegate(project);
											delegatingItemProvider.removeRootDelegate(resource);
										}
									});
								}
							}
							w.dispose();
						}
					}
				}
			}
		} catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, Activator.PLUGIN_ID,
					"Could not produce marker delta when receive an IResourceChangedEvent !", e));
		}
	}

	/**
	 * Retrieves the list of all resources contained directly or indirectly
	 * by the given container, the container included.
	 *
	 * @param container
	 */
	protected static List<IResource> getAllResources(IContainer container) {
		List<IResource> resources = new ArrayList<IResource>();
		// A null container yields an empty list. Containers come before their members; if members
		// cannot be read, only what was gathered so far is returned.
		if (container != null) {
			resources.add(container);
			IResource[] members;
			try {
				members = container.members();
			} catch (CoreException e) {
				log.error("Could not access members of " + container + "!", e);
				return resources;
			}
			for (int i = 0; i < members.length; i++) {
				IResource m = members[i];
				if (m instanceof IContainer) {
					resources.addAll(getAllResources((IContainer)m));
				} else {
					resources.add(m);
				}
			}
		}
		return resources;
	}

	/**
	 * Built once under the instance lock; a resolver that fails to load is logged and skipped for
	 * good. Callers get the shared cached list.
	 */
	public synchronized List<IMarkerResolver> getResolvers() {
		if (resolvers == null) {
			resolvers = new ArrayList<IMarkerResolver>();
			IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(ResourceChangeListener.MARKER_RESOLVER_EXTENSION_POINT_ID);
			IExtension[] extensions = point.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] configurationElements = extensions[i].getConfigurationElements();
				for (int j = 0; j < configurationElements.length; j++) {
					IConfigurationElement e = configurationElements[j];
					try {
						IMarkerResolver resolver = (IMarkerResolver)e.createExecutableExtension(ResourceChangeListener.CLASS_ATTRIBUTE);
						resolvers.add(resolver);
					} catch (CoreException exception) {
						log.error("Could not create marker resolver!",exception);
					}
				}
			}
			log.debug("Resolvers computed once and for all.");
		}
		return resolvers;
	}

}

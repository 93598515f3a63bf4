/*
 * Keeps a shared registry that links workspace objects to their problem markers, split into errors
 * and warnings, and to the tree-viewer wrappers that show them, pushing count changes onto those
 * wrappers. The singleton, when first created, schedules a background job that scans the
 * workspace's problem markers into the marker map, then starts a thread running a
 * MarkerDeltaConsumer over the ResourceChangeListener. registerWrapper seeds a new wrapper with
 * the object's current counts, while registerMarkers and unregisterMarkers, driven by
 * receiveCumulatedDelta, update the marker map and add or subtract counts on each live wrapper.
 * Each map is guarded by synchronizing on the map itself, and wrapper callbacks run after those
 * locks are released.
 */
package com.calveria.commons.treeviewer.decorator;

import com.calveria.commons.treeviewer.Activator;
import com.calveria.commons.treeviewer.IDelegateItemProvider;
import com.calveria.commons.treeviewer.IWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 
 * The purpose of this class is to store objects and associate them with markers
 * and their containing wrappers and increment/decrement counters from the 
 * wrappers.
 * 
 *
 */
public class StructuralTree {
	
	private static final String MARKER_DELTA_CONSUMER = "MarkerDeltaConsumer";
	private static final String INITIALIZING_MARKERS = "Initializing markers ..."; //$NON-NLS-1$

	protected static Log log = LogFactory.getLog(StructuralTree.class);
	
	/**
	 * Created lazily by doGetInstance, which takes no lock itself; getInstance supplies the class
	 * lock around it.
	 */
	protected static StructuralTree instance = null;
	
	/**
	 * Weak keys let an entry vanish once its marked object is no longer strongly reachable
	 * elsewhere; every access synchronizes on this map.
	 */
	protected Map<Object,ProblemMarkerList> objectToMarkersMap =
		new WeakHashMap<Object,ProblemMarkerList>(10000);
	
	/**
	 * One object can be shown by several wrappers; they are held through WeakReference, and
	 * cleared references are pruned by unregisterMarkers and getWrappers.
	 */
	protected Map<Object,Set<WeakReference<IWrapper>>> objectToWrappersMap =
		new WeakHashMap<Object,Set<WeakReference<IWrapper>>>(10000);
	
	public static synchronized StructuralTree getInstance() {
		return doGetInstance();
	}
	/**
	 * The first call builds the instance, schedules the asynchronous marker scan and starts the
	 * consumer thread; later calls just return the instance. The scan may still be running when
	 * the instance is returned.
	 */
	protected static StructuralTree doGetInstance() {
		if(instance == null) {
			instance = new StructuralTree();
			
			// The job locks and fills this same map object, so its writes serialize with every
			// other method that synchronizes on it.
			final Map<Object,ProblemMarkerList> objectToMarkersMapFinalReference = instance.objectToMarkersMap;
	        // Read markers into the map
	        try {
	            Job job = new Job(INITIALIZING_MARKERS) {
	                public IStatus run(IProgressMonitor monitor) {
	                    IMarker[] markers = null;
	                    try {
	                    	// Passing true includes subtypes of the problem marker type, and
	                    	// DEPTH_INFINITE from the root covers the whole workspace.
	                    	markers = ResourcesPlugin.getWorkspace().getRoot().findMarkers(
	                    		IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
	                        if (markers != null) {
	                            // One unit of work per marker, so the total equals the marker
	                            // count.
	                            SubMonitor progress = SubMonitor.convert(
	                            	monitor, 
	                            	new StringBuilder("Processing ")
	                            		.append(markers.length)
	                            		.append(" markers ...").toString(), //$NON-NLS-1$ //$NON-NLS-2$
	                            		markers.length);
	                            for (IMarker marker : markers) {
	                                Object objectWithErrorOrWarning =
	                                	ResourceChangeListener.getInstance().
	                                		getObjectFromMarker(marker);
	                                if (StructuralTree.log.isDebugEnabled()) {
	                                    StructuralTree.log.debug(
	                                    	new StringBuilder("Found ")
	                                    		.append(objectWithErrorOrWarning)
	                                    		.append(" for ")
	                                    		.append(marker.getId())
	                                    		.toString());
	                                }
	                                // A marker that resolves to no object is only logged and adds
	                                // nothing to the map.
	                                if (objectWithErrorOrWarning != null) {
	                                	synchronized(objectToMarkersMapFinalReference) {
	                                		ProblemMarkerList problemMarkers =
	                                			objectToMarkersMapFinalReference.get(objectWithErrorOrWarning);
	                                		if(problemMarkers == null) {
	                                			problemMarkers = new ProblemMarkerList();
	                                			objectToMarkersMapFinalReference.put(objectWithErrorOrWarning, problemMarkers);
	                                		}
	                                		// A missing severity reads as -1; that value and info
	                                		// severity fall through both branches, but the entry
	                                		// created above stays in the map with no errors or
	                                		// warnings.
	                                		int severity = marker.getAttribute(IMarker.SEVERITY,-1);
	                                		if(severity == IMarker.SEVERITY_ERROR) {
	                                			problemMarkers.addErrorMarker(marker);
	                                		} else if(severity == IMarker.SEVERITY_WARNING) {
	                                			problemMarkers.addWarningMarker(marker);
	                                		}
	                                	}
	                                } else if (StructuralTree.log.isDebugEnabled()) {
	                                	StructuralTree.log.info(
	                                		new StringBuilder("Could not find object for marker ")
	                                			.append(marker.getAttributes())
	                                			.toString());
	                                }
	                                // Cancellation is checked after each marker; returning here
	                                // leaves the map holding only the markers processed so far.
	                                if (progress.isCanceled()) {
	                                    return Status.CANCEL_STATUS;
	                                }
	                                progress.worked(1);
	                            }
	                        }
	                    }
	                    catch (CoreException e) {
	                        // A CoreException from the marker search or an attribute read is
	                        // logged to the plugin log, and the job still reports OK.
	                        Activator.getDefault().getLog().log(
	                            new Status(IStatus.ERROR, Activator.PLUGIN_ID, 
	                            	"Could not access marker attributes ! Decoration is wrong !", e)); //$NON-NLS-1$
	                    }
	                    return Status.OK_STATUS;
	                }
	                // Returning false puts the job in no family, so family-based job lookups never
	                // match it.
	                public boolean belongsTo(Object family) {
	                    return false;
	                }
	            };
	            // The workspace-root rule keeps the scan from running alongside other jobs holding
	            // conflicting workspace rules; as a system job it is hidden from the normal
	            // progress display.
	            job.setRule(ResourcesPlugin.getWorkspace().getRoot());
	            job.setSystem(true);
	            job.schedule();
	        } catch (Exception e) {
	            Activator.getDefault().getLog().log(
	                new Status(IStatus.ERROR, Activator.PLUGIN_ID, 
	                	"Could not process markers ! Decoration is wrong !", e));
	        }
	        log.debug("Initialized delta from markers.");
	        
	        // then start consuming the delta cumulator
	        Thread t = new Thread(
	        	new MarkerDeltaConsumer(ResourceChangeListener.getInstance()),
	        	MARKER_DELTA_CONSUMER);
	        // The consumer thread starts even if scheduling the scan failed, and it runs
	        // concurrently with the scan.
	        t.start();
		}
		return instance;
	}
	
	public void registerWrapper(IWrapper wrapper) {
		if(wrapper == null) {
			return;
		}
		if(log.isDebugEnabled()) {
			log.debug(
				new StringBuilder("Registering wrapper ").append(wrapper).toString());
		}
		// The wrapper must also be an IDelegateItemProvider with a non-null delegating provider;
		// otherwise the cast or the assertion throws.
		Assert.isNotNull(((IDelegateItemProvider)wrapper).getDelegatingItemProvider());
		Object object = wrapper.getWrapped();
		synchronized(objectToWrappersMap) {
			Set<WeakReference<IWrapper>> set = objectToWrappersMap.get(
				object);
			if(set == null) {
				// WeakReference keeps identity equality, so registering the same wrapper twice
				// stores two entries.
				set = new HashSet<WeakReference<IWrapper>>(5);
				objectToWrappersMap.put(object,set);
			}
			set.add(new WeakReference<IWrapper>(wrapper));
		}
		// Only count markers here if the parent does not wrap the same object
		int errorCount = 0;
		int warningCount = 0;
		synchronized(objectToMarkersMap) {
			// Example: a parent wrapping X with a child also wrapping X (same reference) leaves
			// the child at zero; a child whose parent wraps another object, or whose parent is no
			// wrapper, gets X's full counts.
			if(!(wrapper.getParent() instanceof IWrapper) || 
				wrapper.getWrapped() != ((IWrapper)wrapper.getParent()).getWrapped()) {
				ProblemMarkerList errorWarningMarkerList = objectToMarkersMap.get(
					object);
				if(errorWarningMarkerList != null) {
					if(log.isDebugEnabled()) {
						log.debug(
							new StringBuilder("Found errors or warnings for ")
								.append(object).toString());
					}
					errorCount = errorWarningMarkerList.getErrorCount();
					warningCount = errorWarningMarkerList.getWarningCount();
				}
			}
		}
		// Counts are pushed after the lock is released, and only when at least one is non-zero.
		if(errorCount != 0 || warningCount != 0) {
			wrapper.addErrorAndWarningCount(
				errorCount, warningCount);
		}
		if(log.isDebugEnabled()) {
			log.debug(
				new StringBuilder("Registered wrapper ").append(wrapper).toString());
		}
	}
	
	/**
	 * Matching is by identity. Counts previously added to the wrapper are not subtracted here. An
	 * empty set is removed so the map does not keep empty entries.
	 */
	public void unregisterWrapper(IWrapper wrapper) {
		if(wrapper == null) {
			return;
		}
		if(log.isDebugEnabled()) {
			log.debug(
				new StringBuilder("Unregistering wrapper ").append(wrapper).toString());
		}
		Object object = wrapper.getWrapped();
		synchronized(objectToWrappersMap) {
			Set<WeakReference<IWrapper>> set = objectToWrappersMap.get(
				object);
			if(set!=null) {
				WeakReference<IWrapper> wrapperRef = null;
				for (WeakReference<IWrapper> weakReference : set) {
					IWrapper next = weakReference.get();
					if(next == wrapper) {
						wrapperRef = weakReference;
						break;
					}
				}
				// If no live reference matched, wrapperRef is null and the set is left unchanged.
				set.remove(wrapperRef);
				if(set.size()==0) {
					objectToWrappersMap.remove(object);
				}
			}
		}
	}	
	
	/**
	 * Merges the incoming markers into the stored list, then adds only the incoming counts to each
	 * live wrapper. Example: stored 2 errors, incoming 1 error and 0 warnings gives each wrapper
	 * +1 and +0. Unlike registerWrapper, no parent check is made here.
	 */
	public void registerMarkers(Object markedObject, ProblemMarkerList markers) {
		synchronized(objectToMarkersMap) {
			if(log.isDebugEnabled()) {
				log.debug(
					new StringBuilder("Receiving ")
						.append(markers)
						.append(" for ")
						.append(markedObject)
						.toString());
			}
			ProblemMarkerList errorWarningMarkerList = 
				objectToMarkersMap.get(markedObject);
			if(errorWarningMarkerList == null) {
				errorWarningMarkerList = new ProblemMarkerList();
				objectToMarkersMap.put(markedObject, errorWarningMarkerList);
			}
			errorWarningMarkerList.addAll(markers);
		}
		// Live wrappers are copied out so their callbacks run without the wrapper-map lock held.
		List<IWrapper> toUpdate = new ArrayList<IWrapper>();
		synchronized(objectToWrappersMap) {
			Set<WeakReference<IWrapper>> set = objectToWrappersMap.get(markedObject);
			if(set != null) {
				if(log.isDebugEnabled()) {
					log.debug(
						new StringBuilder("Wrappers found for object ")
							.append(markedObject).append(". Set size = ")
							.append(set.size()).toString());
				}
				for (WeakReference<IWrapper> weakReference : set) {
					IWrapper next = weakReference.get();
					// Cleared references are skipped here but not pruned.
					if(next!=null) {
						toUpdate.add(next);
					}
				}
			} else {
			if(log.isDebugEnabled()) {
				log.debug(
					new StringBuilder("No wrappers found for object ")
						.append(markedObject).toString());
			}
			}
		}
		int errorCount = markers.getErrorCount();
		int warningCount = markers.getWarningCount();
		for (IWrapper wrapper : toUpdate) {
			wrapper.addErrorAndWarningCount(
				errorCount, warningCount);
		}
	}

	/**
	 * Removes the given markers from the stored list, dropping the entry once no errors or
	 * warnings remain, then subtracts the given counts from each live wrapper.
	 */
	public void unregisterMarkers(Object markedObject, ProblemMarkerList markers) {
		if(log.isDebugEnabled()) {
			log.debug(
				new StringBuilder("Unregistering markers for ").append(
					markedObject).toString());
		}
		synchronized(objectToMarkersMap) {
			ProblemMarkerList errorWarningMarkerList = objectToMarkersMap.get(
				markedObject);
			if(errorWarningMarkerList!=null) {
				errorWarningMarkerList.removeAll(markers);
				if(!errorWarningMarkerList.hasErrors() 
					&& !errorWarningMarkerList.hasWarnings()) {
					objectToMarkersMap.remove(markedObject);
				}
			}
		}
		List<IWrapper> toUpdate = new ArrayList<IWrapper>();
		synchronized(objectToWrappersMap) {
			Set<WeakReference<IWrapper>> set = objectToWrappersMap.get(
					markedObject);
			if(set != null) {
				for (Iterator<WeakReference<IWrapper>> iterator = set.iterator(); iterator.hasNext();) {
					WeakReference<IWrapper> next = iterator.next();
					IWrapper wrapper = next.get();
					if(wrapper!=null) {
						toUpdate.add(wrapper);
					} else {
						// Cleared references are pruned while collecting, and an emptied set is
						// removed from the map.
						iterator.remove();
					}
				}
				if(set.isEmpty()) {
					objectToWrappersMap.remove(markedObject);
				}
			}
		}
		int errorCount = markers.getErrorCount();
		int warningCount = markers.getWarningCount();
		// Pruning has already happened, so returning here only skips the no-op wrapper updates.
		if(errorCount == 0 && warningCount == 0) {
			return;
		}
		for (IWrapper wrapper : toUpdate) {
			// Example: removing 2 errors and 1 warning calls each wrapper with -2 and -1.
			wrapper.addErrorAndWarningCount(
				-errorCount, -warningCount);
		}
	}

	/**
	 * Reads the wrapper's own running counts: any error gives error severity, else any warning
	 * gives warning severity; null or zero counts give info.
	 */
	public static int getHighestSeverity(IWrapper wrapper) {
		if(wrapper != null) {
			if(wrapper.getErrorCount()>0) {
				return IMarker.SEVERITY_ERROR;
			} else if(wrapper.getWarningCount()>0) {
				return IMarker.SEVERITY_WARNING;
			}
		}
		return IMarker.SEVERITY_INFO;
	}
	
	/**
	 * Every addition is applied before any removal, one call per object, so an object present in
	 * both maps first gains then loses counts.
	 */
	public void receiveCumulatedDelta(MarkerDelta cumulatedDelta) {
		if(log.isDebugEnabled()) {
			log.debug(
				new StringBuilder("Receiving delta ")
					.append(cumulatedDelta).toString());
		}
		Set<Object> markedObjects = cumulatedDelta.getAddedMarkers().keySet();
		for (Object object : markedObjects) {
			ProblemMarkerList problemMarkers = cumulatedDelta.getAddedMarkers().get(object);
			registerMarkers(object, problemMarkers);
		}
		Set<Object> unmarkedObjects = cumulatedDelta.getRemovedMarkers().keySet();
		for (Object object : unmarkedObjects) {
			ProblemMarkerList problemMarkers = cumulatedDelta.getRemovedMarkers().get(object);
			unregisterMarkers(object, problemMarkers);
		}
		if(log.isDebugEnabled()) {
			log.debug(
				new StringBuilder("Received delta ")
					.append(cumulatedDelta).toString());
		}
	}
	
	/**
	 * Returns a new set of the live wrappers, empty when none, and prunes cleared references and
	 * emptied entries as a side effect.
	 */
	public Set<IWrapper> getWrappers(Object wrapped) {
		Set<IWrapper> wrappers = new HashSet<IWrapper>();
		if(log.isDebugEnabled()) {
			log.debug(
				new StringBuilder("Getting wrappers for: ").append(
					wrapped).toString());
		}
		synchronized(objectToWrappersMap) {
			Set<WeakReference<IWrapper>> set = objectToWrappersMap.get(
					wrapped);
			if(set != null) {
				for (Iterator<WeakReference<IWrapper>> iterator = set.iterator(); iterator.hasNext();) {
					WeakReference<IWrapper> next = iterator.next();
					IWrapper wrapper = next.get();
					if(wrapper!=null) {
						wrappers.add(wrapper);
					} else {
						iterator.remove();
					}
				}
				if(set.isEmpty()) {
					objectToWrappersMap.remove(wrapped);
				}
			}
		}
		return wrappers;
	}
	
	/**
	 * The lock covers only the lookup. The error and warning checks are needed because an entry
	 * can exist with neither, as the workspace scan leaves for info-only markers.
	 */
	public boolean hasProblems(Object object) {
		ProblemMarkerList problemMarkerList = null;
		synchronized(objectToMarkersMap) {
			problemMarkerList = objectToMarkersMap.get(object);
		}
		if(problemMarkerList != null && (problemMarkerList.hasErrors() || problemMarkerList.hasWarnings())) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the stored marker list rather than wrapper counts; errors outrank warnings, and no
	 * entry or an empty list yields info.
	 */
	public int getHighestSeverity(Object object) {
		ProblemMarkerList problemMarkerList = null;
		if(log.isDebugEnabled()) {
			log.debug(
				new StringBuilder("Getting highest severity for: ").append(object).toString());
		}
		synchronized(objectToMarkersMap) {
			problemMarkerList = objectToMarkersMap.get(object);
		}
		if(problemMarkerList != null) {
			if(problemMarkerList.hasErrors()) {
				return IMarker.SEVERITY_ERROR;
			} else if(problemMarkerList.hasWarnings()) {
				return IMarker.SEVERITY_WARNING;
			}
		}
		return IMarker.SEVERITY_INFO;
	}
	
}

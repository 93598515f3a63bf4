/*
 * Serves a JFace TreeViewer as its tree-path content and label provider by handing each request to
 * delegate item providers chosen by the class of the element. A root element that is not itself a
 * wrapper gets a wrapper on its first getChildren call: the most specific delegate registered here
 * for its class is cloned, with DynamicManager as the fallback, and the clone is kept in a weak
 * map so later requests for that root go to the same wrapper. Label, image and text requests go
 * straight to the IDelegateItemProvider that ends the path. The constructor registers this
 * instance with Activator and loads delegates from the extension cache. dispose cancels or joins
 * the indexing jobs, disposes the delegates and root wrappers, and unregisters the instance.
 */
package com.calveria.commons.treeviewer;

import com.calveria.commons.treeviewer.contribution.DelegateItemProviderExtension;
import com.calveria.commons.treeviewer.decorator.MarkerDelta;
import com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher;
import com.calveria.commons.treeviewer.service.DynamicManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * A delegating tree content provider for TreeViewer, It is intended
 * to be extended to delegate to content and label providers and their
 * context object and list of possible actions.<br />
 * <br />
 * <b>What is a delegate item provider?</b><br />
 * A delegate item provider is a class that can provide the representation of
 * an object.  Delegate item providers can be registered in the
 * DelegatingItemProvider using
 * {@link IDelegatingItemProvider#registerDelegateItemProvider(Class, IDelegateItemProvider)},
 * to handle the provider of a certain class of objects.
 *
 * @see IDelegateItemProvider
 * @see IWrapper
 */
public class DelegatingItemProvider implements IDelegatingItemProvider, ILabelProvider {

    /**
     * Static logger shared by every instance; only the register and deregister methods write to
     * it, and only at debug level.
     */
    protected static Log log = LogFactory.getLog(DelegatingItemProvider.class);

	protected TreeViewer viewer;
    protected IWorkbenchPartSite site = null;

    protected IDynamicDispatcher dispatcher = null;
	/**
	 * Weak keys, so a cached root wrapper does not keep its root element alive; every access locks
	 * on the map itself.
	 */
	protected Map<Object, IWrapper> rootElementToWrapperMap = new WeakHashMap<Object, IWrapper>();

	/**
	 * Child delegates listed per parent delegate, with weak keys; each list is also locked on its
	 * own while it is changed.
	 */
	protected Map<IDelegateItemProvider, List<IDelegateItemProvider>> childDelegateItemProvidersByDelegate = new WeakHashMap<IDelegateItemProvider, List<IDelegateItemProvider>>();
	/**
	 * Created by the first addListener call and null until then.
	 */
	protected List<ILabelProviderListener> listeners;
	protected boolean mustRemoveEmptyCategories = true;
	/**
	 * Only stored and returned here; -1 until setCachePeriod is called.
	 */
	protected long cachePeriod = -1l;

	/*
	 * property that must be initialised before using item providers */
	protected Map<Class<?>, IDelegateItemProvider> classToDelegateItemProviders;

    /*
     * Indexing jobs registered with this provider. They are cancelled or
     * joined on dispose, after which the list is null.
     */
	protected List<Job> indexingJobs = new ArrayList<Job>();
    /*
     * Lock for the indexing Jobs list
     */
    protected static ILock indexingJobsLock = Job.getJobManager().newLock();

	/**
	 * Constructs a DelegatingItemProvider.  This DelegatingItemProvider
	 * automatically registers all the delegate item providers from the extension point.
	 *
	 * @param viewer
	 */
	public DelegatingItemProvider(TreeViewer viewer) {
		this.viewer = viewer;
		// Pairs with the unregister call at the end of dispose.
		Activator.registerDelegatingItemProvider(this);
		//register delegate provider registered using extension point,
		//by this instance of item provider
		getClassToDelegateItemProviders();

		// The cache is looked up by the canonical name of the runtime class, so a subclass gets
		// only the extensions declared for its own name, not those of its superclass.
		Map<String, List<DelegateItemProviderExtension>> cache = Activator.getDelegateItemProviderExtensionCache();
		String canonicalName = this.getClass().getCanonicalName();
		List<DelegateItemProviderExtension> delegateItemProviderExtensions = cache.get(canonicalName);
		if (delegateItemProviderExtensions != null) {
			for (DelegateItemProviderExtension delegateItemProviderExtension : delegateItemProviderExtensions) {
				String extendedClassName = delegateItemProviderExtension.getExtendedClassName();
				try {
					// A failure to load the class or to get the delegate is logged as an error and
					// the loop goes on with the next extension.
					Class<?> extendedClass = this.getClass().getClassLoader().loadClass(extendedClassName);
					IDelegateItemProvider delegateItemProvider = delegateItemProviderExtension.getDelegateItemProvider();
					// Same effect as registerDelegateItemProvider, but written straight into the
					// map, with no debug message.
					delegateItemProvider.setDelegatingItemProvider(this);
					getClassToDelegateItemProviders().put(extendedClass, delegateItemProvider);
				} catch (Exception e) {
					Activator.getDefault().getLog().log(new Status(Status.ERROR, Activator.PLUGIN_ID, "Could not load "+extendedClassName, e));
				}
			}
		}
	}

    public Object[] getChildren(TreePath parentPath) {
		assert parentPath != null;
		Object parentElement = parentPath.getLastSegment();
		IWrapper wrapper = null;
		if (parentElement instanceof IWrapper) {
			wrapper = (IWrapper)parentElement;
		} else {
			synchronized (rootElementToWrapperMap) {
				wrapper = rootElementToWrapperMap.get(parentElement);
			}
			if (wrapper == null) {
				// no wrapper yet for this root element: clone one from its root delegate
				synchronized (this) {
					// The wrapper's parent is the second-to-last segment, or null for a
					// one-segment path such as the one built by getElements.
					Object wrapperParent = null;
					if (parentPath.getSegmentCount() > 1)
						wrapperParent = parentPath.getSegment(parentPath.getSegmentCount() - 2);
					// Delegate lookup and cloning run under this lock; getRootDelegateItemProvider
					// is synchronized on the same object, and the lock is reentrant.
					wrapper = getRootDelegateItemProvider(parentElement).clone(parentElement, wrapperParent, this);
				}
				// Kept until removeRootDelegate or dispose, so later paths ending in the same root
				// reuse this wrapper.
				putRootDelegate(parentElement, wrapper);
			}
		}
		// The wrapper gets the whole path, not only its last segment.
		return wrapper.getChildren(parentPath);
    }

    public TreePath[] getParents(Object element) {
    	assert element != null;
    	// Always empty here; reveal builds its paths from this result, so it expands nothing
    	// unless a subclass returns paths.
    	return new TreePath[0];
    }

    public boolean hasChildren(TreePath path) {
		assert path != null;
    	Object lastSegment = path.getLastSegment();
    	// A wrapper answers directly; any other element has its children computed, which creates
    	// and caches a root wrapper as a side effect.
    	if (lastSegment instanceof IWrapper) {
    		return ((IWrapper)lastSegment).hasChildren(path);
    	} else if (getChildren(path).length > 0)
    		return true;
    	else
    		return false;
    }

    public Object[] getElements(Object inputElement) {
		// The input becomes a one-segment path, so its root wrapper is cloned with a null parent.
		return getChildren(new TreePath(new Object[] { inputElement }));
	}

    /**
     * Returns the root delegate item provider for the object, as given by
     * the DynamicManager.
     *
     * @param element The root element of the delegate item provider.
     * @return An item provider for the root element.
     */
    synchronized
    public IDelegateItemProvider getRootDelegateItemProvider(Object element) {
    	DynamicManager dynamicManager = DynamicManager.getInstance();
    	IDelegateItemProvider rootDelegateItemProvider = null;
    	Class<?> mostAdequate = null;
    	// the delegates registered in this provider come first, the most specific class winning
    	for (Map.Entry<Class<?>, IDelegateItemProvider> entry : getRegisteredDelegateItemProviderByClass().entrySet()) {
    		// Keeps the most specific matching key, whatever the iteration order: with Object and
    		// String both registered and the element "x", Object then String ends on String
    		// because Object is assignable from String, and String then Object stays on String.
    		// Between two unrelated matching types, the one the HashMap yields first wins.
    		if (entry.getKey().isInstance(element) && (mostAdequate == null || mostAdequate.isAssignableFrom(entry.getKey()))) {
    			mostAdequate = entry.getKey();
    			rootDelegateItemProvider = entry.getValue();
    		}
    	}
    	if (rootDelegateItemProvider == null)
    		rootDelegateItemProvider = dynamicManager.getRootDelegateItemProvider(this, element);
    	return rootDelegateItemProvider;
    }

    /**
     * Cancels or waits for the indexing jobs, then disposes the registered
     * delegate item providers and the root wrappers.
     */
    @Override
	public void dispose() {
    	// A null jobs list marks an instance that has already been disposed, so a second call
    	// returns at once.
    	if (indexingJobs == null)
    		return; // already disposed: the viewer disposes its content and its label provider
    	try {
			// The lock is static, so it is shared with every other instance and with
			// registerIndexingJob.
			indexingJobsLock.acquire();
			for (Job indexingJob : indexingJobs) {
				// cancel returns false for a job that cannot be stopped at once, so join waits for
				// it; an interrupt while waiting is dropped and the loop goes on.
				if (indexingJob != null && !indexingJob.cancel()) {
					try {
						indexingJob.join();
					} catch (InterruptedException e1) {
						// ignored
					}
				}
			}
			// From here on registerIndexingJob refuses new jobs.
			indexingJobs = null;
		} finally {
			indexingJobsLock.release();
		}
    	// Registered delegates are disposed before the root wrappers.
    	synchronized (classToDelegateItemProviders) {
			for (IDelegateItemProvider delegate : classToDelegateItemProviders.values()) {
				delegate.dispose();
			}
		}
    	synchronized (rootElementToWrapperMap) {
			for (IWrapper rootWrapper : rootElementToWrapperMap.values()) {
				rootWrapper.dispose();
			}
		}
    	classToDelegateItemProviders.clear();
    	rootElementToWrapperMap.clear();
		viewer = null;
        Activator.unregisterDelegatingItemProvider(this);
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    	assert viewer instanceof TreeViewer;
		// Only the viewer is replaced; the old and new inputs are ignored and the cached root
		// wrappers are kept.
		this.viewer = (TreeViewer) viewer;
    }


	public void addListener(ILabelProviderListener listener) {
        if (listeners == null)
            listeners = new ArrayList<ILabelProviderListener>();
        // The same listener is never added twice.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public boolean isLabelProperty(Object element, String property) {
        // No property change ever asks the viewer to relabel an element.
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    /**
     * Created lazily under this instance's lock; the other methods lock on the map it returns.
     */
    protected synchronized Map<Class<?>, IDelegateItemProvider>  getClassToDelegateItemProviders() {
    	if (classToDelegateItemProviders == null)
    		classToDelegateItemProviders = new HashMap<Class<?>, IDelegateItemProvider>();
		return classToDelegateItemProviders;
	}

    /**
     * {@inheritDoc}
	 * @see com.calveria.commons.treeviewer.IDelegatingItemProvider#registerDelegateItemProvider(java.lang.Class, com.calveria.commons.treeviewer.IDelegateItemProvider)
	 */
	public void registerDelegateItemProvider(Class<?> clazz, IDelegateItemProvider delegate) {
		// Calling the getter first makes sure the map exists before it is locked; an earlier
		// delegate for the same class is replaced.
		synchronized (getClassToDelegateItemProviders()) {
			classToDelegateItemProviders.put(clazz, delegate);
			if (log.isDebugEnabled())
				log.debug("Registered "+delegate.getClass().getCanonicalName()+" as a delegate IItemProvider for "+clazz);
		}
		delegate.setDelegatingItemProvider(this);
	}

	/**
	 * {@inheritDoc}
	 * @see com.calveria.commons.treeviewer.IDelegatingItemProvider#deregisterDelegateItemProvider(java.lang.Class, com.calveria.commons.treeviewer.IDelegateItemProvider)
	 */
	public void deregisterDelegateItemProvider(Class<?> clazz, IDelegateItemProvider delegate) {
		// Removes whatever is registered for the class, even if it is not the given delegate; the
		// delegate is used only in the log message and is not disposed.
		synchronized (classToDelegateItemProviders) {
			classToDelegateItemProviders.remove(clazz);
			if (log.isDebugEnabled()) {
				log.debug("Deregistered "+delegate.getClass().getCanonicalName()+" as a delegate IItemProvider for "+clazz);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void registerChildDelegateItemProvider(IDelegateItemProvider parent, IDelegateItemProvider child) {
		assert parent != null;
		synchronized (childDelegateItemProvidersByDelegate) {
			List<IDelegateItemProvider> children = childDelegateItemProvidersByDelegate.get(parent);
			if (children == null) {
				children = new ArrayList<IDelegateItemProvider>();
				childDelegateItemProvidersByDelegate.put(parent, children);
			}
			synchronized (children) {
				if (!children.contains(child)) children.add(child);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<IDelegateItemProvider> getChildDelegateItemProviders(IDelegateItemProvider parent) {
		assert parent != null;
		DynamicManager instance = DynamicManager.getInstance();
		// The child delegates registered here are added to the list DynamicManager returns.
		List<IDelegateItemProvider> result = instance.getChildDelegateItemProviders(this, parent);
		synchronized (childDelegateItemProvidersByDelegate) {
			// the child delegates registered in this provider, for the parent or its definition
			List<IDelegateItemProvider> children = childDelegateItemProvidersByDelegate.get(parent);
			// Falls back to the parent's definition when the parent has no entry of its own, so a
			// clone sees the children registered on its definition.
			if (children == null && parent.getDefinition() != null)
				children = childDelegateItemProvidersByDelegate.get(parent.getDefinition());
			if (children != null) {
				result.addAll(children);
				// Sorted only when local children were added; otherwise DynamicManager's order is
				// kept.
				Collections.sort(result, getComparator());
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public void deregisterChildDelegateItemProvider(IDelegateItemProvider parent, IDelegateItemProvider child) {
		assert parent != null;
		synchronized (childDelegateItemProvidersByDelegate) {
			List<IDelegateItemProvider> children = childDelegateItemProvidersByDelegate.get(parent);
			if (children != null)
				synchronized (children) {
					children.remove(child);
					// An emptied list is removed, so the map holds only parents that have
					// children.
					if (children.size() == 0) childDelegateItemProvidersByDelegate.remove(parent);
				}
		}
	}

	public boolean mustRemoveEmptyCategories() {
		return mustRemoveEmptyCategories;
	}

	public void setMustRemoveEmptyCategories(boolean mustRemoveEmptyCategories) {
		this.mustRemoveEmptyCategories = mustRemoveEmptyCategories;
	}

	/**
	 * {@inheritDoc}
	 * @see com.calveria.commons.treeviewer.IDelegatingItemProvider#receiveMarkerDelta(com.calveria.commons.treeviewer.decorator.MarkerDelta)
	 */
	public void receiveMarkerDelta(MarkerDelta cumulatedDelta) {
	}

	/**
	 * {@inheritDoc}
	 * @see com.calveria.commons.treeviewer.IDelegatingItemProvider#receiveMarkerDeltaOnTreeItem(com.calveria.commons.treeviewer.decorator.MarkerDelta, org.eclipse.swt.widgets.TreeItem)
	 */
	public void receiveMarkerDeltaOnTreeItem(MarkerDelta cumulatedDelta, TreeItem item) {
	}

	/**
	 * @return the viewer
	 */
	public TreeViewer getViewer() {
		return viewer;
	}

	public IDynamicDispatcher getDispatcher() {
		return dispatcher;
	}

	public void setDispatcher(IDynamicDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.jface.viewers.ITreePathLabelProvider#updateLabel(org.eclipse.jface.viewers.ViewerLabel, org.eclipse.jface.viewers.TreePath)
	 */
	public void updateLabel(ViewerLabel label, TreePath elementPath) {
		// Any other last segment leaves the label unchanged.
		if (elementPath.getLastSegment() instanceof IDelegateItemProvider == false)
			return;
		IDelegateItemProvider wrapper = (IDelegateItemProvider) elementPath.getLastSegment();
		wrapper.updateLabel(label, elementPath);
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		if (element instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)element;
			Object firstElement = ss.getFirstElement();
			// A selection whose first element is a wrapper stands for that element; any other
			// selection falls through and yields null unless it is itself a delegate.
			if (firstElement != null && firstElement instanceof IWrapper)
				element = firstElement;
		}

		if (element instanceof IDelegateItemProvider == false)
			return null;
		IDelegateItemProvider wrapper = (IDelegateItemProvider) element;
		// The delegate is asked for the image of the object it wraps, not of itself.
		return wrapper.getImage(wrapper.getWrapped());
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		if (element instanceof IDelegateItemProvider == false)
			return null;
		IDelegateItemProvider wrapper = (IDelegateItemProvider) element;
		return wrapper.getText(wrapper.getWrapped());
	}

	/**
	 * @param viewer
	 *            the viewer to set in this DelegatingItemProvider
	 */
	public void setViewer(TreeViewer viewer) {
		this.viewer = viewer;
	}

	public boolean reveal(Set<Object> elements) {
		// A set, so a parent path shared by several elements is expanded once.
		Set<TreePath> treePathsToReveal = new HashSet<TreePath>();
		for (Object element : elements) {
			treePathsToReveal.addAll(Arrays.asList(getParents(element)));
		}
		// Called even when the set is empty; the selection is then replaced by an empty one.
		setExpandedTreePaths(treePathsToReveal.toArray(new TreePath[0]));
		if (treePathsToReveal.size() > 0)
			return true;
		else
			return false;
	}

	public void setExpandedTreePaths(TreePath[] treePaths) {
		List<Object> terminals = new ArrayList<Object>();
		// Redraw is suspended while the items expand and turned back on after the selection is
		// set.
		viewer.getTree().setRedraw(false);
		for (TreePath treePath : treePaths) {
			// Each path must have at least two segments, its root and one more.
			assert treePath != null && treePath.getSegmentCount() > 1;
			int index = 0;
			Object segment = treePath.getSegment(index);
			if (segment instanceof IWrapper) {
				// The root's tree item is looked up by the wrapped object, so a wrapper root is
				// unwrapped first.
				segment = ((IWrapper)segment).getWrapped();
			}

			if (segment instanceof IFile) {
				// Replaces the viewer's set of expanded elements with just this file.
				viewer.setExpandedElements(new Object[]{segment});
			}
			// A path whose root has no tree item is skipped entirely, and its last segment is not
			// selected.
			Widget widget = viewer.testFindItem(segment);

			if (widget != null) {
				assert widget instanceof TreeItem;
				TreeItem item = (TreeItem) widget;
				item.setExpanded(true);
				viewer.expandToLevel(segment, 1);
				index++;
				// Each later segment is matched by identity against the data of the current item's
				// children, which the expandToLevel call before it has created; if none matches,
				// the item stays the same and the next segment is searched among its children.
				while (index < treePath.getSegmentCount()) {
					segment = treePath.getSegment(index);
					TreeItem[] children = item.getItems();
					for (TreeItem child : children) {
						if (child.getData() == segment) {
							item = child;
							item.setExpanded(true);
							viewer.expandToLevel(child.getData(), 1);
							break;
						}
					}
					index++;
				}
				// The last segment is selected even when the walk did not reach its item.
				terminals.add(treePath.getLastSegment());
			}
		}
		viewer.setSelection(new StructuredSelection(terminals));
		viewer.getTree().setRedraw(true);
	}

	public Map<Class<?>, IDelegateItemProvider> getRegisteredDelegateItemProviderByClass() {
		// A copy, so callers can iterate it without holding the map's lock.
		Map<Class<?>, IDelegateItemProvider> registeredDelegateItemProviders = new HashMap<Class<?>, IDelegateItemProvider>();
		synchronized (classToDelegateItemProviders) {
			registeredDelegateItemProviders.putAll(classToDelegateItemProviders);
		}
		return registeredDelegateItemProviders;
	}

	public long getCachePeriod() {
		return cachePeriod;
	}

	public void setCachePeriod(long cachePeriod) {
		this.cachePeriod = cachePeriod;
	}

	public void removeRootDelegate(Object root) {
		synchronized (rootElementToWrapperMap) {
			rootElementToWrapperMap.remove(root);
		}
	}

	public void putRootDelegate(Object root, IWrapper delegate) {
		synchronized (rootElementToWrapperMap) {
			rootElementToWrapperMap.put(root, delegate);
		}
	}

	public IWorkbenchPartSite getSite() {
		return site;
	}

	public void setSite(IWorkbenchPartSite site) {
		this.site = site;
	}

	public Comparator<? super IDelegateItemProvider> getComparator() {
		// The same static comparator sorts the child delegates in getChildDelegateItemProviders.
		return DynamicManager.COMPARATOR;
	}

	public boolean registerIndexingJob(Job job) {
		boolean canProceed = false;
		try {
			// Shares the static lock with dispose, so no job is added once dispose has walked the
			// list.
			indexingJobsLock.acquire();
			/*
			 * The indexing jobs list is null once this provider
			 * has been disposed.
			 */
			if (indexingJobs != null) {
				// add on an ArrayList always returns true, so the result is true exactly when this
				// provider has not been disposed.
				canProceed = indexingJobs.add(job);
			}
		} finally {
			indexingJobsLock.release();
		}
		return canProceed;
	}

}

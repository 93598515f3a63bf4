package com.calveria.commons.treeviewer;

import com.calveria.commons.treeviewer.decorator.MarkerDelta;
import com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * The content provider for a list of items
 *
 */
public interface IDelegatingItemProvider extends
		ITreePathLabelProvider,
		ITreePathContentProvider {

	/**
	 * Attribute key of the error count.
	 */
	public static final String ERROR_MARKER_COUNT = "errorCount";
	/**
	 * Attribute key of the warning count.
	 */
	public static final String WARNING_MARKER_COUNT = "warningCount";

	/**
	 * MarkerDelta's attribute identifying the error markers
	 * (Set&lt;TreePath&gt;) associated to a model path. 
	 */
	public static final String ERROR_MARKER_IDENTIFIED_TREE_PATHS_KEY = "errors";
	
	/**
	 * MarkerDelta's attribute identifying the warning markers
	 * (Set&lt;TreePath&gt;) associated to a model path. 
	 */
	public static final String WARNING_MARKER_IDENTIFIED_TREE_PATHS_KEY = "warnings";
	
	/**
	 * Registers a delegate item provider for a class.
	 * 
	 * @param clazz
	 *            A class supported with or without inheritance.
	 * @param delegate
	 *            A new delegate registered for the supported class.
	 */
	void registerDelegateItemProvider(Class<?> clazz, IDelegateItemProvider delegate);

	/**
	 * Returns a copy of the registered delegate item providers by class.
	 * 
	 * @return the registered delegate item providers by class.
	 */
	Map<Class<?>, IDelegateItemProvider> getRegisteredDelegateItemProviderByClass();
	
	/**
	 * Deregisters the delegate item provider of a class.
	 * 
	 * @param clazz
	 *            A class supported with or without inheritance.
	 * @param delegate
	 *            A new delegate deregistered for the supported class.
	 */
	void deregisterDelegateItemProvider(Class<?> clazz, IDelegateItemProvider delegate);

	/**
	 * Per the key constants above, the delta's "errors" and "warnings" attributes hold
	 * Set<TreePath> values.
	 */
	void receiveMarkerDelta(MarkerDelta markerDelta);

    /**
     * Returns the only main delegate for the object.
     *
     * @param element The root element of the delegate item provider.
     * @return An item provider for the root element.
     */
	IDelegateItemProvider getRootDelegateItemProvider(Object element);

	/**
	 * Returns whether empty categories must be removed.
	 *
	 * @return
	 * <code>true</code> if empty categories must be removed,
	 * <code>false</code> otherwise.
	 */
	boolean mustRemoveEmptyCategories();

	/**
	 * Sets whether empty categories must be removed.
	 *
	 * @param mustRemoveEmptyCategories
	 *            whether empty categories must be removed.
	 */
	void setMustRemoveEmptyCategories(boolean mustRemoveEmptyCategories);

	IDynamicDispatcher getDispatcher();
	void setDispatcher(IDynamicDispatcher dispatcher);

	/**
	 * TreeViewerUtil.refresh dereferences this without a null check, and getTreePath uses it for
	 * testFindItem.
	 */
	TreeViewer getViewer();

	/**
	 * TreeViewerUtil.refresh fails an Assert when this is null, after the viewer refresh has
	 * already run.
	 */
	IWorkbenchPartSite getSite();
	
	boolean reveal(Set<Object> elements);

	/**
	 * Expands the given paths on the viewer and selects their last segments.
	 * This is useful to expand and select multiple elements in the tree.
	 * 
	 * @param expandedTreePaths
	 */
	void setExpandedTreePaths(TreePath[] expandedTreePaths);
	/**
	 * Variant of receiveMarkerDelta aimed at one tree item.
	 */
	void receiveMarkerDeltaOnTreeItem(MarkerDelta markerDelta, TreeItem treeItem);

	/**
	 * @param parent
	 * @param child
	 */
	void deregisterChildDelegateItemProvider(IDelegateItemProvider parent, IDelegateItemProvider child);
	/**
	 * @param parent
	 * @param child 
	 */
	void registerChildDelegateItemProvider(IDelegateItemProvider parent, IDelegateItemProvider child);
	/**
	 * @param parent
	 * @return the child delegate item providers of the parent
	 */
	List<IDelegateItemProvider> getChildDelegateItemProviders(
			 IDelegateItemProvider parent);
	
	/**
	 * Returns the period that the wrappers of the DelegatingItemProvider remain valid.
	 *  
	 * @return The period of time after which the wrappers of the DelegatingItemProvider
	 * get pruned.
	 * @see #setCachePeriod(long)
	 */
	long getCachePeriod();
	
	/**
	 * Sets the lifetime of the wrappers of the DelegatingItemProvider.
	 * 
	 * @param cachePeriod
	 *            The new cache period for the wrappers of the DelegatingItemProvider.
	 * @see #getCachePeriod()
	 */
	void setCachePeriod(long cachePeriod);

	void removeRootDelegate(Object rootDelegate);
	void putRootDelegate(Object rootDelegate, IWrapper rootWrapper);

	Comparator<? super IDelegateItemProvider> getComparator();

	/**
	 * Registers an indexing job, which is cancelled or waited for when the
	 * delegating item provider is disposed.
	 *
	 * @param indexingJob
	 *            the job to register.
	 * @return <code>false</code> if the job could not be registered, for
	 *         instance after disposal.
	 */
	boolean registerIndexingJob(Job indexingJob);

	/**
	 * Registered indexing jobs are cancelled or waited for here; after that registerIndexingJob
	 * returns false, and TreeViewerUtil.refresh then skips scheduling its job.
	 */
	void dispose();
}

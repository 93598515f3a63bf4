package com.calveria.commons.treeviewer;

import com.calveria.commons.treeviewer.decorator.StructuralTree;
import com.calveria.commons.treeviewer.dynamic.DynamicCategory;
import com.calveria.commons.treeviewer.dynamic.DynamicCategoryDelegateItemProvider;
import com.calveria.commons.treeviewer.dynamic.DynamicDispatcherRegistry;
import com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher;
import com.calveria.commons.treeviewer.service.AnyClass;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.IContext;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A common implementation focused on item provider delegation.
 */
public class DelegateItemProvider implements IDelegateItemProvider {

	/**
	 * Shared with derivatives.
	 */
	protected static Log log = LogFactory.getLog(DelegateItemProvider.class);

	/**
	 * Item provider delegating to the this one (provided).
	 */
	protected IDelegatingItemProvider delegating = null;
	
	/**
	 * The original instance used to clone the current one.
	 */
	protected IDelegateItemProvider definition = null;

	/**
	 * Used to reconstruct the tree.
	 */
	protected IDynamicDispatcher dispatcher = null;

	/**
	 * The wrapped object.
	 */
	protected Object wrapped = null;

	/**
	 * Maps a wrapped object to its IWrapper.
	 */
	protected Map<Object, IWrapper> childrenMap = null;
	
	/**
	 * Some categories may have no visible children.
	 */
	protected List<IDelegateItemProvider> emptyCategories = Collections.emptyList();
	
	/**
	 * The parent of this IWrapper.
	 */
	protected Object parent = null;
	
	/**
	 * Number of erroneous children (recursive).
	 */
	protected Integer errorCount = 0;
	
	/**
	 * Number of warning children (recursive).
	 */
	protected Integer warningCount = 0;
	
	/**
	 * Dispatcher id to find back dispatcher in registry.
	 */
	protected Integer dispatcherId;
	
	/**
	 * Keeps clones of this element if any.
	 */
	protected Set<WeakReference<IDelegateItemProvider>> clones = null;

	/**
	 * Creates a delegate wrapping the given object.
	 * @param delegating Item provider delegating to the newly created instance.
	 * @param wrapped The wrapped object.
	 * @param parent The parent of the newly created instance.
	 */
	public DelegateItemProvider(IDelegatingItemProvider delegating, Object wrapped,
			Object parent) {
		this.delegating = delegating;
		this.wrapped = wrapped;
		this.parent = parent;
		// Only an instance with both a wrapped object and a delegating provider joins the
		// StructuralTree. The definition-only constructor never registers.
		if (wrapped != null) {
			if (delegating != null) {
			  StructuralTree.getInstance().registerWrapper(this);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.IDelegateItemProvider#initClone(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void initClone(Object wrapped, Object parent) {
		this.wrapped = wrapped;
		this.parent = parent;
		// Registers whenever a delegating provider is set, even if wrapped is null. The
		// no-argument clone path therefore sets the delegating provider before calling this.
		if (delegating != null) {
			StructuralTree.getInstance().registerWrapper(this);
		}
	}

	/**
	 * Creates a delegate without wrapped object.
	 * @param delegating Item provider delegating to the newly created instance.
	 */
	public DelegateItemProvider(IDelegatingItemProvider delegating) {
		this.delegating = delegating;
	}

	/**
	 * {@inheritDoc}
	 */
	public void collectAbstractUIPlugins(List<AbstractUIPlugin> plugins) {
		Activator plugin = Activator.getDefault();
		// Each plug-in is added once.
		if (!plugins.contains(plugin)) {
			plugins.add(plugin);
		}
	}

  /**
   * Retrieve the item provider adapted for the input element.
   * @param element The Tree input element.
   * @param childDelegates The list of delegates for the current level.
   * @return The candidate delegate for the input element.
   */
  public IDelegateItemProvider getDelegateItemProvider(Object element,
  		List<IDelegateItemProvider> childDelegates) {
  	// Climbs past dynamic category providers to the nearest ancestor that is not one, so
  	// candidates come from the level that really owns the children.
  	IDelegateItemProvider contextForChildren = this;
  	while ((contextForChildren instanceof DynamicCategoryDelegateItemProvider)
  			&& (contextForChildren != null)) {
  		Object parent = contextForChildren.getParent();
  		if (parent instanceof IDelegateItemProvider) {
  			contextForChildren = (IDelegateItemProvider) parent;
  		} else {
  			parent = null;
  		}
  	}
  	// Dynamic categories cannot have item providers.
  	if (element instanceof DynamicCategory) {
  		return null;
  	}
  	IDelegatingItemProvider delegatingItemProvider = this.getDelegatingItemProvider();
  	List<IDelegateItemProvider> candidates = null;
  	if (contextForChildren == this) {
  		candidates = childDelegates;
  	} else {
  		candidates = delegatingItemProvider.getChildDelegateItemProviders(contextForChildren);
  	}
  	// The first candidate with an extended class that the element is an instance of wins, so
  	// candidate order matters. If none matches, the root delegate of the delegating provider is
  	// used.
  	for (IDelegateItemProvider candidate : candidates) {
  		List<Class<?>> extendedClasses = candidate.getExtends();
  		Iterator<Class<?>> extendedClassesIterator = extendedClasses.iterator();
  		Class<?> extendedClass;
  		while (extendedClassesIterator.hasNext()) {
  			extendedClass = extendedClassesIterator.next();
  			if (extendedClass.isInstance(element)) {
  				return candidate;
  			}
  		}
  	}
  	assert this.delegating != null;
  	return this.delegating == null ? null : this.delegating.getRootDelegateItemProvider(element);
  }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getChildren(TreePath parentPath) {
		// A local copy keeps one view of the delegating provider for the whole call, even if
		// dispose clears the field meanwhile.
		final IDelegatingItemProvider delegating = this.delegating;
		if (delegating == null) {
			return new Object[0];
		}
		// With a positive cache period and an existing map, the cached wrappers are returned
		// without recomputing. HashMap order is arbitrary unless sorting applies.
		if ((delegating.getCachePeriod() > 0) && (this.childrenMap != null)) {
			Object[] result = this.childrenMap.values().toArray();
			if (this.isSortedAlphabetically()) {
				Arrays.sort(result, alphabeticalComparator);				
			}
			return result;
		} else {
			List<Object> children = new ArrayList<Object>();
			// Children come in this order: own children, then children contributed by child
			// delegates, then categories.
			Object[] delegateChildren = doGetChildren(parentPath);
			if (delegateChildren != null) {
				children.addAll(Arrays.asList(delegateChildren));
			}
			List<IDelegateItemProvider> childDelegateItemProviders = delegating.getChildDelegateItemProviders(this);
			Iterator<IDelegateItemProvider> childDelegateItemProvidersIterator = childDelegateItemProviders.iterator();
			IDelegateItemProvider childDelegate = null;
			Object[] contributeChildren = null;
			while (childDelegateItemProvidersIterator.hasNext()) {
				childDelegate = childDelegateItemProvidersIterator.next();
				if (childDelegate.contributesChildren()) {
					contributeChildren = childDelegate.getChildren(parentPath);
					if (contributeChildren != null) {
						children.addAll(Arrays.asList(contributeChildren));
					}
				}
			}
			this.addCategories(children, parentPath, childDelegateItemProviders);
			// Children list =
			//     standard children + categories (not dynamic).
			// A child may not use a wrapper if it:
			//    is managed statically, or
			//    declares no type in its extends annotation element.
			// children can contain (depending on cache status) :
			//    children that cannot use a wrapper (managed statically),
			//    added categories (static or dynamic),
			//    children with an existing wrapper.
			// This means that obsolete children are:
			//    those with a wrapper (cached or not),
			//    without using any static item provider.
			dispatch(children);
			// The map is created only when there is at least one child.
			if ((children != null) && (children.size() > 0) && (this.childrenMap == null)) {
				this.getChildrenMap();
			}
			// Starts with every cached key. Keys seen in this pass are removed, and the rest are
			// disposed below.
			List<Object> obsoleteChildren = new ArrayList<Object>();
			if (this.childrenMap != null) {
				obsoleteChildren.addAll(this.childrenMap.keySet());
			}
			IWrapper wrapper = null;
			for (Object child : children) {
				if (child != null) {
					if (!this.childrenMap.containsKey(child)) {
						childDelegate = getDelegateItemProvider(child, childDelegateItemProviders);
						if (childDelegate != null) {
							// A typed delegate wraps the child itself. A child that is a delegate,
							// such as a category, wraps this.wrapped. A dynamic category gets its
							// own provider first.
							wrapper = childDelegate.clone(child, this, delegating);
							Assert.isNotNull(delegating);
							this.childrenMap.put(child, wrapper);
						} else if (child instanceof IDelegateItemProvider) {
							wrapper =
								((IDelegateItemProvider) child).clone(this.wrapped, this, delegating);
							Assert.isNotNull(delegating);
							this.childrenMap.put(child, wrapper);
						} else if (child instanceof DynamicCategory) {
							wrapper = ((DynamicCategory) child)
									.createDynamicCategoryDelegateItemProvider(
											this.getDelegatingItemProvider())
									.clone(child, this, delegating);
							Assert.isNotNull(delegating);
							this.childrenMap.put(child, wrapper);
						} else {
							log.error("No delegate item provider found for " + child
								+ ". This MUST be fixed.");
						}
					}
				}
				obsoleteChildren.remove(child);
			}
			for (Object aChild : obsoleteChildren) {
				wrapper = this.childrenMap.get(aChild);
				if (wrapper != null) {
					// Empty categories are skipped here, because emptyCategories still holds them
					// and dispose handles them.
					if (!this.emptyCategories.contains(wrapper)) {
						wrapper.dispose();
					}
				}
				this.childrenMap.remove(aChild);
			}
			Object[] result = new Object[children.size()];
			for (int index = 0; index < children.size(); index++) {
				Object delegateChild = children.get(index);
				wrapper = this.childrenMap.get(delegateChild);
				result[index] = wrapper;
				// A single child without a wrapper makes the whole level return empty.
				if (wrapper == null) {
					Activator.getDefault().getLog().log(
						new Status(Status.ERROR, Activator.PLUGIN_ID, 
								"No provider found for " + delegateChild.getClass().getCanonicalName()
								+ " in the context of " + this.getClass().getCanonicalName() +
								"! This MUST be fixed."));
					return new Object[0];
				}
			}
			if (this.isSortedAlphabetically()) {
				Arrays.sort(result, alphabeticalComparator);
			}
			return result;
		}
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSortedAlphabetically() {
		return false;
	}

	/**
	 * Must be implemented by derivatives when parents should be returned.
	 * @param element Element to return parents for.
	 * @return Parents.
	 * @see ITreeContentProvider#getParents(Object)
	 */
	public TreePath[] getParents(Object element) {
		return null;
	}

	/**
	 * Tells whether the element at the given path has children.
	 * @param path The path of the element.
	 * @return true if at least one child is found.
	 * @see ITreeContentProvider#hasChildren(Object)
	 */
	@Override
	public boolean hasChildren(TreePath path) {
		// Computes the full child list, so wrappers are created or updated as a side effect.
		if (this.getChildren(path).length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Add categories to the children list if necessary.
	 * @param children The modifiable children elements list.
	 * @param parentPath The parent path.
	 * @param childDelegateItemProviders The static delegate item providers.
	 */
	protected void addCategories(List<Object> children, TreePath parentPath,
			List<IDelegateItemProvider> childDelegateItemProviders) {
		if (this.delegating == null) {
			return;
		}
		boolean mustRemoveEmptyCategories = this.delegating.mustRemoveEmptyCategories();
		// Rebuilt on each pass, so only categories that are empty now are kept.
		if (mustRemoveEmptyCategories && (emptyCategories.size() > 0)) {
			this.emptyCategories.clear();
		}
		Iterator<IDelegateItemProvider> itemProvidersIterator = childDelegateItemProviders.iterator();
		while (itemProvidersIterator.hasNext()) {
			IDelegateItemProvider candidate = itemProvidersIterator.next();
			List<Class<?>> extendedClasses = candidate.getExtends();
			// A category extends exactly AnyClass and contributes no children.
			if ((extendedClasses.size() == 1) && (extendedClasses.contains(AnyClass.class))
					&& (!candidate.contributesChildren())) {
				if (mustRemoveEmptyCategories) {
					Object lastSegment = parentPath.getLastSegment();
					Object wrapped = lastSegment;
					if (lastSegment instanceof IWrapper) {
						wrapped = ((IWrapper) lastSegment).getWrapped();
					}
					// The category wrapper is cached under the candidate as key and reused across
					// passes.
					IWrapper childWrapper = this.getChildrenMap().get(candidate);
					if (childWrapper == null) {
						childWrapper = candidate.clone(wrapped, this, this.delegating);
						Assert.isNotNull(this.delegating);
						this.childrenMap.put(candidate, childWrapper);
					}
					TreePath path = parentPath.createChildPath(childWrapper);
					boolean hasChildren = childWrapper.hasChildren(path);
					// Empty categories are hidden only below a wrapper node. Directly under the
					// input they are still shown.
					if (!hasChildren) {
						if (lastSegment instanceof IWrapper) {
							// Identity test against the shared immutable empty list, which is
							// replaced by a modifiable list on the first add.
							if (emptyCategories == Collections.EMPTY_LIST) {
								emptyCategories = new ArrayList<IDelegateItemProvider>(1);
							}
							emptyCategories.add((IDelegateItemProvider) this.childrenMap.get(candidate));
							continue;
						}
					}
				} 
				children.add(candidate);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] getElements(Object inputElement) {
		TreePath parentPath = new TreePath(new Object[] {inputElement});
		return this.getChildren(parentPath);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// getChildrenMap creates the map if it is absent, so this loop never meets null.
		Collection<IWrapper> children = this.getChildrenMap().values();
		for (IWrapper child : children) {
			if (child != null) {
				child.dispose();
			}
		}
		for (IDelegateItemProvider emptyCategory : this.emptyCategories) {
			if (emptyCategory != null) {
				emptyCategory.dispose();
			}
		}
		// Subtracting its own counts propagates up, so ancestors drop this subtree's problems
		// before it unregisters.
		this.addErrorAndWarningCount(-this.getErrorCount(), -this.getWarningCount());
		final StructuralTree structuralTree = StructuralTree.getInstance();
		structuralTree.unregisterWrapper(this);
		delegating = null;
		definition = null;
		if (this.childrenMap != null) {
			this.childrenMap.clear();
		}
		if (this.clones != null) {
			this.clones.clear();
		}
	}
	
	/**
	 * @return The current value of childrenMap. If null, it is created (lazy init).
	 */
	protected Map<Object, IWrapper> getChildrenMap() {
		if (this.childrenMap == null) {
			this.childrenMap = new HashMap<Object, IWrapper>(1);
		}
		return this.childrenMap;
	}

	/**
	 * {@inheritDoc}
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// nothing (by default)
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage(Object element) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getText(Object element) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addListener(ILabelProviderListener listener) {
		// default implementation: not listening to the model.
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeListener(ILabelProviderListener listener) {
		// default implementation: not listening to the model.
	}
	
	/**
	 * {@inheritDoc}.
	 */
	public Color getBackground(Object element) {
		return null;
	}

	/**
	 * {@inheritDoc}.
	 */
	public Color getForeground(Object element) {
		return null;
	}

	/**
	 * {@inheritDoc}.
	 */
	public Font getFont(Object element) {
		return null;
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public List<Class<?>> getExtends() {
		// Without a Tree annotation the list is empty, so getDelegateItemProvider never matches
		// this provider.
		Tree annotation = this.getClass().getAnnotation(Tree.class);
		if (annotation == null) {
			return Collections.emptyList();
		}
		Class<?>[] extendedClasses = annotation.extendedClasses();
		return Arrays.asList(extendedClasses);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDelegatingItemProvider getDelegatingItemProvider() {
		// Falls back through the parent chain when no delegating provider is set here.
		return this.delegating != null
			? this.delegating
			: this.parent != null && this.parent instanceof IDelegateItemProvider
			? ((IDelegateItemProvider) this.parent).getDelegatingItemProvider()
			: null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDelegatingItemProvider(IDelegatingItemProvider delegating) {
		this.delegating = delegating;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IAction> getActions(Object object) {
		return Collections.emptyList();
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void doubleClick(DoubleClickEvent event, Object target) {
		// Default: do nothing
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IContext getContext(Object target) {
		return null;
	}
	
	/**
	 * {@inheritDoc}.
	 * @return 0.
	 */
	public int getContextChangeMask() {
		return 0;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public String getSearchExpression(Object target) {
		return null;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public boolean performDrop(DropTargetEvent event, Object data, Object currentTarget) {
		// Default implementation: do nothing.
		return false;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public boolean validateDrop(Object target, int operation,
			TransferData transferType) {
		// default implementation (to be refined)
		return true;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void keyPressed(KeyEvent e, Object element) {
		// Default: do nothing.
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void keyReleased(KeyEvent e, Object element) {
		// Default: do nothing.
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void paintItem(Event event, Object wrapped) {
		// Default: do nothing (redefined by derivatives).
	}

	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.IDelegateItemProvider#getDynamicDispatcher()
	 */
	@Override
	public IDynamicDispatcher getDynamicDispatcher() {
		if (this.dispatcher != null) { return this.dispatcher; }
		// This provider's own dispatcher takes precedence over the delegating provider's.
		return this.delegating.getDispatcher();
	}

	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.IDelegateItemProvider#setDynamicDispatcher(com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher)
	 */
	@Override
	public void setDynamicDispatcher(IDynamicDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.IDelegateItemProvider#updateLabel(org.eclipse.jface.viewers.ViewerLabel, org.eclipse.jface.viewers.TreePath)
	 */
	@Override
	public void updateLabel(ViewerLabel label, TreePath elementPath) {
		Object lastSegment = elementPath.getLastSegment();
		if (lastSegment instanceof IWrapper) {
			lastSegment = ((IWrapper) lastSegment).getWrapped();
		}
		label.setText(this.getText(lastSegment));
		label.setImage(this.getImage(lastSegment));
		label.setBackground(this.getBackground(lastSegment));
		label.setFont(this.getFont(lastSegment));
		label.setForeground(this.getForeground(lastSegment));
	}
	
	/* (non-Javadoc)
	 * Subclasses may refine.
	 * @see com.calveria.commons.treeviewer.IDelegateItemProvider#contributesChildren()
	 */
	@Override
	public boolean contributesChildren() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.IDelegateItemProvider#getParent()
	 */
	@Override
	public Object getParent() {
		return parent;
	}
	
	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.IDelegateItemProvider#addErrorAndWarningCount(int, int)
	 */
	@Override
	public void addErrorAndWarningCount(int errorDelta, int warningDelta) {
		synchronized (this) {
        // Zero deltas return early and are not propagated.
        if ((errorDelta == 0) && (warningDelta == 0)) { return; }
        int oldErrorCount = errorCount;
        int oldWarningCount = warningCount;
        errorCount += errorDelta;
        // Counts never go below zero. With a count of 1 and a delta of -3 the result is 0, yet the
        // parent still receives -3 and clamps on its own.
        if (errorCount < 0) { errorCount = 0; }
        warningCount += warningDelta;
        if (warningCount < 0) { warningCount = 0; }
        // The viewer is refreshed only when a count crosses zero, such as 0 to 2 errors or 1 to 0
        // warnings. A change from 2 to 3 does not refresh.
        if ((oldErrorCount == 0) && (errorCount > 0)
        		|| (oldWarningCount == 0) && (warningCount > 0)
        		|| (oldErrorCount > 0) && (errorCount == 0)
        		|| (oldWarningCount > 0) && (warningCount == 0)) {
        	// Must update image.
        	if (log.isDebugEnabled()) {
        		log.debug(new StringBuilder("Planned for update ").append(this)
        				.append("(errorCount = ").append(errorCount)
        				.append(", warningCount = ").append(warningCount).append(")"));
        	}
        	final IWrapper w = this;
    			// The update runs on the UI thread, so counts may change from other threads.
    			// Delegating is checked again when the update runs because dispose may have
    			// cleared it.
    			Display.getDefault().asyncExec(new Runnable() {
    				@Override
    				public void run() {
    					if ((delegating != null) && (delegating.getViewer() != null)) {
    				    getDelegatingItemProvider().getViewer().update(w, null);
    					}
    				}
    			});
        }
        // Raw deltas go up the chain while this lock is held, so locks are always taken from child
        // to parent.
        Object parent = getParent();
        if (parent instanceof IWrapper) {
	        IWrapper w = (IWrapper) parent;
	        w.addErrorAndWarningCount(errorDelta, warningDelta);	        	
        }
		}
	}
	
	/**
	 * Fires a dynamic dispatch (if any).
	 * @param children The current children computed list.
	 */
	protected void dispatch(List<Object> children) {
	  // Dispatcher precedence: the one registered under dispatcherId, then the registry's delegate
	  // dispatcher, then getDynamicDispatcher.
	  IDynamicDispatcher dispatcher = null;
	  DynamicDispatcherRegistry registry = DynamicDispatcherRegistry
	      .getDynamicDispatcherRegistry(this.delegating.getViewer());
	  if (this.dispatcherId != null) {
	    dispatcher = registry.get(this.dispatcherId);
	    if (dispatcher != null) {
	      dispatcher.dispatch(this, children, childrenMap);
	      return;
	    }
	  }
	  dispatcher = registry == null ? null : registry.getDelegateDispatcher(this);
	  if (dispatcher != null) {
	    dispatcher.dispatch(this, children, childrenMap);
	    return;
	  }
		dispatcher = this.getDynamicDispatcher();
		if (dispatcher != null) {
			dispatcher.dispatch(this, children, childrenMap);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getWrapped() {
		return this.wrapped;
	}
	
	/**
	 * {@inheritDoc}
	 * This implementation considers these elements to be categories ; derivatives may refine.
	 */
	@Override
	public boolean isCategory() {
		if ((this.getExtends().size() == 1) && (this.getExtends().contains(AnyClass.class))) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return the emptyCategories
	 */
	@Override
	public List<IDelegateItemProvider> getEmptyCategories() {
		log.debug("Accessing emptyCategories");
		return emptyCategories;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IDelegateItemProvider> getCategories() {
		// Loads the children once when they have never been computed.
		if (this.childrenMap == null) {
			// Cache failure, load nodes
			this.getChildren(TreeViewerUtil.getTreePath(this));
		}
		if (this.childrenMap == null) {
			// Still no children, return empty list.
			return Collections.emptyList();
		}
		Collection<IWrapper> children = this.childrenMap.values();
		List<IDelegateItemProvider> categories = new ArrayList<IDelegateItemProvider>();
		for (IWrapper child : children) {
			// Assumes every cached wrapper is an IDelegateItemProvider.
			IDelegateItemProvider childDelegate = (IDelegateItemProvider) child;
			if (childDelegate.isCategory()) {
				categories.add(childDelegate);
			}
		}
		return categories;
	}
	
	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.IDelegateItemProvider#getErrorCount()
	 */
	@Override
	public int getErrorCount() {
		return this.errorCount;
	}

	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.IDelegateItemProvider#getWarningCount()
	 */
	@Override
	public int getWarningCount() {
		return this.warningCount;
	}
	
	/**
	 * @return the dispatcherId
	 */
	@Override
	public Integer getDispatcherId() {
		return dispatcherId;
	}

	/**
	 * @param dispatcherId the dispatcherId to set
	 */
	@Override
	public void setDispatcherId(Integer dispatcherId) {
		this.dispatcherId = dispatcherId;
	}

	/**
	 * Allows delegating to children previously defined.
	 * {@inheritDoc}
	 */
	@Override
	public Object[] doGetChildren(TreePath parentPath) {
	  return null;
	}
	
	/**
	 * Object comparator used to sort children alphabetically.
	 */
	protected static Comparator<Object> alphabeticalComparator = new DelegateItemProviderClosure();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IWrapper clone(Object wrapped, Object parent) {
		IDelegateItemProvider clone = null;
		try {
			// The first public constructor with 0, 1 or 3 parameters is used. getConstructors
			// gives no guaranteed order.
			Constructor<?>[] constructors = this.getClass().getConstructors();
		  for (Constructor<?> constructor : constructors) {
        switch (constructor.getParameterTypes().length) {
          case 0 :
            clone = (IDelegateItemProvider) constructor.newInstance();
            clone.setDelegatingItemProvider(this.delegating);
            // The delegating provider must be set before initClone, because initClone registers
            // the clone only when one is set.
            clone.initClone(wrapped, parent);
            break;
          case 1 :
						clone = (IDelegateItemProvider) constructor.newInstance(this.delegating);
            clone.initClone(wrapped, parent);
						break;
          case 3 :
						clone = (IDelegateItemProvider) constructor.newInstance(this.delegating,
								wrapped, parent);
						break;
          default :
            break;
        }
        if (clone != null) {
        	// Clones always point to the base definition rather than to another clone.
        	clone.setDefinition(this.getDefinition() == null
        			? this : this.getDefinition());
          return clone;
        }
		  }
    } catch (Exception e) {
    	// Any construction failure is logged and null is returned.
    	log.fatal("Could not instantiate delegate item provider !"
    	    + this.getClass().getCanonicalName(), e);
    }
		return clone;
	}

	/**
	 * {@inheritDoc}
	 * @param delegating Item provider delegating to the clone.
	 */
	@Override
	public IWrapper clone(Object wrapped, Object parent,
			IDelegatingItemProvider delegating) {
	  // A clone without a delegating provider would not register in the StructuralTree.
	  Assert.isTrue(delegating != null);
		IDelegateItemProvider clone = null;
		try {
			Constructor<?>[] constructors = this.getClass().getConstructors();
		  for (Constructor<?> constructor : constructors) {
        switch (constructor.getParameterTypes().length) {
          case 0 :
						clone = (IDelegateItemProvider) constructor.newInstance();
            clone.setDelegatingItemProvider(delegating);
            clone.initClone(wrapped, parent);
            break;
          case 1 :
						clone = (IDelegateItemProvider) constructor.newInstance(delegating);
            clone.initClone(wrapped, parent);
            break;
          case 3 :
						clone = (IDelegateItemProvider) constructor.newInstance(delegating,
								wrapped, parent);
            break;
          default :
            break;
        }
        if (clone != null) {
        	// When this provider has no definition, it is the base. When its definition itself has
        	// a definition, that definition is passed on. Otherwise this provider becomes the
        	// definition.
        	if (this.getDefinition() == null) {
        		// This is the unique base definition instance.
        		clone.setDefinition(this);
        	} else if (this.getDefinition().getDefinition() != null) {
        		// A previous clone source defined a non null definition.
        		clone.setDefinition(this.getDefinition());
        	} else {
        		// Use this as a definition.
        		clone.setDefinition(this);
        	}
          return clone;
        }
		  }
    } catch (Exception e) {
    	log.fatal("Could not instantiate delegate item provider !"
    	    + this.getClass().getCanonicalName(), e);
    }
		return clone;
	}
	
	/*
	 * (non-Javadoc)
	 * com.calveria.commons.treeviewer.IDelegateItemProvider#registerChildDelegateItemProviders(
	 * com.calveria.commons.treeviewer.IDelegateItemProvider)
	 */
	@Override
	public void registerChildDelegateItemProviders(
      IDelegateItemProvider child) {
	  delegating.registerChildDelegateItemProvider(this, child);
	  child.setDelegatingItemProvider(this.delegating);
  }

	/* (non-Javadoc)
   * @see com.calveria.commons.treeviewer.IDelegateItemProvider#getDefinition()
   */
  @Override
  public IDelegateItemProvider getDefinition() {
	  return definition;
  }

	/* (non-Javadoc)
   * @see com.calveria.commons.treeviewer.IDelegateItemProvider#setDefinition(com.calveria.commons.treeviewer.IDelegateItemProvider)
   */
  @Override
  public void setDefinition(IDelegateItemProvider definition) {
  	this.definition = definition;
  }

	/*
	 * (non-Javadoc)
	 * com.calveria.commons.treeviewer.IDelegateItemProvider#getID()
	 */
	@Override
	public String getID() {
		try {
		  // Reads a public field named ID, static or not. If it is absent or not a String, the
		  // result is null.
		  Field field = this.getClass().getField("ID");
			return (String) field.get(this);
		} catch (Exception e) {
			return null;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.IDelegateItemProvider#getMarkedDescendants()
	 */
	@Override
	public List<Object> getMarkedDescendants() {
		log.debug("Accessing errorCount, warningCount ...");
		// Zero counts return early without visiting children.
		if ((errorCount == 0) && (warningCount == 0)) {
			log.debug("Accessed errorCount, warningCount.");
			return Collections.emptyList();
		}
		log.debug("Accessed errorCount, warningCount.");
		List<Object> result = new ArrayList<Object>();
		if (StructuralTree.getInstance().hasProblems(this.getWrapped())) { 
			// Categories are not listed themselves. Only their descendants are.
			if ((this.getExtends().size() != 1)
					|| (!this.getExtends().contains(AnyClass.class))) {
		    result.add(this.getWrapped());
		  }
		}
		log.debug("Accessing childrenMap ...");
		if (childrenMap != null) {
			Collection<IWrapper> children = childrenMap.values();
			for (IWrapper wrapper : children) {
				result.addAll(((IDelegateItemProvider) wrapper).getMarkedDescendants());
			}
		}
		log.debug("Accessed childrenMap");
		return result;
	}

}

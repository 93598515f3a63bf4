package com.calveria.commons.treeviewer.dynamic;

import com.calveria.commons.treeviewer.Activator;
import com.calveria.commons.treeviewer.IWrapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A dynamic dispatcher that allow to dispatch dynamically a given list of
 * children into several buckets where a maximum limit is defined by bucket.
 * Hence the name of this dispatcher is "large list dispatcher".
 * 
 *
 */
public class LargeListDynamicDispatcher implements IDynamicDispatcher {
	
	/**
	 * The maximum limit of children per bucket.
	 */
	protected int maxChildrenPerCategory;

	/**
	 * Build a new dispatcher for the given maximal number of children
	 * allowed per category. This number must be > 0.
	 * 
	 * @param pMaxChildrenPerCategory
	 *            The maximum limit of children by category (by bucket).
	 */
	public LargeListDynamicDispatcher(int pMaxChildrenPerCategory) {
		super();
		assert (pMaxChildrenPerCategory > 0);
		maxChildrenPerCategory = pMaxChildrenPerCategory;
	}

	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher#dispatch(com.calveria.commons.treeviewer.IWrapper, java.util.List, java.util.Map)
	 */
	public void dispatch(IWrapper pWrapper, List<Object> pChildren, Map<Object, IWrapper> pChildrenMap) {
		assert (pChildren != null);
		assert (maxChildrenPerCategory > 0);
		assert (pWrapper != null);

		final Object wrapped = pWrapper.getWrapped();
		final int size = pChildren.size();
		
		// Lists at or below the limit are left untouched, so a composite sees no change and moves
		// on to its next dispatcher.
		if (size > maxChildrenPerCategory) {
			final Map<Integer, LargeListDynamicCategory> categoryByIndex = //
			new HashMap<Integer, LargeListDynamicCategory>();
			if (pChildrenMap != null) {
				// Build the set of available categories already present.
				for (Object pNext : pChildrenMap.keySet()) {
					if (pNext instanceof LargeListDynamicCategory) {
						LargeListDynamicCategory next = (LargeListDynamicCategory) pNext;
						// Buckets already in the tree are emptied and reused by index, so the same
						// category objects stay in place across refreshes.
						next.getChildren().clear();
						int index = next.getIndex();
						categoryByIndex.put(index, next);
					}
				}
			}
			List<LargeListDynamicCategory> newChildren = new ArrayList<LargeListDynamicCategory>();
			for (int i = 0; i < pChildren.size(); i++) {
				// With 100 per bucket, child 250 lands in bucket 2.
				int categoryIndex = i / maxChildrenPerCategory;
				LargeListDynamicCategory category = categoryByIndex.get(categoryIndex);
				if (category == null) {
					category = new LargeListDynamicCategory(wrapped, categoryIndex);
					URL url = null;
					try {
						URL installURL = Activator.getDefault()
								.getBundle().getEntry("/");
						url = new URL(installURL, Activator.DYNAMIC_CATEGORY);
					} catch (MalformedURLException e) {
						// Ignored: the URL stays null.
					}
					// If building the URL failed, url is null here.
					ImageDescriptor imageDesc = ImageDescriptor.createFromURL(url);
					category.setImageDescriptor(imageDesc);
					int startIndex = categoryIndex * maxChildrenPerCategory;
					// The label always shows a full range, even for the last partial bucket. 250
					// children at 100 per bucket give "[200...299]" for bucket 2.
					int endIndex = startIndex + maxChildrenPerCategory - 1;
					category.setText("[" + startIndex + "..." + endIndex + "]");
					categoryByIndex.put(categoryIndex, category);
				}
				// Children are visited in order, so buckets are appended in ascending index order:
				// 0, 1, 2...
				if (!newChildren.contains(category)) {
					newChildren.add(category);
				}
				category.getChildren().add(pChildren.get(i));
			}
			// Track these new children as the current children!
			pChildren.clear();
			// The list is replaced in place, which changes its hash code.
			// CompositeDynamicDispatcher relies on that to stop.
			pChildren.addAll(newChildren);
		}
	}

	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher#canDispatch(java.util.List)
	 */
	public boolean canDispatch(List<Object> pCurrentChildren) {
		// A null list or one within the limit cannot be dispatched.
		if (pCurrentChildren != null && pCurrentChildren.size() > maxChildrenPerCategory) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher#getLabel()
	 */
	public String getLabel() {
		return "By " + maxChildrenPerCategory + " buckets";
	}

}

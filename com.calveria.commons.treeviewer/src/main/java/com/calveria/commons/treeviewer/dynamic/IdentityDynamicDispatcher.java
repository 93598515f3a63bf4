package com.calveria.commons.treeviewer.dynamic;

import com.calveria.commons.treeviewer.IWrapper;

import java.util.List;
import java.util.Map;

/**
 * An empty dispatcher having the semantic of an identity on a given list of
 * children. It never transforms the given list!
 * 
 *
 */
public class IdentityDynamicDispatcher implements IDynamicDispatcher {

	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher#dispatch(com.calveria.commons.treeviewer.IWrapper, java.util.List, java.util.Map)
	 */
	public void dispatch(IWrapper pParent, List<Object> pCurrentChildren, Map<Object, IWrapper> pCurrentChildrenMap) {
		// Do nothing!
	}

	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher#canDispatch(java.util.List)
	 */
	public boolean canDispatch(List<Object> pCurrentChildren) {
		// Always true, so this dispatcher accepts any children list, including an empty one,
		// because dispatch leaves the list as it is.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher#getLabel()
	 */
	public String getLabel() {
		// The readable name shown for this dispatcher. "None" means no intermediary levels are
		// added.
		return "None";
	}

}

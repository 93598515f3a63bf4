package com.calveria.commons.treeviewer.dynamic;

import com.calveria.commons.treeviewer.IWrapper;

import java.util.List;
import java.util.Map;

/**
 * Interface that represents a dispatcher able to dispatch on the fly the
 * children of a given wrapper into other wrappers...hence introducing in the
 * structure of a given tree some dynamic intermediary levels between the 
 * static wrappers and their real children.
 * 
 *
 */
public interface IDynamicDispatcher {
	/**
	 * Method called when the given wrapper is currently being expanded.
	 * 
	 * Technically, it must update the given list of children to possibly introduce
	 * some intermediary children between the given parent wrapper and its 
	 * children.
	 * 
	 * The update of the provided children list MUST be done <i>in place</i>.
	 * So if replacements or any other operation update the given list of
	 * children...they MUST be applied directly on this list parameter.
	 * 
	 * @param pParent The parent to be expanded.
	 * @param pCurrentChildren List of current children for the given parent.
	 * @param pCurrentChildrenMap The current children map, may be null.
	 */
	public void dispatch(IWrapper pParent, List<Object> pCurrentChildren, Map<Object, IWrapper> pCurrentChildrenMap);
	
	/**
	 * Sanity test for the given list of children. It must be called before
	 * {@link #dispatch(IWrapper, List, Map)} is called.
	 * 
	 * @param pCurrentChildren The current children to be checked if the
	 *                         receiver is able to do a dispatch of the
	 *                         given children.
	 *                         
	 * @return <code>true</code> if the receiver could dispatch the given children
	 * into intermediary wrapper children.
	 */
	public boolean canDispatch(List<Object> pCurrentChildren);

	/**
	 * Gets the label for this dispatcher.
	 * 
	 * @return The human readable name for this dispatcher.
	 */
	public String getLabel();

}

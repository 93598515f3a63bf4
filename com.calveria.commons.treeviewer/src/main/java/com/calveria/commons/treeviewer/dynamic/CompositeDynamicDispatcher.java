package com.calveria.commons.treeviewer.dynamic;

import com.calveria.commons.treeviewer.IWrapper;

import java.util.List;
import java.util.Map;

/**
 * This is a composite dispatcher. It forwards the call
 * to several dynamic dispatchers, all given.
 * 
 *
 */
public class CompositeDynamicDispatcher implements IDynamicDispatcher {
    protected List<IDynamicDispatcher> components = new java.util.ArrayList<IDynamicDispatcher>();

    public CompositeDynamicDispatcher() {
        super();
    }
    
    /**
     * @return The components.
     */
    public List<IDynamicDispatcher> getComponents() {
        return components;
    }

    /* (non-Javadoc)
     * @see com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher#canDispatch(java.util.List)
     */
    public boolean canDispatch(List<Object> children) {
        // Any single capable component is enough. An empty component list gives false.
        for (IDynamicDispatcher next : components) {
            if (next.canDispatch(children)) {
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher#dispatch(com.calveria.commons.treeviewer.IWrapper, java.util.List, java.util.Map)
     */
    public void dispatch(IWrapper wrapper, List<Object> children, Map<Object, IWrapper> childrenMap) {
        for (IDynamicDispatcher next : components) {
            // Change is detected by comparing the list hash code before and after each component.
            // A component that rewrites the list into contents with the same hash code counts as
            // no change, and the next component still runs.
            int oldHashCode = children.hashCode();
            next.dispatch(wrapper, children, childrenMap);
            int newHashCode = children.hashCode();
            // The children list is updated in place by a dispatcher.
            // 
            // As soon as a dispatcher has changed it, stop processing!
            //
            if (oldHashCode != newHashCode) {
                // Abort process...
                break;
            }
        }
    }

    /* (non-Javadoc)
     * @see com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher#getLabel()
     */
    public String getLabel() {
        StringBuffer result = new StringBuffer();
        result.append("Composite (");
        // Labels are joined with " then ", e.g. "Composite (A then B)". With no components the
        // result is "Composite ()".
        boolean addThen = false;
        for (IDynamicDispatcher next : components) {
            if (addThen) {
            	result.append(" then ");
            } else {
                addThen = true;
            }
            result.append(next.getLabel());
        }
        result.append(")");
        return result.toString();
    }

}

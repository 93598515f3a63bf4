/*
 * Serves DynamicCategory nodes to a tree viewer as a DelegateItemProvider, reading children, label
 * and image from the category itself. A node may arrive as a bare DynamicCategory or as an
 * IWrapper around one. doGetChildren records the category it served, and dispose later empties
 * that category's children and clears its parent, so only the category from the latest
 * doGetChildren call is released.
 */
package com.calveria.commons.treeviewer.dynamic;

import com.calveria.commons.treeviewer.Activator;
import com.calveria.commons.treeviewer.DelegateItemProvider;
import com.calveria.commons.treeviewer.IDelegatingItemProvider;
import com.calveria.commons.treeviewer.IWrapper;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.graphics.Image;

/**
 * Dedicated implementation of a delegate item provider able to handle correctly
 * <code>DynamicCategory</code> instances.
 * 
 * @see com.calveria.commons.treeviewer.dynamic.DynamicCategory
 * 
 */
public class DynamicCategoryDelegateItemProvider extends DelegateItemProvider {

    /**
     * The dynamic category.
     */
    protected DynamicCategory dynamicCategory = null;

    /**
     * Builds a new delegate.
     * 
     * @param pDelegating
     *            The delegating.
     */
    public DynamicCategoryDelegateItemProvider(IDelegatingItemProvider pDelegating) {
        super(pDelegating);
    }

    @Override
    public Object[] doGetChildren(TreePath pParentTreePath) {
        Assert.isNotNull(pParentTreePath);
        final Object lastSegment = pParentTreePath.getLastSegment();
        assert (lastSegment instanceof IWrapper);
        final Object wrapped = ((IWrapper) lastSegment).getWrapped();
        if (wrapped instanceof DynamicCategory) {
            // Only the most recently expanded category is kept; an earlier one is replaced here
            // and dispose will not clear it.
            dynamicCategory = (DynamicCategory) wrapped;
            // toArray returns a new array, so later changes to the category's list do not alter an
            // array already handed to the viewer.
            return dynamicCategory.getChildren().toArray();
        }
        // A wrapper around anything else yields an empty array rather than null.
        return new Object[0];
    }

    @Override
    public Image getImage(Object pObject) {
        DynamicCategory dyn = null;
        if (pObject instanceof IWrapper) {
            final Object wrapped = ((IWrapper) pObject).getWrapped();           
            if (wrapped instanceof DynamicCategory) {
                dyn = (DynamicCategory) wrapped;
            }
        } else if (pObject instanceof DynamicCategory) {
            dyn = (DynamicCategory) pObject;
        }
        if (dyn == null) {
            return null;
        }

        // Every category shares the one image registered under DYNAMIC_CATEGORY; the category's
        // own image descriptor is not consulted.
        return Activator.getDefault().getImageRegistry().get(Activator.DYNAMIC_CATEGORY);
    }

    @Override
    public String getText(Object pObject) {
        // Unlike getImage and hasChildren, no wrapper is unwrapped here, so anything but a bare
        // DynamicCategory makes the assertion throw.
        Assert.isTrue(pObject instanceof DynamicCategory);
        return ((DynamicCategory) pObject).getText();
    }

    @Override
    public boolean hasChildren(TreePath pParentTreePath) {
        Assert.isNotNull(pParentTreePath);
        final Object lastSegment = pParentTreePath.getLastSegment();
        if (lastSegment instanceof DynamicCategory) {
            if (((DynamicCategory) lastSegment).getChildren().size() > 0) {
                return true;
            } 
            return false;
        } else if (lastSegment instanceof IWrapper) {
            // A dynamic category may also be embedded into a wrapper.
            if (((IWrapper) lastSegment).getWrapped() instanceof DynamicCategory) {
                if (((DynamicCategory)((IWrapper) lastSegment).getWrapped()).getChildren().size() > 0) {
                    return true;
                } 
                return false;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        // If doGetChildren never matched a category, the field is null and only the superclass
        // cleanup runs.
        if (dynamicCategory != null) {
            dynamicCategory.getChildren().clear();
            dynamicCategory.setParent(null);
        }
        super.dispose();
    }

}

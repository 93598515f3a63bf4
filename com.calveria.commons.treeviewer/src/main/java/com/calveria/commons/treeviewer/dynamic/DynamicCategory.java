package com.calveria.commons.treeviewer.dynamic;

import com.calveria.commons.treeviewer.IDelegatingItemProvider;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Dedicated class to handle dynamic children for each wrapper in a viewer.
 * Such a category is not a standard wrapper!
 * 
 */
public class DynamicCategory {
    /**
     * The list of children.
     */
    protected List<Object> children;

    /**
     * The parent.
     */
    protected Object parent;

    /**
     * The image descriptor.
     */
    protected ImageDescriptor imageDescriptor;

    /**
     * The text.
     */
    protected String text;

    /**
     * The wrapped wrapper for which it has been attached.
     */
    protected Object wrapped;

    /**
     * Builds a new dynamic category for the given wrapper.
     * 
     * @param pWrapped
     *            The wrapper to be wrapped!
     */
    public DynamicCategory(Object pWrapped) {
        super();
        // wrapped is set only here and has no setter, so a category stays tied to the wrapper it
        // was built for. Parent, text and image start null until set.
        wrapped = pWrapped;
    }

    /**
     * Factory of a dedicated <code>IDelegateItemProvider</code>.
     * 
     * @param pDelegating The delegating to be embedded into the returned
     *                    delegate!
     * 
     * @return The dedicated instance.
     */
    public DynamicCategoryDelegateItemProvider createDynamicCategoryDelegateItemProvider(
            IDelegatingItemProvider pDelegating) {
        // Each call returns a new provider; none is cached here.
        return new DynamicCategoryDelegateItemProvider(pDelegating);
    }

    /**
     * Lazily creates the list of children.
     * 
     * @return The list of children, never null.
     */
    public List<Object> getChildren() {
        // Created on first access, so categories that never get children allocate no list. Callers
        // get the live list, so adding to it changes this category's children directly.
        if (children == null) {
            children = new java.util.ArrayList<Object>();
        }
        return children;
    }

    /**
     * @return the parent
     */
    public Object getParent() {
        return parent;
    }

    /**
     * @param pParent
     *            the parent to set
     */
    public void setParent(Object pParent) {
        parent = pParent;
    }

    /**
     * @return the imageDescriptor
     */
    public ImageDescriptor getImageDescriptor() {
        return imageDescriptor;
    }

    /**
     * @param pImageDescriptor
     *            the imageDescriptor to set
     */
    public void setImageDescriptor(ImageDescriptor pImageDescriptor) {
        imageDescriptor = pImageDescriptor;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param pText
     *            the text to set
     */
    public void setText(String pText) {
        text = pText;
    }

	/**
	 * @return the wrapped
	 */
	public Object getWrapped() {
		return wrapped;
	}
    
}

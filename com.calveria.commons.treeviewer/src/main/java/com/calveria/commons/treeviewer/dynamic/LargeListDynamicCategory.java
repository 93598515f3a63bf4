package com.calveria.commons.treeviewer.dynamic;

/**
 * A bucket of a large list, as dispatched by {@link LargeListDynamicDispatcher}: the
 * index-th slice of the children of the wrapped object.
 */
public class LargeListDynamicCategory extends DynamicCategory {

    /**
     * The index of the bucket.
     */
    protected int index;

    /**
     * Builds the bucket of the given index for the given wrapped object.
     * 
     * @param pWrapped
     *            The wrapped object.
     * @param pIndex
     *            The index of the bucket.
     */
    public LargeListDynamicCategory(Object pWrapped, int pIndex) {
        super(pWrapped);
        // Bucket k holds children k*max to k*max+max-1. The index is also the key used to reuse
        // this bucket when the same list is dispatched again.
        index = pIndex;
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }
}

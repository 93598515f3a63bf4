package com.calveria.commons.treeviewer.service;

/**
 * The default of {@link com.calveria.commons.treeviewer.Tree#extendedClasses()}: a class that no
 * model object is an instance of, so that a delegate extending only it is a category.
 */
public final class AnyClass {

	/**
	 * No instance can exist, so no model object is ever an instance of this class.
	 */
	private AnyClass() {
	}
}

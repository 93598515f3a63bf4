/*
 * Stand-in for Artop ECL's EObjectUtil, which is not served on Maven Central.
 */
package org.artop.ecl.emf.util;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class EObjectUtil {

	/**
	 * Returns the feature of that name of the given class, <code>null</code> where there is none.
	 */
	public static EStructuralFeature getEStructuralFeature(EClassifier eType, String featureName) {
		return eType instanceof EClass ? ((EClass) eType).getEStructuralFeature(featureName) : null;
	}

	/**
	 * Returns the feature of that name of the object's class, <code>null</code> where there is none.
	 */
	public static EStructuralFeature getEStructuralFeature(EObject eObject, String featureName) {
		return eObject != null ? getEStructuralFeature(eObject.eClass(), featureName) : null;
	}
}

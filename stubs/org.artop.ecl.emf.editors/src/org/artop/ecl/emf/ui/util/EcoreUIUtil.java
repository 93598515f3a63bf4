/*
 * Stand-in for Artop ECL's EcoreUIUtil, which is not served on Maven Central: the default editor of
 * the model objects of a type.
 */
package org.artop.ecl.emf.ui.util;

import java.util.ArrayList;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PlatformUI;

public class EcoreUIUtil {

	/**
	 * Returns the default editor of the files of the model whose loaded package has a class of the given
	 * type, or <code>null</code>. The files of a model carry the name space prefix of its package as their
	 * extension, as EMF gives them by default.
	 */
	public static IEditorDescriptor getDefaultEditor(Class<?> type) {
		if (type == null || !EObject.class.isAssignableFrom(type)) {
			return null;
		}
		for (Object value : new ArrayList<Object>(EPackage.Registry.INSTANCE.values())) {
			if (value instanceof EPackage && ((EPackage) value).getNsPrefix() != null) {
				for (EClassifier classifier : ((EPackage) value).getEClassifiers()) {
					if (classifier.getInstanceClass() != null && type.isAssignableFrom(classifier.getInstanceClass())) {
						return PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor("model." + ((EPackage) value).getNsPrefix()); //$NON-NLS-1$
					}
				}
			}
		}
		return null;
	}
}

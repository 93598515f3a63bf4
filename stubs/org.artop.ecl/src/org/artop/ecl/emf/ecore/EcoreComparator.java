/*
 * Stand-in for Artop ECL's EcoreComparator, which is not served on Maven Central.
 * Orders objects by their names (model objects by their name, else their first text attribute), null last.
 */
package org.artop.ecl.emf.ecore;

import java.util.Comparator;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class EcoreComparator implements Comparator<Object> {

	public int compare(Object first, Object second) {
		if (first == second) {
			return 0;
		}
		if (first == null) {
			return 1;
		}
		if (second == null) {
			return -1;
		}
		return getName(first).compareToIgnoreCase(getName(second));
	}

	private String getName(Object object) {
		if (object instanceof EObject) {
			EObject eObject = (EObject) object;
			EStructuralFeature nameFeature = eObject.eClass().getEStructuralFeature("name"); //$NON-NLS-1$
			for (EAttribute attribute : eObject.eClass().getEAllAttributes()) {
				if (nameFeature == null && attribute.getEAttributeType().getInstanceClass() == String.class) {
					nameFeature = attribute;
				}
			}
			if (nameFeature != null) {
				return String.valueOf(eObject.eGet(nameFeature));
			}
		}
		return String.valueOf(object);
	}
}

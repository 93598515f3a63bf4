/*
 * Stand-in for the Calveria pluglet CachingDiagnostician, which is not part of this project.
 * Validates through EMF's Diagnostician; a rule filter and a lowest severity choose the problems kept.
 * A problem's rule id is the source of its diagnostic, a dot and its code.
 */
package com.calveria.ecl.pluglet.scripting.validation;

import org.artop.ecl.emf.validation.diagnostic.filters.RuleIdFilter;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.validation.service.IConstraintDescriptor;

public class CachingDiagnostician {

	public Diagnostic validate(EObject eObject) {
		return validate(eObject, null, Diagnostic.INFO);
	}

	public Diagnostic validate(EObject eObject, RuleIdFilter filter, int severity) {
		Diagnostic diagnostic = Diagnostician.INSTANCE.validate(eObject);
		BasicDiagnostic result = new BasicDiagnostic(Diagnostic.OK, diagnostic.getSource(), diagnostic.getCode(), diagnostic.getMessage(),
				diagnostic.getData().toArray());
		for (final Diagnostic child : diagnostic.getChildren()) {
			EObject target = !child.getData().isEmpty() && child.getData().get(0) instanceof EObject ? (EObject) child.getData().get(0) : eObject;
			IConstraintDescriptor constraint = new IConstraintDescriptor() {
				public String getId() {
					return child.getSource() + "." + child.getCode(); //$NON-NLS-1$
				}
			};
			if (child.getSeverity() >= severity && (filter == null || filter.accept(constraint, target))) {
				result.add(child);
			}
		}
		return result;
	}
}

/*
 * Stand-in for Artop ECL's RuleIdFilter, which is not served on Maven Central:
 * accepts the constraints whose ids it was given.
 */
package org.artop.ecl.emf.validation.diagnostic.filters;

import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.validation.service.IConstraintDescriptor;

public class RuleIdFilter {

	private final Set<String> ruleIds;

	public RuleIdFilter(Set<String> ruleIds) {
		this.ruleIds = ruleIds;
	}

	public boolean accept(IConstraintDescriptor constraint, EObject target) {
		return ruleIds.contains(constraint.getId());
	}
}

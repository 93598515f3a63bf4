/*
 * Validation-constraint filter for wizards that turns the decision of a RuleIdFilter around. The
 * RuleIdFilter is built from a fixed list of rule identifiers, and this class accepts a constraint
 * exactly when the base filter would not.
 */
package com.calveria.commons.emf.ui.generic.util;

import java.util.Arrays;
import java.util.HashSet;

import org.artop.ecl.emf.validation.diagnostic.filters.RuleIdFilter;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.validation.service.IConstraintDescriptor;

public class WizardConstraintFilter extends RuleIdFilter {

	private static String[] RULES_IDs = {
			"com.calveria.ab.aat21.validation.scripts.RulesForSoftwareUnits.rule_check_unit_Software_UNQUEUEDRECEIVERCOMSPEC_ALIVETIMEOUT.autosar21.swcomponent.communication.UnqueuedReceiverComSpec_21", //$NON-NLS-1$
			"com.calveria.ab.aat21.validation.scripts.RulesForSoftwareUnits.rule_check_unit_Software_UNQUEUEDRECEIVERCOMSPEC_RESYNCTIME.autosar21.swcomponent.communication.UnqueuedReceiverComSpec_21", //$NON-NLS-1$
			"com.calveria.ab.gce21.validation.constraints.ecucparameterdef.MissingContainerInVendorSpecificModuleDef_21", //$NON-NLS-1$
			"com.calveria.ab.gce30.validation.constraints.ecucparameterdef.MissingContainerInVendorSpecificModuleDef_30" //$NON-NLS-1$
	};

	public WizardConstraintFilter() {
		// The identifier array is copied into a HashSet, so any duplicate identifiers collapse
		// into one entry.
		super(new HashSet<String>(Arrays.asList(RULES_IDs)));
	}

	@Override
	public boolean accept(IConstraintDescriptor constraint, EObject target) {
		// This negates the base filter's answer for the same constraint and target. A constraint
		// the rule-id filter accepts is rejected here, and one it rejects is accepted.
		return !super.accept(constraint, target);
	}
}

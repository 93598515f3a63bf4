/*
 * Stand-in for EMF Validation's IConstraintDescriptor, which Maven Central does not serve:
 * the identity of the rule that a validation problem comes from.
 */
package org.eclipse.emf.validation.service;

public interface IConstraintDescriptor {

	String getId();
}

/*
 * Stand-in for Artop ECL's IMetaModelDescriptor, which is not served on Maven Central:
 * describes the metamodel of a model through its root package.
 */
package org.artop.ecl.emf.metamodel;

import org.eclipse.emf.ecore.EPackage;

public interface IMetaModelDescriptor {

	EPackage getEPackage();
}

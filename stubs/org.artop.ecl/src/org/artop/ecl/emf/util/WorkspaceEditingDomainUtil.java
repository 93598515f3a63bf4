/*
 * Stand-in for Artop ECL's WorkspaceEditingDomainUtil, which is not served on Maven Central.
 */
package org.artop.ecl.emf.util;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;

public class WorkspaceEditingDomainUtil {

	/**
	 * Returns the transactional editing domain of the object's resource set, <code>null</code> where there is none.
	 */
	public static TransactionalEditingDomain getEditingDomain(Object object) {
		return TransactionUtil.getEditingDomain(object);
	}
}

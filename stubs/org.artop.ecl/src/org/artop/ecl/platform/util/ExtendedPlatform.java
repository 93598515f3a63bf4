/*
 * Stand-in for Artop ECL's ExtendedPlatform, which is not served on Maven Central.
 */
package org.artop.ecl.platform.util;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ExtendedPlatform {

	/**
	 * Returns the bundle that contributes the given extension element, whose classes it names.
	 */
	public static Bundle loadContributorBundle(IConfigurationElement element) {
		return Platform.getBundle(element.getContributor().getName());
	}
}

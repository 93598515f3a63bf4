/*
 * Stand-in for the plug-in of Artop ECL EMF validation, which is not served on Maven Central.
 * Its preferences (under the plug-in id org.artop.ecl.emf.validation) hold the switch
 * automatic_validation_enablement.
 */
package org.artop.ecl.emf.validation;

import org.eclipse.core.runtime.Plugin;

public class Activator extends Plugin {

	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}
}

/*
 * Stand-in for Artop ECL's StatusUtil, which is not served on Maven Central.
 */
package org.artop.ecl.platform.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class StatusUtil {

	/**
	 * Returns an error status of the given plug-in for the given exception.
	 */
	public static IStatus createErrorStatus(Plugin plugin, Throwable throwable) {
		return new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), throwable.getMessage(), throwable);
	}
}

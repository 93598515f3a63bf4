/*
 * Stand-in for the Calveria AB PlatformLogUtil, which is not part of this project:
 * writes exceptions into the log of the given plug-in.
 */
package com.calveria.ab.common;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class PlatformLogUtil {

	public static void logAsError(Plugin plugin, Throwable throwable) {
		log(plugin, IStatus.ERROR, throwable);
	}

	public static void logAsWarning(Plugin plugin, Throwable throwable) {
		log(plugin, IStatus.WARNING, throwable);
	}

	private static void log(Plugin plugin, int severity, Throwable throwable) {
		String message = throwable.getMessage() != null ? throwable.getMessage() : throwable.getClass().getName();
		plugin.getLog().log(new Status(severity, plugin.getBundle().getSymbolicName(), message, throwable));
	}
}

/*
 * Stand-in for Artop ECL's PlatformMessages, which is not served on Maven Central:
 * the messages this project reads, from PlatformMessages.properties beside it.
 */
package org.artop.ecl.platform.messages;

import org.eclipse.osgi.util.NLS;

public class PlatformMessages extends NLS {

	private static final String BUNDLE_NAME = "org.artop.ecl.platform.messages.PlatformMessages"; //$NON-NLS-1$

	public static String arg_mustBeInstanceOf;
	public static String cancel_couldNotPerformOperation;
	public static String error_caseNotYetSupported;
	public static String error_methodResultMustNotBeNull;
	public static String error_mustBeInstanceOf;
	public static String error_mustNotBeNull;
	public static String error_unexpectedArrayLength;

	static {
		NLS.initializeMessages(BUNDLE_NAME, PlatformMessages.class);
	}
}

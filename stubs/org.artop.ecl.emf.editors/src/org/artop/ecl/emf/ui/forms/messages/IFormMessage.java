/*
 * Stand-in for Artop ECL's IFormMessage, which is not served on Maven Central: one problem to show on
 * the control of a form field, as IMessageManager.addMessage takes it.
 */
package org.artop.ecl.emf.ui.forms.messages;

public interface IFormMessage {

	/**
	 * Returns the key that identifies the message on its control.
	 */
	Object getMessageKey();

	String getMessageText();

	/**
	 * Returns the object the message tells about.
	 */
	Object getData();

	/**
	 * Returns the type of the message, one of the IMessageProvider constants.
	 */
	int getMessageType();
}

/*
 * Callback that receives the new coefficient and unit whenever the number settings change.
 */
package com.calveria.commons.emf.ui.generic.listeners;

@SuppressWarnings("javadoc")
public interface INumberSettingsChangedListener {
	public void settingsChanged(final NumberSettingsChangedEvent event);
}

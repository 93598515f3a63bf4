package com.calveria.commons.emf.ui.forms.generic;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;

/**
 * The EMF plug-in of <tt>com.calveria.commons.emf.ui.forms.generic</tt>: its strings come from plugin.properties.
 */
public final class Activator extends EMFPlugin {

    /**
     * Keep track of the singleton.
     */
    public static final Activator INSTANCE = new Activator();

    /**
     * Keep track of the plug-in implementation.
     */
    private static Implementation plugin;

    /**
     * Default constructor.
     */
    public Activator() {
        // No delegate locators, so strings are looked up in this plug-in only.
        super(new ResourceLocator [] {});
    }

    /**
     * Returns the plug-in implementation as resource locator.
     */
    public ResourceLocator getPluginResourceLocator() {
        // This is null until Implementation has been constructed.
        return plugin;
    }

    /**
     * Returns the plug-in implementation.
     * 
     * @return The plug-in implementation.
     */
    public static Implementation getPlugin() {
        return plugin;
    }

    /**
     * Constructing it sets the static field that getPlugin and getPluginResourceLocator return.
     */
    public static class Implementation extends EclipsePlugin {

        /**
         * Default constructor.
         */
        public Implementation() {
            super();

            // Remember the static instance.
            plugin = this;
        }
    }
}

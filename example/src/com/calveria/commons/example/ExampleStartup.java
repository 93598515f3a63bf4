package com.calveria.commons.example;

import org.eclipse.ui.IStartup;

import com.calveria.commons.emf.bindings.generic.registry.PropertyBindingRegistry;

/**
 * Starts the bindings plug-in with the workbench: its registry reads the propertyBindings
 * contributions, the example's among them, so that their errors show in the log from the start.
 */
public class ExampleStartup implements IStartup {

	public void earlyStartup() {
		// Reading INSTANCE forces the registry class to initialize, which is what reads the
		// contributions; the getClass call is there only for that.
		PropertyBindingRegistry.INSTANCE.getClass();
	}
}

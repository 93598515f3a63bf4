/*
 * Stand-in for the Calveria ECL pluglet AutomaticServiceRegistration, which is not part of this project.
 * An OSGi service (registered by this bundle's activator) that publishes, for a type, an instance of each
 * concrete class with a public no-argument constructor found in the installed bundles that see the type,
 * as an OSGi service under the type's name. It does so once the bundle declaring the type has started, so
 * that the service listeners that bundle adds in its activator receive them.
 */
package com.calveria.ecl.pluglet.service.auto;

import java.lang.reflect.Modifier;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.SynchronousBundleListener;
import org.osgi.framework.wiring.BundleWiring;

public class AutomaticServiceRegistration {

	/** Registers the automatic service registration as an OSGi service when this bundle starts. */
	public static class Activator implements BundleActivator {
		public void start(BundleContext context) {
			context.registerService(AutomaticServiceRegistration.class, new AutomaticServiceRegistration(context), null);
		}

		public void stop(BundleContext context) {
		}
	}

	private final BundleContext context;

	public AutomaticServiceRegistration(BundleContext context) {
		this.context = context;
	}

	public void addAutomaticService(final Class<?> type) {
		final Bundle owner = FrameworkUtil.getBundle(type);
		if (owner == null || owner.getState() == Bundle.ACTIVE) {
			registerImplementations(type);
			return;
		}
		context.addBundleListener(new SynchronousBundleListener() {
			public void bundleChanged(BundleEvent event) {
				if (event.getBundle() == owner && event.getType() == BundleEvent.STARTED) {
					context.removeBundleListener(this);
					registerImplementations(type);
				}
			}
		});
	}

	private void registerImplementations(Class<?> type) {
		for (Bundle bundle : context.getBundles()) {
			BundleWiring wiring = bundle.adapt(BundleWiring.class);
			ClassLoader loader = wiring == null ? null : wiring.getClassLoader();
			if (loader == null || !sees(loader, type)) {
				continue;
			}
			for (String resource : wiring.listResources("/", "*.class", BundleWiring.LISTRESOURCES_LOCAL | BundleWiring.LISTRESOURCES_RECURSE)) {
				String className = resource.substring(0, resource.length() - ".class".length()).replace('/', '.');
				try {
					Class<?> candidate = loader.loadClass(className);
					if (type.isAssignableFrom(candidate) && !candidate.isInterface() && !Modifier.isAbstract(candidate.getModifiers())) {
						context.registerService(type.getName(), candidate.getConstructor().newInstance(), null);
					}
				} catch (ReflectiveOperationException | LinkageError e) {
					// not loadable here, or without a public no-argument constructor: not a service
				}
			}
		}
	}

	private static boolean sees(ClassLoader loader, Class<?> type) {
		try {
			return loader.loadClass(type.getName()) == type;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}

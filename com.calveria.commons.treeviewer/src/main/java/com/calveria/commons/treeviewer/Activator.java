package com.calveria.commons.treeviewer;

import com.calveria.commons.treeviewer.contribution.ContributionExtension;
import com.calveria.commons.treeviewer.contribution.DelegateItemProviderExtension;
import com.calveria.commons.treeviewer.service.DynamicManager;
import com.calveria.ecl.pluglet.service.auto.AutomaticServiceRegistration;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Plug-in activator that also holds static registries of delegating item providers and lazily
 * built caches of extension contributions.
 */
public class Activator extends AbstractUIPlugin {
	// The plug-in ID
	public static final String PLUGIN_ID = "com.calveria.commons.treeviewer"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	public static final String WARNING_DECORATOR = "icons/decorators/warning.gif";
	public static final String ERROR_DECORATOR = "icons/decorators/error.gif";
	public static final String DYNAMIC_CATEGORY = "icons/dynamicCategory.gif";

	protected AutomaticServiceRegistration automaticServiceRegistration;

	/**
	 * A null value means the cache is not built yet. The reset methods set it back to null to
	 * force a rescan of the extension registry.
	 */
	public static Map<String, List<ContributionExtension>> contributionExtensionCache = null;
	public static Map<String, List<DelegateItemProviderExtension>> delegateItemProviderExtensionCache = null;

	/** Map of delegating item providers by canonical name. */
	protected static Map<String, List<IDelegatingItemProvider>> delegatingNameToInstancesMap = new HashMap<String, List<IDelegatingItemProvider>>();

	/** Set of delegating item provider listeners */
	protected static Set<IDelegatingItemProviderListener> delegatingListeners = new HashSet<IDelegatingItemProviderListener>();

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework
	 * .BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is set after super.start and cleared in stop, so getDefault returns
		// null outside the started period.
		plugin = this;
		ServiceReference serviceReference = context
				.getServiceReference(AutomaticServiceRegistration.class
						.getName());
		// AutomaticServiceRegistration is optional. When it is not available, the automatic
		// registration of IDelegateItemProvider is skipped.
		if (serviceReference != null) {
			automaticServiceRegistration = (AutomaticServiceRegistration) context
					.getService(serviceReference);
		}

		if (automaticServiceRegistration != null) {
			automaticServiceRegistration
					.addAutomaticService(IDelegateItemProvider.class);
		}

		// DynamicManager listens both to changes of the delegating registry and to service events
		// whose objectClass is IDelegateItemProvider, as selected by the filter.
		getDelegatingListeners().add(DynamicManager.getInstance());
		context.addServiceListener(DynamicManager.getInstance(),
				"(objectClass=" + IDelegateItemProvider.class.getName() + ")");
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null while the bundle is stopping.
		plugin = null;
		super.stop(context);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface
	 * .resource.ImageRegistry)
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		URL url = null;
		try {
			// The image path is resolved against the bundle root entry.
			URL installURL = getBundle().getEntry("/");
			url = new URL(installURL, DYNAMIC_CATEGORY);
			ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
			// Stored under its own path, so callers look it up with DYNAMIC_CATEGORY as the key. A
			// malformed URL is logged and the image is left unregistered.
			getImageRegistry().put(DYNAMIC_CATEGORY, descriptor);
		} catch (MalformedURLException e) {
			getLog().log(
					new Status(IStatus.ERROR, PLUGIN_ID,
							"Could not initialize dynamic category image! ", e));
		}
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public static Map<String, List<ContributionExtension>> getContributionExtensionCache() {
		// Built on first use by scanning every configuration element of the extension point.
		// Elements are grouped by contributed class name in scan order.
		if (contributionExtensionCache == null) {
			Map<String, List<ContributionExtension>> cache = new HashMap<String, List<ContributionExtension>>();
			IExtensionPoint pt = Platform.getExtensionRegistry()
					.getExtensionPoint(
							ContributionExtension.EXTENSION_POINT_ID);
			IExtension[] extensions = pt.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] configurationElements = extensions[i]
						.getConfigurationElements();
				for (int iCE = 0; iCE < configurationElements.length; iCE++) {
					ContributionExtension contributionExtension = new ContributionExtension(
							configurationElements[iCE]);
					String className = contributionExtension
							.getContributedClassName();
					List<ContributionExtension> extensionList = cache
							.get(className);
					if (extensionList == null) {
						extensionList = new ArrayList<ContributionExtension>();
						cache.put(className,
								extensionList);
					}
					extensionList.add(contributionExtension);
				}
			}
			// published once filled
			contributionExtensionCache = cache;
		}
		return contributionExtensionCache;
	}

	/**
	 * Call this method to clear the cache.
	 */
	public static void resetContributionExtensionCache() {
		// The next getContributionExtensionCache call rescans the registry.
		contributionExtensionCache = null;
	}

	public static Map<String, List<DelegateItemProviderExtension>> getDelegateItemProviderExtensionCache() {
		// Same lazy build as the contribution cache, grouped here by delegating item provider
		// class name.
		if (delegateItemProviderExtensionCache == null) {
			Map<String, List<DelegateItemProviderExtension>> cache = new HashMap<String, List<DelegateItemProviderExtension>>();
			IExtensionPoint pt = Platform.getExtensionRegistry()
					.getExtensionPoint(
							DelegateItemProviderExtension.EXTENSION_POINT_ID);
			IExtension[] extensions = pt.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] configurationElements = extensions[i]
						.getConfigurationElements();
				for (int iCE = 0; iCE < configurationElements.length; iCE++) {
					DelegateItemProviderExtension delegateItemProviderExtension = new DelegateItemProviderExtension(
							configurationElements[iCE]);
					String className = delegateItemProviderExtension
							.getDelegatingItemProviderClassName();
					List<DelegateItemProviderExtension> extensionList = cache
							.get(className);
					if (extensionList == null) {
						extensionList = new ArrayList<DelegateItemProviderExtension>();
						cache.put(className,
								extensionList);
					}
					extensionList.add(delegateItemProviderExtension);
				}
			}
			// published once filled
			delegateItemProviderExtensionCache = cache;
		}
		return delegateItemProviderExtensionCache;
	}

	/**
	 * Reset the delegate item provider extension cache. A lazy scanning, when
	 * needed, of the extensions will occur.
	 */
	public static void resetDelegateItemProviderExtensionCache() {
		delegateItemProviderExtensionCache = null;
	}

	/**
	 * Register the specified delegating item provider using its canonical
	 * name.
	 * 
	 * @param itemProvider
	 *            the item provider to register, must be a
	 *            {@link IDelegatingItemProvider}.
	 */
	public static void registerDelegatingItemProvider(
			IDelegatingItemProvider itemProvider) {
		// A null provider is ignored. The key is the canonical name of the runtime class, and
		// registering the same instance twice lists it twice.
		if (itemProvider != null) {
			final String className = itemProvider.getClass().getCanonicalName();
			List<IDelegatingItemProvider> itemProviders = delegatingNameToInstancesMap
					.get(className);
			if (itemProviders == null) {
				itemProviders = new ArrayList<IDelegatingItemProvider>();
				delegatingNameToInstancesMap.put(className, itemProviders);
			}
			itemProviders.add(itemProvider);
		}
	}

	/**
	 * Unregister an existing delegating item provider.
	 * 
	 * @param itemProvider
	 *            the item provider to unregister
	 * @return true if the item provider was registered, false otherwise
	 */
	public static boolean unregisterDelegatingItemProvider(
			IDelegatingItemProvider itemProvider) {
		if (itemProvider != null) {
			final String className = itemProvider.getClass().getCanonicalName();
			List<IDelegatingItemProvider> itemProviders = delegatingNameToInstancesMap
					.get(className);
			if (itemProviders != null) {
				// Removes one occurrence. An emptied list stays in the map.
				return itemProviders.remove(itemProvider);
			}
		}
		return false;
	}

	/**
	 * Get the delegating item providers for the specified canonical name.
	 * 
	 * @param className
	 *            the canonical class name.
	 * @return the list of delegating item providers instances, it could be an
	 *         empty collection (will never return a null collection).
	 */
	public static List<IDelegatingItemProvider> getDelegatingItemProvidersForName(
			String className) {
		List<IDelegatingItemProvider> itemProviders = delegatingNameToInstancesMap
				.get(className);
		// An immutable empty list when the name is unknown. Otherwise this is the registry's own
		// list, so changes made through it change the registry.
		if (itemProviders == null)
			return Collections.EMPTY_LIST;
		return itemProviders;
	}

	/**
	 * Get the set of delegating item provider listeners. Register listener if
	 * you want to be made aware when delegating item providers registry
	 * changes.
	 * 
	 * @return the set of registered listener.
	 */
	public static Set<IDelegatingItemProviderListener> getDelegatingListeners() {
		// The live set is returned, so callers add and remove listeners on it directly.
		return delegatingListeners;
	}
}

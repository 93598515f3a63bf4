package com.calveria.commons.example.tree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;

import com.calveria.commons.treeviewer.Activator;
import com.calveria.commons.treeviewer.DelegatingItemProvider;
import com.calveria.commons.treeviewer.IDelegateItemProvider;
import com.calveria.commons.treeviewer.contribution.ContributionExtension;

/**
 * The delegating item provider of the library tree view: the delegateItemProvider extensions name this
 * class, and a delegate whose class has a contributor (contributor extension) is replaced by an instance
 * of the contributor class.
 */
public class ExampleDelegatingItemProvider extends DelegatingItemProvider {

	/**
	 * One instance per contributor class, created on first need and shared by every element whose
	 * delegate it replaces. The synchronized method guards this map.
	 */
	private final Map<Class<?>, IDelegateItemProvider> contributors = new HashMap<Class<?>, IDelegateItemProvider>();

	public ExampleDelegatingItemProvider(TreeViewer viewer) {
		super(viewer);
	}

	@Override
	public synchronized IDelegateItemProvider getRootDelegateItemProvider(Object element) {
		IDelegateItemProvider delegate = super.getRootDelegateItemProvider(element);
		List<ContributionExtension> contributions = delegate == null ? null
				: Activator.getContributionExtensionCache().get(delegate.getClass().getName());
		// Only the first contribution of a delegate class counts. Without one, the delegate of the
		// superclass is returned as it is, even when null.
		if (contributions == null || contributions.get(0).getContributorClass() == null) {
			return delegate;
		}
		Class<?> contributorClass = contributions.get(0).getContributorClass();
		if (!contributors.containsKey(contributorClass)) {
			try {
				// The contributor class needs a public no-argument constructor and must implement
				// IDelegateItemProvider.
				contributors.put(contributorClass, (IDelegateItemProvider) contributorClass.getConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return contributors.get(contributorClass);
	}
}

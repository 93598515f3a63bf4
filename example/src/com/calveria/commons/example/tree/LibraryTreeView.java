package com.calveria.commons.example.tree;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import com.calveria.commons.treeviewer.IDelegateItemProvider;
import com.calveria.commons.treeviewer.IWrapper;
import com.calveria.commons.treeviewer.TreeViewerUtil;
import com.calveria.commons.treeviewer.decorator.StructuralTree;
import com.calveria.commons.treeviewer.dynamic.LargeListDynamicDispatcher;

/**
 * The model files (*.library) of the workspace in a tree whose content and labels come from an
 * ExampleDelegatingItemProvider, decorated by the workbench's decorators; lists longer than
 * BUCKET_SIZE are split into [i...j] categories. The tree follows the model files added or removed,
 * and the items of a model file as it is saved.
 */
public class LibraryTreeView extends ViewPart {

	public static final String ID = "com.calveria.commons.example.libraryTree"; //$NON-NLS-1$

	/**
	 * With 10 per bucket, a list of 25 children shows as three categories: two of 10 and one of 5.
	 */
	public static final int BUCKET_SIZE = 10;

	private TreeViewer viewer;

	private ExampleDelegatingItemProvider delegating;

	/** Refreshes the whole tree once for model files added or removed, and the wrappers of each saved one. */
	private final IResourceChangeListener modelFilesListener = event -> {
		// An array, so the visitor lambda can set the flag on a local that must stay effectively
		// final.
		final boolean[] filesAddedOrRemoved = new boolean[1];
		try {
			event.getDelta().accept(delta -> {
				// Folders, the root and other files are descended into, so .library files at any
				// depth are seen.
				if (!"library".equals(delta.getResource().getFileExtension())) { //$NON-NLS-1$
					return true;
				}
				// An added or removed file changes WorkspaceDelegate's list of files, so the whole
				// tree is refreshed, once after the visit.
				if (delta.getKind() != IResourceDelta.CHANGED) {
					filesAddedOrRemoved[0] = true;
				} else if ((delta.getFlags() & IResourceDelta.CONTENT) != 0) {
					for (IWrapper wrapper : StructuralTree.getInstance().getWrappers(delta.getResource())) {
						// Wrappers that belong to other delegating item providers are left alone.
						if (((IDelegateItemProvider) wrapper).getDelegatingItemProvider() == delegating) {
							TreeViewerUtil.refresh(wrapper);
						}
					}
				}
				// Nothing below a model file needs visiting.
				return false;
			});
		} catch (CoreException ex) {
			Platform.getLog(getClass()).log(ex.getStatus());
		}
		if (filesAddedOrRemoved[0]) {
			// Resource events may come outside the UI thread, and the view may be disposed by the
			// time this runs.
			Display.getDefault().asyncExec(() -> {
				if (!viewer.getControl().isDisposed()) {
					viewer.refresh();
				}
			});
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		delegating = new ExampleDelegatingItemProvider(viewer);
		delegating.setSite(getSite());
		delegating.setDispatcher(new LargeListDynamicDispatcher(BUCKET_SIZE));
		viewer.setContentProvider(delegating);
		viewer.setLabelProvider(new DecoratingLabelProvider(delegating, PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		getSite().setSelectionProvider(viewer);
		// Added last, because the listener uses viewer and delegating.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(modelFilesListener, IResourceChangeEvent.POST_CHANGE);
	}

	@Override
	public void dispose() {
		// Removed before the viewer goes, so no later change reaches this view.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(modelFilesListener);
		super.dispose();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public ExampleDelegatingItemProvider getDelegatingItemProvider() {
		return delegating;
	}
}

package com.calveria.commons.example.tree;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import com.calveria.commons.treeviewer.dynamic.LargeListDynamicDispatcher;

/**
 * The model files (*.library) of the workspace in a tree whose content and labels come from an
 * ExampleDelegatingItemProvider, decorated by the workbench's decorators; lists longer than
 * BUCKET_SIZE are split into [i...j] categories.
 */
public class LibraryTreeView extends ViewPart {

	public static final String ID = "com.calveria.commons.example.libraryTree"; //$NON-NLS-1$

	public static final int BUCKET_SIZE = 10;

	private TreeViewer viewer;

	private ExampleDelegatingItemProvider delegating;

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

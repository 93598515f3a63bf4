/*
 * Stand-in for Artop ECL's GenericContentsTreeSection, which is not served on Maven Central: the tree
 * of a model object and its contents, through the item providers of the adapter factory of the
 * editor's editing domain. The tree follows the changes of the model its item providers report.
 */
package org.artop.ecl.emf.editors.forms.sections;

import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class GenericContentsTreeSection extends AbstractViewerFormSection {

	public GenericContentsTreeSection(AbstractFormPage formPage, Object sectionInput) {
		super(formPage, sectionInput, 0);
		title = "Contents"; //$NON-NLS-1$
	}

	@Override
	protected StructuredViewer createViewer(Composite sectionClient) {
		TreeViewer treeViewer = new TreeViewer(formPage.getManagedForm().getToolkit().createTree(sectionClient, SWT.SINGLE));
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		layoutData.heightHint = 300;
		treeViewer.getControl().setLayoutData(layoutData);
		AdapterFactory adapterFactory = ((AdapterFactoryEditingDomain) formPage.getTransactionalFormEditor().getEditingDomain()).getAdapterFactory();
		treeViewer.setContentProvider(new ContentsProvider(adapterFactory));
		treeViewer.setLabelProvider(formPage.getLabelProvider());
		// the input object is shown as the root of the tree, not taken as the viewer's input
		treeViewer.setInput(sectionInput instanceof Resource ? sectionInput : new Object[] { sectionInput });
		treeViewer.expandToLevel(2);
		return treeViewer;
	}

	/**
	 * The input object (or the contents of an input resource) and their children as their item
	 * providers give them; refreshes the viewer when an item provider reports a change.
	 */
	private static class ContentsProvider implements ITreeContentProvider, INotifyChangedListener {

		private final AdapterFactory adapterFactory;

		private final AdapterFactoryItemDelegator itemDelegator;

		private Viewer viewer;

		ContentsProvider(AdapterFactory adapterFactory) {
			this.adapterFactory = adapterFactory;
			itemDelegator = new AdapterFactoryItemDelegator(adapterFactory);
			if (adapterFactory instanceof IChangeNotifier) {
				((IChangeNotifier) adapterFactory).addListener(this);
			}
		}

		public Object[] getElements(Object input) {
			if (input instanceof Resource) {
				return ((Resource) input).getContents().toArray();
			}
			return input instanceof Object[] ? (Object[]) input : new Object[0];
		}

		public Object[] getChildren(Object element) {
			return itemDelegator.getChildren(element).toArray();
		}

		public Object getParent(Object element) {
			return itemDelegator.getParent(element);
		}

		public boolean hasChildren(Object element) {
			return !itemDelegator.getChildren(element).isEmpty();
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			this.viewer = viewer;
		}

		public void notifyChanged(Notification notification) {
			if (viewer == null || viewer.getControl().isDisposed()) {
				return;
			}
			Display display = viewer.getControl().getDisplay();
			if (Display.getCurrent() == display) {
				viewer.refresh();
			} else {
				display.asyncExec(() -> {
					if (!viewer.getControl().isDisposed()) {
						viewer.refresh();
					}
				});
			}
		}

		@Override
		public void dispose() {
			if (adapterFactory instanceof IChangeNotifier) {
				((IChangeNotifier) adapterFactory).removeListener(this);
			}
		}
	}
}

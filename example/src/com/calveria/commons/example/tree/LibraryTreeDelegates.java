package com.calveria.commons.example.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

import com.calveria.commons.example.ExampleModels;
import com.calveria.commons.example.model.Item;
import com.calveria.commons.example.model.Library;
import com.calveria.commons.example.model.Member;
import com.calveria.commons.treeviewer.DelegateItemProvider;
import com.calveria.commons.treeviewer.Tree;

/**
 * The delegates of the library tree view. The @Tree ones are found by the automatic service registration:
 * root delegates for the workspace and the model classes, and the Items and Members categories as child
 * delegates of the library. The model files' delegate comes from the delegateItemProvider extension, and
 * DatedItemDelegate from the contributor extension, in place of ItemDelegate.
 */
public final class LibraryTreeDelegates {

	private LibraryTreeDelegates() {
	}

	/** The base of the delegates, with the public no-argument constructor they are created and cloned with. */
	public abstract static class ModelDelegate extends DelegateItemProvider {

		private final String image;

		protected ModelDelegate(String image) {
			super(null);
			// An ISharedImages key of the workbench.
			this.image = image;
		}

		/**
		 * The object must be an EObject whose class has a feature of that name.
		 */
		protected static Object get(Object object, String featureName) {
			EObject eObject = (EObject) object;
			return eObject.eGet(eObject.eClass().getEStructuralFeature(featureName));
		}

		@Override
		public Image getImage(Object element) {
			// Shared images belong to the workbench, so they must not be disposed here.
			return PlatformUI.getWorkbench().getSharedImages().getImage(image);
		}
	}

	/** The root of the tree: the model files (*.library) of the workspace, by name. */
	@Tree(extendedClasses = IWorkspaceRoot.class)
	public static class WorkspaceDelegate extends ModelDelegate {
		public static final String ID = "workspace"; //$NON-NLS-1$

		public WorkspaceDelegate() {
			super(ISharedImages.IMG_OBJ_FOLDER);
		}

		@Override
		public Object[] doGetChildren(TreePath parentPath) {
			// Visits every resource of the workspace, descending into each one (the visitor
			// returns true). Only files whose extension is exactly "library" are kept.
			final List<IFile> files = new ArrayList<IFile>();
			try {
				((IWorkspaceRoot) getWrapped()).accept(resource -> {
					if (resource instanceof IFile && "library".equals(resource.getFileExtension())) { //$NON-NLS-1$
						files.add((IFile) resource);
					}
					return true;
				});
			} catch (CoreException e) {
				// A failed visit is logged, and the files found until then are shown.
				Platform.getLog(getClass()).log(e.getStatus());
			}
			return files.toArray();
		}

		@Override
		public boolean isSortedAlphabetically() {
			return true;
		}

		@Override
		public String getText(Object element) {
			return "Workspace"; //$NON-NLS-1$
		}
	}

	/** A model file, whose child is the model's root; registered through the delegateItemProvider extension. */
	public static class FileDelegate extends ModelDelegate {

		public FileDelegate() {
			super(ISharedImages.IMG_OBJ_FILE);
		}

		@Override
		public Object[] doGetChildren(TreePath parentPath) {
			synchronized (ExampleModels.class) { // models are also loaded by the marker resolver
				// the indexing job of a saved file may come after the file was deleted
				IFile file = (IFile) getWrapped();
				EObject root = file.exists() ? ExampleModels.getModelRoot(file) : null;
				// A file that no longer exists, or one without a model root, has no children.
				return root == null ? new Object[0] : new Object[] { root };
			}
		}

		@Override
		public String getText(Object element) {
			return ((IFile) element).getName();
		}
	}

	@Tree(extendedClasses = Library.class)
	public static class LibraryDelegate extends ModelDelegate {
		/**
		 * Named by the parents of ItemsCategory and MembersCategory; they hang under the library
		 * through this id.
		 */
		public static final String ID = "library"; //$NON-NLS-1$

		public LibraryDelegate() {
			super(ISharedImages.IMG_OBJ_FOLDER);
		}

		@Override
		public String getText(Object element) {
			// A library without a name shows as "null".
			return String.valueOf(get(element, "name")); //$NON-NLS-1$
		}
	}

	/** The category of the library's items, sorted. */
	@Tree(parents = LibraryDelegate.ID)
	public static class ItemsCategory extends ModelDelegate {
		public static final String ID = "items"; //$NON-NLS-1$

		public ItemsCategory() {
			super(ISharedImages.IMG_OBJ_FOLDER);
		}

		@Override
		public Object[] doGetChildren(TreePath parentPath) {
			// The wrapped object is the library; its items are copied into a new array.
			return ((List<?>) get(getWrapped(), "items")).toArray(); //$NON-NLS-1$
		}

		@Override
		public boolean isSortedAlphabetically() {
			return true;
		}

		@Override
		public String getText(Object element) {
			return "Items"; //$NON-NLS-1$
		}
	}

	/** The category of the library's members, after the items. */
	@Tree(parents = LibraryDelegate.ID, priority = 1)
	public static class MembersCategory extends ModelDelegate {
		public static final String ID = "members"; //$NON-NLS-1$

		public MembersCategory() {
			super(ISharedImages.IMG_OBJ_FOLDER);
		}

		@Override
		public Object[] doGetChildren(TreePath parentPath) {
			return ((List<?>) get(getWrapped(), "members")).toArray(); //$NON-NLS-1$
		}

		@Override
		public String getText(Object element) {
			return "Members"; //$NON-NLS-1$
		}
	}

	@Tree(extendedClasses = Item.class)
	public static class ItemDelegate extends ModelDelegate {
		public static final String ID = "item"; //$NON-NLS-1$

		public ItemDelegate() {
			super(ISharedImages.IMG_OBJ_ELEMENT);
		}

		@Override
		public String getText(Object element) {
			Object title = get(element, "title"); //$NON-NLS-1$
			// An item without a title shows as "(untitled)".
			return title == null ? "(untitled)" : title.toString(); //$NON-NLS-1$
		}
	}

	/** Contributed in place of ItemDelegate (contributor extension): adds the year to the title. */
	public static class DatedItemDelegate extends ItemDelegate {

		@Override
		public String getText(Object element) {
			Object year = get(element, "year"); //$NON-NLS-1$
			// A year of 0 is shown as no year: "Dune" with 1965 gives "Dune (1965)", and with 0
			// just "Dune".
			return super.getText(element) + (Integer.valueOf(0).equals(year) ? "" : " (" + year + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	@Tree(extendedClasses = Member.class)
	public static class MemberDelegate extends ModelDelegate {
		public static final String ID = "member"; //$NON-NLS-1$

		public MemberDelegate() {
			super(ISharedImages.IMG_OBJ_ELEMENT);
		}

		@Override
		public String getText(Object element) {
			return String.valueOf(get(element, "name")); //$NON-NLS-1$
		}
	}
}

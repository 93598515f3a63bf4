/*
 * Stand-in for Artop ECL's BasicOpenInEditorAction, which is not served on Maven Central: opens the
 * file of the selected model object in its default editor and selects the object there.
 */
package org.artop.ecl.emf.ui.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.statushandlers.StatusManager;

public class BasicOpenInEditorAction extends Action {

	private EObject object;

	private IFile file;

	public BasicOpenInEditorAction() {
		super("Open in Editor"); //$NON-NLS-1$
	}

	/**
	 * Takes the single model object of a workspace file of the selection; returns whether there is one.
	 */
	public boolean updateSelection(IStructuredSelection selection) {
		object = null;
		file = null;
		if (selection.size() == 1 && selection.getFirstElement() instanceof EObject) {
			EObject selected = (EObject) selection.getFirstElement();
			file = selected.eResource() != null ? WorkspaceSynchronizer.getFile(selected.eResource()) : null;
			object = file != null && file.exists() ? selected : null;
		}
		setEnabled(object != null);
		return isEnabled();
	}

	@Override
	public void run() {
		if (object == null) {
			return;
		}
		try {
			IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
			ISetSelectionTarget target = Adapters.adapt(editor, ISetSelectionTarget.class);
			if (target != null) {
				target.selectReveal(new StructuredSelection(object));
			}
		} catch (PartInitException ex) {
			StatusManager.getManager().handle(ex.getStatus(), StatusManager.SHOW | StatusManager.LOG);
		}
	}
}

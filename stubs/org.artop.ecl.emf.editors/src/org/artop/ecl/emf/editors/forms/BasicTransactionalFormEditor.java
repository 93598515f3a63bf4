/*
 * Stand-in for Artop ECL's BasicTransactionalFormEditor, which is not served on Maven Central: a form
 * editor on a model file, whose model root is loaded by the subclass into its transactional editing
 * domain. The editor is dirty while the root's resource has changes that its file does not hold (the
 * resources of the domain share its history) and saves that resource into its file. Each change on the
 * command stack refreshes the pages and their form messages; undo and redo are the workbench's, in the
 * undo context of the command stack.
 */
package org.artop.ecl.emf.editors.forms;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.CommandStackListener;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.ui.provider.TransactionalAdapterFactoryLabelProvider;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.statushandlers.StatusManager;

public abstract class BasicTransactionalFormEditor extends FormEditor implements ISetSelectionTarget {

	private Object modelRoot;

	private ILabelProvider labelProvider;

	/** The last operation of the history when the model root's resource was saved or loaded. */
	private IUndoableOperation savedOperation;

	private final CommandStackListener commandStackListener = event -> {
		Display display = getSite().getShell().getDisplay();
		if (Display.getCurrent() == display) {
			modelChanged();
		} else {
			display.asyncExec(() -> {
				if (labelProvider != null) {
					modelChanged();
				}
			});
		}
	};

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		IFile file = ResourceUtil.getFile(input);
		modelRoot = file != null ? loadModelRoot(file) : null;
		if (modelRoot == null || getEditingDomain() == null) {
			throw new PartInitException("No model in the transactional editing domain of " + input.getName()); //$NON-NLS-1$
		}
		setPartName(input.getName());
		labelProvider = new TransactionalAdapterFactoryLabelProvider(getEditingDomain(), getEditingDomain().getAdapterFactory());
		IWorkspaceCommandStack commandStack = (IWorkspaceCommandStack) getEditingDomain().getCommandStack();
		commandStack.addCommandStackListener(commandStackListener);
		((EObject) modelRoot).eResource().setTrackingModification(true);
		savedOperation = getLastOperation();
		site.getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), new UndoActionHandler(site, commandStack.getDefaultUndoContext()));
		site.getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), new RedoActionHandler(site, commandStack.getDefaultUndoContext()));
		site.getActionBars().updateActionBars();
	}

	/**
	 * Returns the model root of the file, loaded into its transactional editing domain, or <code>null</code>.
	 */
	protected abstract Object loadModelRoot(IFile file);

	public Object getModelRoot() {
		return modelRoot;
	}

	public TransactionalEditingDomain getEditingDomain() {
		return TransactionUtil.getEditingDomain(modelRoot);
	}

	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	/**
	 * Returns the form messages of the given object by feature; none unless a subclass gives them.
	 */
	public Map<EStructuralFeature, Set<IFormMessage>> getFormMessages(Object object) {
		return Collections.emptyMap();
	}

	/**
	 * Tells the changed dirty state and refreshes the pages and their messages.
	 */
	protected void modelChanged() {
		firePropertyChange(PROP_DIRTY);
		for (Object page : pages) {
			if (page instanceof AbstractFormPage) {
				((AbstractFormPage) page).refreshPage();
				((AbstractFormPage) page).refreshMessages();
			}
		}
	}

	/**
	 * Tells whether the model root's resource has changed since it was saved, and not back to its saved state by undo.
	 */
	@Override
	public boolean isDirty() {
		return getEditingDomain() != null && ((EObject) modelRoot).eResource().isModified() && getLastOperation() != savedOperation;
	}

	private IUndoableOperation getLastOperation() {
		IWorkspaceCommandStack commandStack = (IWorkspaceCommandStack) getEditingDomain().getCommandStack();
		return commandStack.getOperationHistory().getUndoOperation(commandStack.getDefaultUndoContext());
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			((EObject) modelRoot).eResource().save(Collections.emptyMap());
			savedOperation = getLastOperation();
			firePropertyChange(PROP_DIRTY);
		} catch (IOException ex) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "org.artop.ecl.emf.editors", ex.getMessage(), ex), //$NON-NLS-1$
					StatusManager.SHOW | StatusManager.LOG);
		}
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Selects the given objects in the first page that has a selection viewer.
	 */
	public void selectReveal(ISelection selection) {
		for (Object page : pages.toArray()) {
			if (page instanceof AbstractFormPage) {
				setActivePage(((AbstractFormPage) page).getId());
				Viewer viewer = ((AbstractFormPage) page).getSelectionViewer();
				if (viewer != null) {
					viewer.setSelection(selection, true);
					return;
				}
			}
		}
	}

	@Override
	public void dispose() {
		if (getEditingDomain() != null) {
			getEditingDomain().getCommandStack().removeCommandStackListener(commandStackListener);
		}
		if (labelProvider != null) {
			labelProvider.dispose();
			labelProvider = null;
		}
		super.dispose();
	}
}

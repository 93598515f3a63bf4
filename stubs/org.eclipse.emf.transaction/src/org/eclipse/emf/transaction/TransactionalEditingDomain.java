/*
 * Stand-in for EMF Transaction's TransactionalEditingDomain, which Maven Central does not serve.
 * Written from its callers in this project: an AdapterFactoryEditingDomain (callers cast it so) whose
 * command stack is an IWorkspaceCommandStack on the workbench's operation history, and which its
 * resource set hands out through an IEditingDomainProvider adapter.
 */
package org.eclipse.emf.transaction;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;

/**
 * In this stub this is a class built with new, without transactions; in EMF Transaction it is an
 * interface whose instances come from TransactionalEditingDomain.Factory.
 */
public class TransactionalEditingDomain extends AdapterFactoryEditingDomain {

	public TransactionalEditingDomain(AdapterFactory adapterFactory, ResourceSet resourceSet) {
		super(adapterFactory, new WorkspaceCommandStack(OperationHistoryFactory.getOperationHistory()), resourceSet);
		resourceSet.eAdapters().add(new EditingDomainProvider(this));
	}

	/**
	 * A command stack whose undo and redo run through the operation history, in the undo context of
	 * this domain: the writes of WorkspaceTransactionUtil are operations of that context.
	 */
	private static class WorkspaceCommandStack extends BasicCommandStack implements IWorkspaceCommandStack, IOperationHistoryListener {

		private final IOperationHistory history;

		private final IUndoContext undoContext = new ObjectUndoContext(this);

		WorkspaceCommandStack(IOperationHistory history) {
			this.history = history;
			history.addOperationHistoryListener(this);
		}

		public IOperationHistory getOperationHistory() {
			return history;
		}

		public IUndoContext getDefaultUndoContext() {
			return undoContext;
		}

		@Override
		public boolean canUndo() {
			return history.canUndo(undoContext);
		}

		@Override
		public boolean canRedo() {
			return history.canRedo(undoContext);
		}

		@Override
		public void undo() {
			try {
				history.undo(undoContext, null, null);
			} catch (ExecutionException ex) {
				handleError(ex);
			}
		}

		@Override
		public void redo() {
			try {
				history.redo(undoContext, null, null);
			} catch (ExecutionException ex) {
				handleError(ex);
			}
		}

		public void historyNotification(OperationHistoryEvent event) {
			switch (event.getEventType()) {
			// an operation done is added to the history after its DONE event
			case OperationHistoryEvent.OPERATION_ADDED:
			case OperationHistoryEvent.UNDONE:
			case OperationHistoryEvent.REDONE:
				if (event.getOperation().hasContext(undoContext)) {
					notifyListeners();
				}
				break;
			default:
				break;
			}
		}
	}
}

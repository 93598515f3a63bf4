/*
 * Stand-in for Artop ECL's WorkspaceTransactionUtil, which is not served on Maven Central.
 * Written from its callers: a write is one undoable operation of the operation history of the
 * domain's command stack, so that history listeners see it; the model changes it makes are
 * recorded and undone or redone as a whole.
 */
package org.artop.ecl.emf.util;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;

public class WorkspaceTransactionUtil {

	private static final ThreadLocal<Boolean> WRITING = ThreadLocal.withInitial(() -> Boolean.FALSE);

	/**
	 * Runs the runnable as one undoable operation labelled <code>label</code>. A write inside another
	 * one becomes part of it; without an editing domain the runnable runs as it is. An
	 * {@link OperationCanceledException} of the runnable rolls its changes back and reaches the caller.
	 */
	public static void executeInWriteTransaction(final TransactionalEditingDomain editingDomain, final Runnable runnable, String label)
			throws ExecutionException {
		if (editingDomain == null || WRITING.get()) {
			runnable.run();
			return;
		}
		final OperationCanceledException[] canceled = new OperationCanceledException[1];
		IWorkspaceCommandStack commandStack = (IWorkspaceCommandStack) editingDomain.getCommandStack();
		AbstractOperation operation = new AbstractOperation(label) {

			private ChangeDescription changes;

			@Override
			public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
				ChangeRecorder recorder = new ChangeRecorder(editingDomain.getResourceSet());
				WRITING.set(Boolean.TRUE);
				try {
					runnable.run();
				} catch (OperationCanceledException ex) {
					canceled[0] = ex;
				} finally {
					WRITING.set(Boolean.FALSE);
					changes = recorder.endRecording();
					recorder.dispose();
				}
				if (canceled[0] != null) {
					changes.apply();
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}

			@Override
			public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
				changes.applyAndReverse();
				return Status.OK_STATUS;
			}

			@Override
			public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
				changes.applyAndReverse();
				return Status.OK_STATUS;
			}
		};
		operation.addContext(commandStack.getDefaultUndoContext());
		commandStack.getOperationHistory().execute(operation, null, null);
		if (canceled[0] != null) {
			throw canceled[0];
		}
	}
}

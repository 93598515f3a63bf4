/*
 * Stand-in for EMF Workspace's IWorkspaceCommandStack, which Maven Central does not serve:
 * the command stack of a TransactionalEditingDomain, whose changes are operations of a history.
 */
package org.eclipse.emf.workspace;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.emf.common.command.CommandStack;

public interface IWorkspaceCommandStack extends CommandStack {

	IOperationHistory getOperationHistory();

	IUndoContext getDefaultUndoContext();
}

/*
 * Stand-in for Artop ECL's AbstractWizard, which is not served on Maven Central:
 * Finish and Cancel run doPerformFinish and doPerformCancel; a CoreException is logged and keeps
 * the wizard open.
 */
package org.artop.ecl.platform.ui.wizards;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.Wizard;

public abstract class AbstractWizard extends Wizard {

	protected abstract void doPerformFinish(IProgressMonitor monitor) throws CoreException;

	protected abstract void doPerformCancel(IProgressMonitor monitor) throws CoreException;

	@Override
	public boolean performFinish() {
		try {
			doPerformFinish(new NullProgressMonitor());
			return true;
		} catch (CoreException ex) {
			Platform.getLog(getClass()).log(ex.getStatus());
			return false;
		}
	}

	@Override
	public boolean performCancel() {
		try {
			doPerformCancel(new NullProgressMonitor());
			return true;
		} catch (CoreException ex) {
			Platform.getLog(getClass()).log(ex.getStatus());
			return false;
		}
	}
}

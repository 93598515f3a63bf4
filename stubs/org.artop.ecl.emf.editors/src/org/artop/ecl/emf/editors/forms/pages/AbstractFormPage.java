/*
 * Stand-in for Artop ECL's AbstractFormPage, which is not served on Maven Central: a page of a
 * BasicTransactionalFormEditor. Its subclasses create its content, refresh it when the model changes
 * and put the form messages of the object the page shows (the selection of its selection viewer,
 * else the editor's model root) on their fields, through the form's message manager.
 */
package org.artop.ecl.emf.editors.forms.pages;

import java.util.Map;
import java.util.Set;

import org.artop.ecl.emf.editors.forms.BasicTransactionalFormEditor;
import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

public abstract class AbstractFormPage extends FormPage {

	public AbstractFormPage(FormEditor editor, String label) {
		super(editor, label, label);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		managedForm.getForm().setText(getTitle());
		managedForm.getToolkit().decorateFormHeading(managedForm.getForm().getForm());
		doCreateFormContent(managedForm);
		Viewer selectionViewer = doGetSelectionViewer();
		if (selectionViewer != null) {
			selectionViewer.addSelectionChangedListener(event -> refreshMessages());
		}
		refreshPage();
		refreshMessages();
		managedForm.reflow(true);
	}

	protected abstract void doCreateFormContent(IManagedForm managedForm);

	/**
	 * Shows the current state of the model on the page.
	 */
	protected void doRefreshPage() {
	}

	/**
	 * Puts the given messages, the form messages of the object the page shows by feature, on the fields.
	 */
	protected void doRefreshMessages(IMessageManager messageManager, Map<EStructuralFeature, Set<IFormMessage>> formMessagesMap) {
	}

	/**
	 * Returns whether the page has nothing to show.
	 */
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Returns the viewer whose selection is the object the page shows, or <code>null</code>.
	 */
	protected Viewer doGetSelectionViewer() {
		return null;
	}

	public Viewer getSelectionViewer() {
		return getManagedForm() != null ? doGetSelectionViewer() : null;
	}

	public BasicTransactionalFormEditor getTransactionalFormEditor() {
		return (BasicTransactionalFormEditor) getEditor();
	}

	public ILabelProvider getLabelProvider() {
		return getTransactionalFormEditor().getLabelProvider();
	}

	/**
	 * Refreshes the page once its content exists.
	 */
	public void refreshPage() {
		if (getManagedForm() != null) {
			doRefreshPage();
		}
	}

	/**
	 * Replaces the messages of the form by the current form messages of the object the page shows.
	 */
	public void refreshMessages() {
		IManagedForm managedForm = getManagedForm();
		if (managedForm == null || managedForm.getForm().isDisposed()) {
			return;
		}
		Object object = getTransactionalFormEditor().getModelRoot();
		Viewer selectionViewer = doGetSelectionViewer();
		if (selectionViewer != null && selectionViewer.getSelection() instanceof IStructuredSelection
				&& !selectionViewer.getSelection().isEmpty()) {
			object = ((IStructuredSelection) selectionViewer.getSelection()).getFirstElement();
		}
		IMessageManager messageManager = managedForm.getMessageManager();
		messageManager.setAutoUpdate(false);
		messageManager.removeAllMessages();
		doRefreshMessages(messageManager, getTransactionalFormEditor().getFormMessages(object));
		messageManager.setAutoUpdate(true);
	}
}

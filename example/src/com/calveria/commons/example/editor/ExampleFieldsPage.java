/*
 * Shows one ExampleFieldsSection on the editor's model root and passes the page's refreshes of
 * content and of messages on to it. The section exists only after doCreateFormContent, so both
 * refresh methods rely on the form content having been created first.
 */
package com.calveria.commons.example.editor;

import java.util.Map;
import java.util.Set;

import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * The page of the example editor holding the example's own section of fields on the model root.
 */
public class ExampleFieldsPage extends AbstractFormPage {

	private ExampleFieldsSection section;

	public ExampleFieldsPage(FormEditor editor) {
		super(editor, "Fields"); //$NON-NLS-1$
	}

	@Override
	protected void doCreateFormContent(IManagedForm managedForm) {
		managedForm.getForm().getBody().setLayout(new TableWrapLayout());
		// The section's input is the editor's model root as it is when the form content is
		// created.
		section = new ExampleFieldsSection(this, getTransactionalFormEditor().getModelRoot());
		section.createContent(managedForm, managedForm.getForm().getBody());
	}

	@Override
	protected void doRefreshPage() {
		section.refreshSection();
	}

	@Override
	protected void doRefreshMessages(IMessageManager messageManager, Map<EStructuralFeature, Set<IFormMessage>> formMessagesMap) {
		section.refreshMessages(messageManager, formMessagesMap);
	}
}

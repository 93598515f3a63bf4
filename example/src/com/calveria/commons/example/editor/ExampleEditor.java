package com.calveria.commons.example.editor;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.artop.ecl.emf.editors.forms.BasicTransactionalFormEditor;
import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.artop.ecl.emf.validation.markers.ValidationMarkerManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.ui.PartInitException;

import com.calveria.commons.emf.ui.forms.generic.pages.md.GenericMasterDetailsPage;
import com.calveria.commons.example.ExampleModels;
import com.calveria.ecl.pluglet.scripting.validation.CachingDiagnostician;

/**
 * The form editor of the example's model files: the model's tree with the properties of the selected object, and a
 * page of the example's own fields. The model is validated after each change; its problems are markers of the file and
 * messages on the fields of the features they concern.
 */
public class ExampleEditor extends BasicTransactionalFormEditor {

	public static final String ID = "com.calveria.commons.example.editor"; //$NON-NLS-1$

	private Diagnostic diagnostic;

	@Override
	protected Object loadModelRoot(IFile file) {
		return ExampleModels.getModelRoot(file);
	}

	@Override
	protected void addPages() {
		try {
			addPage(new GenericMasterDetailsPage(this, "Model")); //$NON-NLS-1$
			addPage(new ExampleFieldsPage(this));
		} catch (PartInitException ex) {
			// addPages cannot throw checked exceptions, so a failing page surfaces unchecked.
			throw new WrappedException(ex);
		}
	}

	@Override
	protected void modelChanged() {
		// The diagnostic is replaced before the superclass handles the change, so any
		// getFormMessages call it leads to sees the current model's problems.
		diagnostic = validate();
		super.modelChanged();
	}

	/**
	 * Returns the problems of the model that concern a feature of the given object.
	 */
	@Override
	public Map<EStructuralFeature, Set<IFormMessage>> getFormMessages(Object object) {
		// Messages can be asked for before any change has happened, so the model is validated
		// lazily here.
		if (diagnostic == null) {
			diagnostic = validate();
		}
		Map<EStructuralFeature, Set<IFormMessage>> messages = new HashMap<EStructuralFeature, Set<IFormMessage>>();
		for (Diagnostic problem : diagnostic.getChildren()) {
			List<?> data = problem.getData();
			// Only direct children count. The first data entry must be this very object, by
			// identity, and the second a feature; problems without a feature give no field
			// message.
			if (data.size() > 1 && data.get(0) == object && data.get(1) instanceof EStructuralFeature) {
				// A LinkedHashSet keeps each feature's messages in diagnostic order.
				messages.computeIfAbsent((EStructuralFeature) data.get(1), feature -> new LinkedHashSet<IFormMessage>()).add(new FormMessage(problem));
			}
		}
		return messages;
	}

	private Diagnostic validate() {
		Diagnostic result = new CachingDiagnostician().validate((EObject) getModelRoot());
		try {
			// Every validation rewrites the file's markers; a failure there surfaces unchecked.
			ValidationMarkerManager.getInstance().handleDiagnostic(result);
		} catch (CoreException ex) {
			throw new WrappedException(ex);
		}
		return result;
	}

	/**
	 * A problem of the model as a message of a form field.
	 */
	private static class FormMessage implements IFormMessage {

		private final Diagnostic problem;

		FormMessage(Diagnostic problem) {
			this.problem = problem;
		}

		public Object getMessageKey() {
			return problem.getMessage();
		}

		public String getMessageText() {
			return problem.getMessage();
		}

		public Object getData() {
			return problem;
		}

		public int getMessageType() {
			// ERROR and WARNING map directly; every other severity, such as INFO, OK or CANCEL,
			// shows as information.
			return problem.getSeverity() == Diagnostic.ERROR ? IMessageProvider.ERROR
					: problem.getSeverity() == Diagnostic.WARNING ? IMessageProvider.WARNING : IMessageProvider.INFORMATION;
		}
	}
}

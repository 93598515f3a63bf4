/*
 * Stand-in for EMF Edit UI's FeatureEditorDialog, which Maven Central does not serve: a dialog that
 * chooses the values of a many-valued feature, moving them between the choice of values (or, for a
 * data type, a typed literal) and the feature's values, in the order the user gives them.
 */
package org.eclipse.emf.edit.ui.celleditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FeatureEditorDialog extends Dialog {

	private final ILabelProvider labelProvider;

	private final EClassifier eClassifier;

	private final String displayName;

	private final List<Object> values;

	private final List<Object> choices;

	private List<Object> result;

	private ListViewer choiceViewer;

	private ListViewer valueViewer;

	private Text literal;

	/**
	 * In this stub the object and multiLine arguments are ignored. In EMF, multiLine makes the
	 * text field for a typed literal span several lines; here that field is always a single line.
	 */
	public FeatureEditorDialog(Shell parent, ILabelProvider labelProvider, Object object, EClassifier eClassifier, List<?> currentValues,
			String displayName, List<?> choiceOfValues, boolean multiLine, boolean sortChoices) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.labelProvider = labelProvider;
		this.eClassifier = eClassifier;
		this.displayName = displayName;
		values = new ArrayList<Object>(currentValues);
		choices = new ArrayList<Object>(choiceOfValues != null ? choiceOfValues : Collections.emptyList());
		choices.removeAll(values);
		choices.remove(null);
		if (sortChoices) {
			choices.sort((first, second) -> labelProvider.getText(first).compareTo(labelProvider.getText(second)));
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(displayName);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(3, false));
		if (eClassifier instanceof EDataType && choices.isEmpty()) {
			literal = new Text(area, SWT.BORDER);
			literal.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		} else {
			choiceViewer = createViewer(area, choices);
		}
		Composite buttons = new Composite(area, SWT.NONE);
		buttons.setLayout(new GridLayout());
		createButton(buttons, "Add", () -> add()); //$NON-NLS-1$
		createButton(buttons, "Remove", () -> remove()); //$NON-NLS-1$
		createButton(buttons, "Up", () -> move(-1)); //$NON-NLS-1$
		createButton(buttons, "Down", () -> move(1)); //$NON-NLS-1$
		valueViewer = createViewer(area, values);
		return area;
	}

	private ListViewer createViewer(Composite parent, List<Object> input) {
		ListViewer viewer = new ListViewer(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 200;
		data.heightHint = 200;
		viewer.getControl().setLayoutData(data);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(labelProvider);
		viewer.setInput(input);
		return viewer;
	}

	private void createButton(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> action.run()));
	}

	private void add() {
		if (literal != null) {
			values.add(EcoreUtil.createFromString((EDataType) eClassifier, literal.getText()));
		} else {
			for (Object choice : choiceViewer.getStructuredSelection().toList()) {
				choices.remove(choice);
				values.add(choice);
			}
		}
		refresh();
	}

	private void remove() {
		for (Object value : valueViewer.getStructuredSelection().toList()) {
			values.remove(value);
			if (choiceViewer != null) {
				choices.add(value);
			}
		}
		refresh();
	}

	private void move(int offset) {
		List<?> selection = valueViewer.getStructuredSelection().toList();
		if (selection.size() == 1) {
			int index = values.indexOf(selection.get(0));
			if (index + offset >= 0 && index + offset < values.size()) {
				Collections.swap(values, index, index + offset);
				refresh();
			}
		}
	}

	private void refresh() {
		valueViewer.refresh();
		if (choiceViewer != null) {
			choiceViewer.refresh();
		}
	}

	@Override
	protected void okPressed() {
		result = new ArrayList<Object>(values);
		super.okPressed();
	}

	/**
	 * Returns the values chosen, <code>null</code> unless the dialog was closed with OK.
	 */
	public List<Object> getResult() {
		return result;
	}
}

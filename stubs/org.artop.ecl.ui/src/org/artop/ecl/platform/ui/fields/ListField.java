/*
 * Stand-in for Artop ECL's ListField, which is not served on Maven Central: a label, a list of
 * elements shown through a label provider, and a column of buttons; each button calls the list
 * adapter with its index, selection changes and double clicks are told to the adapter.
 */
package org.artop.ecl.platform.ui.fields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.artop.ecl.platform.ui.fields.adapters.IListAdapter;
import org.artop.ecl.platform.ui.internal.util.LayoutUtil;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ListField extends BasicField {

	protected final IListAdapter listAdapter;

	private final String[] buttonLabels;

	private final boolean[] buttonsEnabled;

	private final ILabelProvider labelProvider;

	private final List<Object> elements = new ArrayList<Object>();

	protected ListViewer viewer;

	protected Button[] buttons;

	public ListField(IListAdapter listAdapter, String[] buttonLabels, ILabelProvider labelProvider) {
		this.listAdapter = listAdapter;
		this.buttonLabels = buttonLabels;
		this.labelProvider = labelProvider;
		buttonsEnabled = new boolean[buttonLabels.length];
		Arrays.fill(buttonsEnabled, true);
	}

	@Override
	protected void createControls(Composite parent, int span) {
		viewer = new ListViewer(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		LayoutUtil.setLayoutData(viewer.getControl(), span - 1, true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(labelProvider);
		viewer.setInput(elements);
		viewer.addSelectionChangedListener(e -> listAdapter.selectionChanged(this));
		viewer.addDoubleClickListener(e -> listAdapter.doubleClicked(this));
		Composite box = new Composite(parent, SWT.NONE);
		box.setLayout(new GridLayout());
		LayoutUtil.setLayoutData(box, 1, false);
		buttons = new Button[buttonLabels.length];
		for (int i = 0; i < buttons.length; i++) {
			final int index = i;
			buttons[i] = new Button(box, SWT.PUSH);
			buttons[i].setText(buttonLabels[i]);
			buttons[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			buttons[i].setEnabled(buttonsEnabled[i]);
			buttons[i].addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> listAdapter.customButtonPressed(this, index)));
		}
	}

	@Override
	protected Control[] getControls() {
		return new Control[] { getListControl() };
	}

	public Control getListControl() {
		return viewer != null ? viewer.getControl() : null;
	}

	/**
	 * Returns the list control, created with its buttons in the given parent where it does not exist yet.
	 */
	public Control getListControl(Composite parent) {
		if (viewer == null && parent != null) {
			createControls(parent, 2);
		}
		return getListControl();
	}

	public void setElements(List<?> newElements) {
		elements.clear();
		elements.addAll(newElements);
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh();
		}
	}

	@SuppressWarnings("unchecked")
	public List<Object> getSelectedElements() {
		return viewer != null ? new ArrayList<Object>(viewer.getStructuredSelection().toList()) : Collections.emptyList();
	}

	/**
	 * Selects the elements of the selection and tells the adapter.
	 */
	public void selectElements(ISelection selection) {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.setSelection(selection, true);
		}
	}

	/**
	 * Selects the elements of the selection once the events pending in the display are handled.
	 */
	public void postSetSelection(final ISelection selection) {
		Display display = viewer != null ? viewer.getControl().getDisplay() : Display.getCurrent();
		display.asyncExec(() -> selectElements(selection));
	}

	public void enableButton(int index, boolean enabled) {
		if (index >= 0 && index < buttonsEnabled.length) {
			buttonsEnabled[index] = enabled;
			if (buttons != null && !buttons[index].isDisposed()) {
				buttons[index].setEnabled(enabled);
			}
		}
	}

	public boolean canMoveUp() {
		int[] indices = viewer != null ? viewer.getList().getSelectionIndices() : new int[0];
		return indices.length > 0 && Arrays.stream(indices).min().getAsInt() > 0;
	}

	public boolean canMoveDown() {
		int[] indices = viewer != null ? viewer.getList().getSelectionIndices() : new int[0];
		return indices.length > 0 && Arrays.stream(indices).max().getAsInt() < elements.size() - 1;
	}
}

/*
 * Stand-in for Artop ECL's AbstractViewerFormSection, which is not served on Maven Central: a form
 * section holding a structured viewer, whose selection is the selection of the managed form (so that
 * the details part of a master/details block follows it).
 */
package org.artop.ecl.emf.editors.forms.sections;

import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;

public abstract class AbstractViewerFormSection extends AbstractFormSection {

	protected StructuredViewer viewer;

	public AbstractViewerFormSection(AbstractFormPage formPage, Object sectionInput, int style) {
		super(formPage, sectionInput, style);
	}

	@Override
	protected void createSectionClientContent(final IManagedForm managedForm, final SectionPart sectionPart, Composite sectionClient) {
		viewer = createViewer(sectionClient);
		viewer.addSelectionChangedListener(event -> managedForm.fireSelectionChanged(sectionPart, event.getSelection()));
	}

	protected abstract StructuredViewer createViewer(Composite sectionClient);

	public StructuredViewer getViewer() {
		return viewer;
	}

	/**
	 * Returns whether the viewer shows no element.
	 */
	public boolean isEmpty() {
		if (viewer == null || viewer.getInput() == null) {
			return true;
		}
		return ((IStructuredContentProvider) viewer.getContentProvider()).getElements(viewer.getInput()).length == 0;
	}

	@Override
	public void refreshSection() {
		if (viewer != null && isControlAccessible(viewer.getControl())) {
			viewer.refresh();
		}
	}
}

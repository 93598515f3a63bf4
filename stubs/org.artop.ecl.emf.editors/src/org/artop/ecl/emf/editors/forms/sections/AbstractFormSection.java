/*
 * Stand-in for Artop ECL's AbstractFormSection, which is not served on Maven Central: a titled section
 * of a form page showing its input. createContent makes the Section (title bar, description when
 * there is one), registers it with the managed form as a SectionPart and fills its client composite.
 */
package org.artop.ecl.emf.editors.forms.sections;

import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public abstract class AbstractFormSection {

	protected AbstractFormPage formPage;

	protected Object sectionInput;

	/**
	 * Style bits of the Section, added to its title bar (and description).
	 */
	protected int style;

	/**
	 * Title of the section; where it is <code>null</code> the section has no fixed title.
	 */
	protected String title;

	protected String description;

	protected Section section;

	public AbstractFormSection(AbstractFormPage formPage, Object sectionInput, int style) {
		Assert.isNotNull(formPage);
		this.formPage = formPage;
		this.sectionInput = sectionInput;
		this.style = style;
	}

	/**
	 * Creates the section in the parent, laid out as the parent's layout expects.
	 */
	public void createContent(IManagedForm managedForm, Composite parent) {
		int sectionStyle = style | ExpandableComposite.TITLE_BAR | (description != null ? Section.DESCRIPTION : 0);
		section = managedForm.getToolkit().createSection(parent, sectionStyle);
		if (title != null) {
			section.setText(title);
		}
		if (description != null) {
			section.setDescription(description);
		}
		if (parent.getLayout() instanceof TableWrapLayout) {
			section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		} else if (parent.getLayout() instanceof GridLayout) {
			section.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		SectionPart sectionPart = new SectionPart(section);
		managedForm.addPart(sectionPart);
		Composite sectionClient = createSectionClient(managedForm, sectionPart);
		section.setClient(sectionClient);
		createSectionClientContent(managedForm, sectionPart, sectionClient);
		managedForm.getToolkit().paintBordersFor(sectionClient);
	}

	protected Composite createSectionClient(IManagedForm managedForm, SectionPart sectionPart) {
		return doCreateSectionClient(managedForm, sectionPart);
	}

	/**
	 * Creates the client composite of the section, a table wrap layout of {@link #getNumberOfColumns()} columns.
	 */
	protected Composite doCreateSectionClient(IManagedForm managedForm, SectionPart sectionPart) {
		Composite sectionClient = managedForm.getToolkit().createComposite(section);
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = getNumberOfColumns();
		sectionClient.setLayout(layout);
		return sectionClient;
	}

	protected abstract void createSectionClientContent(IManagedForm managedForm, SectionPart sectionPart, Composite sectionClient);

	protected int getNumberOfColumns() {
		return 1;
	}

	/**
	 * Shows the current state of the section input.
	 */
	public abstract void refreshSection();

	/**
	 * Returns the name of the input's type: its EClass for a model object.
	 */
	protected String getSectionInputTypeName() {
		if (sectionInput instanceof EObject) {
			return ((EObject) sectionInput).eClass().getName();
		}
		return sectionInput != null ? sectionInput.getClass().getSimpleName() : ""; //$NON-NLS-1$
	}

	/**
	 * Returns the name of the input: its label.
	 */
	protected String getSectionInputName() {
		return sectionInput != null ? formPage.getLabelProvider().getText(sectionInput) : ""; //$NON-NLS-1$
	}

	protected boolean isControlAccessible(Control control) {
		return control != null && !control.isDisposed();
	}
}

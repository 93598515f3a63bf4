package com.calveria.commons.emf.ui.forms.generic.sections;

import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.util.PropertyBindingUtil;
import com.calveria.commons.emf.ui.forms.generic.fields.FormFieldManager;
import com.calveria.commons.emf.ui.forms.generic.fields.IGenericFormField;
import com.calveria.commons.emf.ui.forms.generic.widgets.FormWidgetFactory;
import com.calveria.commons.emf.ui.forms.generic.widgets.IFormWidgetFactory;

import java.util.Map;
import java.util.Set;

import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.artop.ecl.emf.editors.forms.sections.AbstractFormSection;
import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Form section whose fields are registered in a FormFieldManager and whose controls come from a
 * form widget factory. Both are built in createSectionClient, before the subclass creates its
 * content.
 */
public abstract class AbstractFieldFormSection extends AbstractFormSection {

	protected FormFieldManager fieldManager;

	protected IFormWidgetFactory widgetFactory;

	/**
	 * Provider responsible to create bindings with the model
	 */
	private IPropertyBindingCustomizer propertyBindingCustomizer;

	/**
	 * Constructor
	 * 
	 * @param formPage
	 * @param sectionInput
	 */
	public AbstractFieldFormSection(AbstractFormPage formPage, Object sectionInput) {
		this(formPage, sectionInput, SWT.NONE);
	}

	/**
	 * Constructor
	 * 
	 * @param formPage
	 * @param sectionInput
	 * @param style
	 */
	public AbstractFieldFormSection(AbstractFormPage formPage, Object sectionInput, int style) {
		super(formPage, sectionInput, style);
	}

	/**
	 * Gets the PropertyBindingCustomizer
	 * 
	 * @return
	 */
	public final IPropertyBindingCustomizer getPropertyBindingCustomizer() {
		if (propertyBindingCustomizer == null) {
			// The customizer is looked up once from the editor's editing domain and then reused
			// for the life of the section.
			propertyBindingCustomizer = PropertyBindingUtil.getPropertyBindingCustomizer(formPage.getTransactionalFormEditor().getEditingDomain());
		}
		return propertyBindingCustomizer;
	}

	/**
	 * @see org.artop.ecl.emf.editors.forms.sections.AbstractFormSection#createSectionClient(org.eclipse.ui.forms.IManagedForm,
	 *      org.eclipse.ui.forms.SectionPart)
	 */
	protected Composite createSectionClient(IManagedForm managedForm, SectionPart sectionPart) {

		// The widget factory and the field manager must exist before doCreateSectionClient,
		// because fields created there are added through fieldManager.
		widgetFactory = getFormWidgetFactory(managedForm);
		fieldManager = createFormFieldManager();

		return doCreateSectionClient(managedForm, sectionPart);
	}

	/**
	 * Create specific FormFieldManager, can be overriden to allow satandard behavior changes
	 * 
	 * @return
	 */
	protected FormFieldManager createFormFieldManager() {
		// A new manager is created each time the section client is built; overrides must return a
		// non-null manager, since addField and refreshSection dereference it.
		return new FormFieldManager();
	}

	/**
	 * Creates the widget factory used by this section, can be overridden to provide a specific one
	 */
	protected IFormWidgetFactory createFormWidgetFactory(FormToolkit toolkit, IPropertyBindingCustomizer propertyBindingCustomizer) {
		return new FormWidgetFactory(toolkit, propertyBindingCustomizer);
	}

	/**
	 * Gets the widget factory of this section, creating it on first access
	 */
	protected final IFormWidgetFactory getFormWidgetFactory(IManagedForm managedForm) {
		// Created once; the toolkit of the first managed form is kept, and later calls with
		// another form reuse the same factory.
		if (widgetFactory == null) {
			widgetFactory = createFormWidgetFactory(managedForm.getToolkit(), getPropertyBindingCustomizer());
		}
		return widgetFactory;
	}

	/**
	 * Method to add field to section and contribute to the section fields bindings 
	 * 
	 * @param sectionClient
	 * @param formField
	 */
	public void addField(Composite sectionClient, IGenericFormField formField) {
		// Valid only after createSectionClient, since fieldManager is null before it.
		fieldManager.addField(sectionClient, formField);
	}


	/**
	 * Fields are not refreshed while the manager is itself writing to the model, so the field
	 * being edited is not overwritten by the notification of its own change.
	 */
	@Override
	public void refreshSection() {
		// If the property update doesn't result of an update model
		if (!fieldManager.isUpdatingModel()) {
			fieldManager.refreshFields(sectionInput);
		}

	}
	
	/**
	 * Utility method for validation
	 * 
	 * @param messageManager
	 * @param messages
	 */
	public void refreshMessages(IMessageManager messageManager, Map<EStructuralFeature, Set<IFormMessage>> messages) {
			// The field manager dispatches the per-feature messages to its fields; the map may be
			// null when the form operation was cancelled.
			fieldManager.refreshMessages(messageManager, messages);
	}

}

package com.calveria.commons.emf.ui.forms.generic.sections;

import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.ui.forms.generic.Activator;
import com.calveria.commons.emf.ui.forms.generic.widgets.IFormWidgetFactory;
import com.calveria.commons.emf.ui.generic.manager.GenericFieldManager;
import com.calveria.commons.emf.ui.generic.util.IFieldFactory;

import java.lang.reflect.Constructor;

import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.artop.ecl.emf.properties.PropertyFilter;
import org.artop.ecl.platform.messages.PlatformMessages;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;

/**
 * Generic properties section accessing the representations of input fields through a {@link FormFieldManager}
 * 
 */
public class GenericPropertiesSection extends AbstractFieldFormSection {

	/**
	 * Type of the refernced field factory implementation.
	 */
	private Class<? extends IFieldFactory> fieldFactoryType;

	/**
	 * Field factory object containing creation of the generic fields
	 */
	private IFieldFactory fieldFactory;

	/**
	 * Property filter
	 */
	protected PropertyFilter propertyFilter;

	/**
	 * @see GenericPropertiesSection#GenericPropertiesSection(AbstractFormPage, Object, Class, int, PropertyFilter)
	 * @param formPage
	 * @param sectionInput
	 * @param fieldFactoryType
	 */
	public GenericPropertiesSection(AbstractFormPage formPage, Object sectionInput, Class<? extends IFieldFactory> fieldFactoryType) {
		this(formPage, sectionInput, fieldFactoryType, SWT.NONE, null);
	}

	/**
	 * @see GenericPropertiesSection#GenericPropertiesSection(AbstractFormPage, Object, Class, int, PropertyFilter)
	 * @param formPage
	 * @param sectionInput
	 * @param style
	 * @param fieldFactoryType
	 */
	public GenericPropertiesSection(AbstractFormPage formPage, Object sectionInput, Class<? extends IFieldFactory> fieldFactoryType, int style) {
		this(formPage, sectionInput, fieldFactoryType, style, null);
	}

	/**
	 * @see GenericPropertiesSection#GenericPropertiesSection(AbstractFormPage, Object, Class, int, PropertyFilter)
	 * @param formPage
	 * @param sectionInput
	 * @param fieldFactoryType
	 * @param propertyFilter
	 */
	public GenericPropertiesSection(AbstractFormPage formPage, Object sectionInput, Class<? extends IFieldFactory> fieldFactoryType, PropertyFilter propertyFilter) {
		this(formPage, sectionInput, fieldFactoryType, SWT.NONE, propertyFilter);
	}

	/**
	 * Constructs a {@link GenericPropertiesSection}, by setting its {@link PropertyFilter} and the type of the
	 * {@link IFieldFactory} to use for creating the fields.
	 * <p/>
	 * <i>The {@link PropertyFilter} allows the section to generate only the required features of its input.
	 * 
	 * @param formPage
	 *            the parent form page
	 * @param sectionInput
	 *            the object represented
	 * @param fieldFactoryType
	 *            type of the field factory implementation
	 * @param style
	 * @param propertyFilter
	 */
	public GenericPropertiesSection(AbstractFormPage formPage, Object sectionInput, Class<? extends IFieldFactory> fieldFactoryType, int style, PropertyFilter propertyFilter) {
		super(formPage, sectionInput, style);
		// The factory type is needed for reflective creation, so a null type is rejected at
		// construction and not when the content is built.
		Assert.isNotNull(fieldFactoryType);
		this.fieldFactoryType = fieldFactoryType;
		this.propertyFilter = propertyFilter;

		// The description comes from the plugin resources and is set at construction, before the
		// section control exists.
		description = Activator.getPlugin().getString("GenericPropertiesSection_description");

	}

	/**
	 * @see {@link PropertyFilter}
	 * @param propertyFilter
	 */
	public void setPropertyFilter(PropertyFilter propertyFilter) {
		// Only a field factory created after this call sees the new filter. A factory already
		// built keeps the filter it was constructed with, because the factory is cached.
		this.propertyFilter = propertyFilter;
	}

	/**
	 * Return the number of columns for the grid layout created for the whole section. This method can be overridden by clients to
	 * adapt the size of the created grid layout.
	 * 
	 * @return the number of columns for the grid layout created for the whole section.
	 */
	protected int getNumberOfColumns() {
		return 3;
	}

	/**
	 * @see org.artop.ecl.emf.editors.forms.sections.AbstractFormSection#createSectionClientContent(org.eclipse.ui.forms.IManagedForm,
	 *      org.eclipse.ui.forms.SectionPart, org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createSectionClientContent(IManagedForm managedForm, SectionPart sectionPart, Composite sectionClient) {
		Assert.isNotNull(managedForm);
		Assert.isNotNull(sectionPart);
		Assert.isNotNull(sectionClient);

		// Create the representation of the fields
		IFieldFactory fieldFactory = getFieldFactory(managedForm);
		if (fieldFactory == null) {
			throw new RuntimeException(NLS.bind(PlatformMessages.error_mustNotBeNull, "fieldFactory"));
		}
		// The factory creates all the property fields of the section input directly in the section
		// client.
		fieldFactory.createPropertyFields(sectionClient, sectionInput);
	}

	/**
	 * Gets the field factory to use for creating input fields representation.
	 * 
	 * @return the field factory to use.
	 */
	protected final IFieldFactory getFieldFactory(IManagedForm managedForm) {
		// The factory is built on first use and reused for the life of the section.
		if (fieldFactory == null) {
			fieldFactory = createFieldFactoryFromType(managedForm);
		}
		return fieldFactory;
	}

	/**
	 * Instantiates the field factory type through its constructor
	 * (Object, GenericFieldManager, IPropertyBindingCustomizer, ILabelProvider, IFormWidgetFactory, PropertyFilter).
	 * 
	 * @param managedForm
	 * @return
	 */
	private IFieldFactory createFieldFactoryFromType(IManagedForm managedForm) {
		IFieldFactory fieldFactory = null;
		try {
			// The type must declare a public constructor with exactly these six parameter types in
			// this order; getConstructor finds only public ones, so a type lacking this signature
			// fails here.
			Constructor<? extends IFieldFactory> constructor = fieldFactoryType.getConstructor(Object.class, GenericFieldManager.class,
					IPropertyBindingCustomizer.class, ILabelProvider.class, IFormWidgetFactory.class, PropertyFilter.class);
			// getFormWidgetFactory creates the widget factory if it is still missing. fieldManager
			// is passed as it stands, so createSectionClient must have created it first.
			fieldFactory = constructor.newInstance(sectionInput, fieldManager, getPropertyBindingCustomizer(), formPage.getLabelProvider(),
					getFormWidgetFactory(managedForm), propertyFilter);
		} catch (Exception ex) {
			// Any reflective failure (no such constructor, abstract type, exception inside the
			// constructor) is rethrown unchecked as a WrappedException, which aborts the section
			// creation.
			throw new WrappedException(ex);
		}
		return fieldFactory;
	}

	/**
	 * Overriden to title the property section accordingly to the applied selection
	 * 
	 * @see com.calveria.commons.emf.ui.forms.generic.sections.AbstractFieldFormSection#refreshSection()
	 */
	@Override
	public void refreshSection() {
		// The title follows the same rule as the fields: it is left unchanged while the field
		// manager is updating the model.
		super.refreshSection();
		// Refresh section title
		if (!fieldManager.isUpdatingModel()) {
			refreshSectionTitle();
		}
	}

	/**
	 * Refresh section control title
	 * 
	 */
	protected void refreshSectionTitle() {
		// Set this section title only if no explicit title is given
		if (title == null && isControlAccessible(section)) {
			// The title is formatted from the resource string with two arguments, the type name
			// and the name of the section input.
			section.setText(Activator.getPlugin().getString("GenericPropertiesSection_title", new Object[] { getSectionInputTypeName(), getSectionInputName() }));
		}
	}
}

package com.calveria.commons.emf.ui.forms.generic.util;

import com.calveria.commons.emf.bindings.generic.IManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.ui.forms.generic.fields.GenericCComboFormField;
import com.calveria.commons.emf.ui.forms.generic.fields.GenericStringFormField;
import com.calveria.commons.emf.ui.forms.generic.fields.adapters.GenericFormListAdapter;
import com.calveria.commons.emf.ui.forms.generic.widgets.IFormWidgetFactory;
import com.calveria.commons.emf.ui.generic.adapters.GenericListAdapter;
import com.calveria.commons.emf.ui.generic.fields.GenericStringField;
import com.calveria.commons.emf.ui.generic.fields.IGenericComboField;
import com.calveria.commons.emf.ui.generic.manager.GenericFieldManager;
import com.calveria.commons.emf.ui.generic.util.GenericFieldFactory;
import com.calveria.commons.emf.ui.generic.wizards.GenericNewWizard;

import org.artop.ecl.emf.properties.PropertyFilter;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Generic Form field factory in charge of creating the fields of an object for forms.
 * <p>
 * Combo fields are created as {@link GenericCComboFormField}, string fields as {@link GenericStringFormField} and list
 * adapters as {@link GenericFormListAdapter}.
 * <p>
 * A field factory constructed with an {@link PropertyFilter} can alter the fields it creates by this filter.
 * <p>
 * A field factory uses the given {@link IFormWidgetFactory} for creating standard controls.
 * 
 */
public class GenericFormFieldFactory extends GenericFieldFactory {

	/**
	 * Constructs a factory aimed at creating the fields representations of the EObject given.
	 * <p>
	 * The {@link PropertyFilter} allows to configure the visibility of the properties.
	 * 
	 * @param input
	 *            the object to generate the fields representations for
	 * @param fieldManager
	 *            a field manager can be useful for inter fields updates
	 * @param customizer
	 *            a property binding customizer gives access to the property bindings
	 * @param labelProvider
	 *            the labelProvider for the fields
	 * @param widgetFactory
	 *            Fields widget factory
	 * @param propertyFilter
	 *            the Filter of the properties to display
	 */
	public GenericFormFieldFactory(Object input, GenericFieldManager fieldManager, IPropertyBindingCustomizer customizer, ILabelProvider labelProvider, IFormWidgetFactory widgetFactory, PropertyFilter propertyFilter) {
		// Must stay public with these six parameter types in this order, since
		// GenericPropertiesSection instantiates factories reflectively through exactly this
		// signature.
		super(input, fieldManager, customizer, labelProvider, widgetFactory, propertyFilter);
	}

	/**
	 * Constructs a factory aimed at creating the fields representations of the EObject given.
	 * <p>
	 * 
	 * @param input
	 *            the object to generate the fields representations for
	 * @param fieldManager
	 *            a field manager can be useful for inter fields updates
	 * @param customizer
	 *            a property binding customizer gives access to the property bindings
	 * @param labelProvider
	 *            the labelProvider for the fields
	 * @param widgetFactory
	 *            the widget factory used to create form controls
	 */
	public GenericFormFieldFactory(Object input, GenericFieldManager fieldManager, IPropertyBindingCustomizer customizer, ILabelProvider labelProvider, IFormWidgetFactory widgetFactory) {
		// Variant without a property filter; it does not match the reflective signature, so a
		// section cannot use it.
		super(input, fieldManager, customizer, labelProvider, widgetFactory);
	}

	/**
	 * @see com.calveria.commons.emf.ui.generic.util.GenericFieldFactory#createComboField(com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding,
	 *      org.artop.ecl.platform.ui.widgets.IWidgetFactory,
	 *      com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer)
	 * 
	 */
	protected IGenericComboField createComboField(ISinglePropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		// Combo properties get the form combo field in place of the base class's combo; the widget
		// factory is the one passed in by the base factory.
		return new GenericCComboFormField(propertyBinding, widgetFactory, customizer);
	}

	/**
	 * Creates a {@link GenericStringFormField}, which shows the form messages of its feature.
	 */
	protected GenericStringField createStringField(ISinglePropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		// Same parameters as the base string field, so only the created field type changes.
		return new GenericStringFormField(propertyBinding, widgetFactory, customizer);
	}

	/**
	 * Creates a {@link GenericListAdapter} for the given {@link IManyPropertyBinding} with the given button types.
	 * 
	 * @see com.calveria.commons.emf.ui.generic.util.GenericFieldFactory#createListAdapter(com.calveria.commons.emf.bindings.generic.IManyPropertyBinding,
	 *      org.eclipse.jface.viewers.ILabelProvider, java.lang.Integer)
	 */
	protected GenericListAdapter createListAdapter(IManyPropertyBinding propertyBinding, ILabelProvider labelProvider, Integer buttonTypes) {
		// The New button of every list created here opens a GenericNewWizard. The adapter receives
		// the wizard type as a class and builds it through a public constructor taking an
		// IPropertyBinding.
		return new GenericFormListAdapter(propertyBinding, labelProvider, buttonTypes, GenericNewWizard.class);
	}
}

package com.calveria.commons.emf.ui.generic.util;

import com.calveria.commons.emf.bindings.generic.IManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.ui.generic.adapters.GenericListAdapter;
import com.calveria.commons.emf.ui.generic.fields.GenericComboField;
import com.calveria.commons.emf.ui.generic.fields.GenericListButtonsField;
import com.calveria.commons.emf.ui.generic.fields.GenericStringField;
import com.calveria.commons.emf.ui.generic.fields.IGenericComboField;
import com.calveria.commons.emf.ui.generic.manager.GenericFieldManager;
import com.calveria.commons.emf.ui.generic.wizards.GenericNewWizard;

import org.artop.ecl.emf.properties.PropertyFilter;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Supplies the concrete generic field and adapter types to AbstractFieldFactory.
 */
public class GenericFieldFactory extends AbstractFieldFactory {

	/**
	 * Constructor with a full set of parameters.
	 * 
	 * @param input
	 *            The input object of interested to factor fields.
	 * @param fieldManager
	 *            The field manager used to reference and refresh fields.
	 * @param customizer
	 *            The property binding customizer of this object.
	 * @param labelProvider
	 *            The label provider of property fields.
	 * @param widgetFactory
	 *            The widget factory giving colors and fonts.
	 * @param propertyFilter
	 *            The property filter used to filter the fields that are
	 *            genreated.
	 */
	public GenericFieldFactory(Object input,GenericFieldManager fieldManager,IPropertyBindingCustomizer customizer,
			ILabelProvider labelProvider,IWidgetFactory widgetFactory,PropertyFilter propertyFilter) {
		super(input,fieldManager,customizer,labelProvider,widgetFactory,propertyFilter);
	}

	/**
	 * Constructor.
	 * @param input
	 * @param fieldManager
	 * @param customizer
	 * @param widgetFactory
	 */
	public GenericFieldFactory(Object input,GenericFieldManager fieldManager,IPropertyBindingCustomizer customizer,
			ILabelProvider labelProvider,IWidgetFactory widgetFactory) {
		// Leaves the property filter to the superclass's shorter constructor.
		super(input,fieldManager,customizer,labelProvider,widgetFactory);
	}

	

	/** [inheritDoc] */
	@Override
	protected IGenericComboField createComboField(ISinglePropertyBinding propertyBinding, IWidgetFactory widgetFactory,IPropertyBindingCustomizer customizer) {
		return new GenericComboField(propertyBinding, widgetFactory, customizer);
	}

	@Override
	protected GenericListAdapter createListAdapter(IManyPropertyBinding propertyBinding,ILabelProvider labelProvider,Integer buttonTypes) {
		// The adapter receives GenericNewWizard as the wizard class for this list.
		return new GenericListAdapter(propertyBinding,labelProvider,buttonTypes,
				GenericNewWizard.class);

	}

	/** [inheritDoc] */
	@Override
	protected GenericListButtonsField createListButtonsField(IManyPropertyBinding propertyBinding,IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer, GenericListAdapter listAdapter,ILabelProvider labelProvider,Integer buttonTypes) {
		// buttonTypes is unboxed here, so a null value throws NullPointerException.
		return new GenericListButtonsField(propertyBinding, widgetFactory,customizer, listAdapter, labelProvider, buttonTypes.intValue());
	}
	

	/** [inheritDoc] */
	@Override
	protected GenericStringField createStringField(ISinglePropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		return new GenericStringField(propertyBinding, widgetFactory,customizer);
	}
	
	
}

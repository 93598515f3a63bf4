/*
 * Lays out one field of each generic kind in a five-column grid, on a library object and, where
 * they exist, on its first member and first item. Features are looked up by name on each object's
 * EClass. The library's class needs name, members, items and description; a member's class needs
 * name and favourite; an item's class needs category, year and available. The member fields are
 * left out where the library's members list is empty, and the item fields where its items list is
 * empty. The list and group fields on the library are always added.
 */
package com.calveria.commons.example.editor;

import java.util.List;

import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.artop.ecl.platform.ui.fields.IField;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;

import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.bindings.generic.Property;
import com.calveria.commons.emf.ui.forms.generic.fields.GenericCComboButtonFormField;
import com.calveria.commons.emf.ui.forms.generic.fields.GenericCComboFormField;
import com.calveria.commons.emf.ui.forms.generic.fields.GenericGroupTextFormField;
import com.calveria.commons.emf.ui.forms.generic.fields.GenericListButtonsFormField;
import com.calveria.commons.emf.ui.forms.generic.fields.GenericNumberFormField;
import com.calveria.commons.emf.ui.forms.generic.fields.GenericSelectionButtonFormField;
import com.calveria.commons.emf.ui.forms.generic.fields.GenericStringButtonFormField;
import com.calveria.commons.emf.ui.forms.generic.fields.GenericStringFormField;
import com.calveria.commons.emf.ui.forms.generic.sections.AbstractFieldFormSection;
import com.calveria.commons.emf.ui.forms.generic.widgets.IFormWidgetFactory;
import com.calveria.commons.emf.ui.generic.adapters.GenericCComboButtonAdapter;
import com.calveria.commons.emf.ui.generic.adapters.IGenericButtonAdapter;
import com.calveria.commons.emf.ui.generic.fields.AbstractGenericField;
import com.calveria.commons.example.model.Item;

/**
 * The example's own section: a field of each kind on the properties of the library, of its first member and of its
 * first item.
 */
public class ExampleFieldsSection extends AbstractFieldFormSection {

	/** New (0x2) and Remove (0x10) buttons of a list */
	private static final int NEW_REMOVE = 0x2 | 0x10;

	public ExampleFieldsSection(AbstractFormPage formPage, Object library) {
		super(formPage, library);
		title = "Library"; //$NON-NLS-1$
		description = "A field of each kind on the library, its first member and its first item."; //$NON-NLS-1$
	}

	@Override
	protected int getNumberOfColumns() {
		// label, text, coefficient, unit and button of a number field
		return 5;
	}

	@Override
	protected void createSectionClientContent(IManagedForm managedForm, SectionPart sectionPart, Composite sectionClient) {
		// The section input given to the constructor, which must be an EObject.
		EObject library = (EObject) sectionInput;
		IPropertyBindingCustomizer customizer = getPropertyBindingCustomizer();
		addField(sectionClient, new GenericStringFormField(library, feature(library, "name"), widgetFactory, customizer)); //$NON-NLS-1$
		// Null when the library has no members, which skips the three member fields.
		EObject member = first(library, "members"); //$NON-NLS-1$
		if (member != null) {
			EStructuralFeature favourite = feature(member, "favourite"); //$NON-NLS-1$
			// the same feature as the combo below, told apart by its value type
			addField(sectionClient, new GenericStringFormField(member, new Property(favourite, Item.class), widgetFactory, customizer));
			// The button of this field opens an input dialog for the member's name.
			addField(sectionClient, new GenericStringButtonFormField(member, feature(member, "name"), widgetFactory, customizer, new InputButtonAdapter())); //$NON-NLS-1$
			// The combo and its button adapter are built on the same member and feature.
			addField(sectionClient, new GenericCComboButtonFormField(member, favourite, widgetFactory, customizer,
					new GenericCComboButtonAdapter(member, favourite, widgetFactory)));
		}
		// Null when the library has no items, which skips the three item fields.
		EObject item = first(library, "items"); //$NON-NLS-1$
		if (item != null) {
			addField(sectionClient, new GenericCComboFormField(item, feature(item, "category"), widgetFactory, customizer)); //$NON-NLS-1$
			addField(sectionClient, new YearField(item, feature(item, "year"), widgetFactory, customizer)); //$NON-NLS-1$
			addField(sectionClient, new GenericSelectionButtonFormField(item, feature(item, "available"), widgetFactory, customizer)); //$NON-NLS-1$
		}
		// Both list fields use the form page's label provider and show only the New and Remove
		// buttons.
		addField(sectionClient, new GenericListButtonsFormField(library, feature(library, "members"), widgetFactory, customizer, null, //$NON-NLS-1$
				formPage.getLabelProvider(), NEW_REMOVE));
		addField(sectionClient, new GenericListButtonsFormField(library, feature(library, "items"), widgetFactory, customizer, null, //$NON-NLS-1$
				formPage.getLabelProvider(), NEW_REMOVE));
		addField(sectionClient, new GenericGroupTextFormField(library, feature(library, "description"), widgetFactory, customizer, false)); //$NON-NLS-1$
	}

	private static EStructuralFeature feature(EObject object, String name) {
		// Null when the object's class has no feature of that name.
		return object.eClass().getEStructuralFeature(name);
	}

	private static EObject first(EObject object, String name) {
		// The feature must be many-valued so that eGet returns a list; for items [a, b] the result
		// is a, and for an empty list it is null.
		List<?> values = (List<?>) object.eGet(feature(object, name));
		return values.isEmpty() ? null : (EObject) values.get(0);
	}

	/**
	 * The number field of the year of an item, with the settings dialog of its coefficient and unit.
	 */
	private static class YearField extends GenericNumberFormField {

		YearField(Object item, EStructuralFeature year, IFormWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
			super(item, year, widgetFactory, customizer);
		}
	}

	/**
	 * The button of a string field: asks for the new value of the field's property.
	 */
	private static class InputButtonAdapter implements IGenericButtonAdapter {

		/**
		 * Must be set through setGenericField before the first buttonPressed, which reads its
		 * binding.
		 */
		private AbstractGenericField genericField;

		public void setGenericField(AbstractGenericField field) {
			genericField = field;
		}

		public void buttonPressed(IField field) {
			// The field's binding is taken as single-valued, and its current value seeds the
			// dialog.
			ISinglePropertyBinding binding = (ISinglePropertyBinding) genericField.getPropertyBinding();
			Object value = binding.getPropertyValue();
			// There is no parent shell and no validator, so any text is accepted, and a null value
			// shows as empty text.
			InputDialog dialog = new InputDialog(null, binding.getDisplayName(), binding.getDescription(), value != null ? value.toString() : "", null); //$NON-NLS-1$
			if (dialog.open() == Window.OK) {
				// Only OK writes: the typed string becomes the property value, while cancel leaves
				// the property as it was.
				binding.setPropertyValue(dialog.getValue());
			}
		}
	}
}

package com.calveria.commons.emf.ui.generic.manager;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.ui.generic.fields.IGenericField;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.artop.ecl.platform.ui.fields.IFieldListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Keeps one field per property, attaches the shared field listeners to each field it adds, and
 * refreshes the fields from the model.
 */
public class GenericFieldManager {

	/**
	 * Map that holds associations of properties with their related fields.<br>
	 * Uses a weak HashMap to not overload the memory.
	 */
	protected Map<IProperty, IGenericField> fields = new WeakHashMap<IProperty, IGenericField>();

	/**
	 * List of weak references to fields that should not be refreshed when
	 * updating fields content. This list is required in some particular cases,
	 * for example in multi-selection, where one or multiple selected element
	 * does not contain the field to update.<br>
	 * This list is managed since GenericFieldManager has no knowledge of the
	 * current selected elements.
	 */
	protected List<WeakReference<IGenericField>> unrefreshableFields = new ArrayList<WeakReference<IGenericField>>();

	protected List<IFieldListener> fieldListeners = new ArrayList<IFieldListener>();

	/**
	 * Flag that notifies that the process of refresh fields is in progress.<br>
	 * It can be used to disactivate some feature when updating fields value.
	 */
	protected boolean refreshingFields = false;

	/**
	 * Flag that notifies that the current model is modified programmatically.
	 * It can be used to disactivate some feature during this state.
	 */
	protected  boolean updatingModel = false;
	

	/**
	 * Default constructor.
	 */
	public GenericFieldManager() {
		super();
	}
	
	/**
	 * Constructor with a field listener.
	 * @param listener
	 */
	public GenericFieldManager(IFieldListener listener) {
		// The listener is stored as given and attached to every field added later.
		this.fieldListeners.add(listener);
	}
	
	/**
	 * Constructor with field listeners.
	 * @param listeners
	 */
	public GenericFieldManager(List<IFieldListener> listeners) {
		this.fieldListeners.addAll(listeners);
	}


	/**
	 * 
	 * @param parentComposite
	 * @param field
	 */
	public void addField(Composite parentComposite, IGenericField field) {
		addField(parentComposite, field, true);
	}

	public void addField(Composite parentComposite, IGenericField field, boolean refreshable) {
		// Listeners are attached before createContent runs, so they are already registered when
		// the widgets exist.
		for (IFieldListener listener : this.fieldListeners) {
			field.addFieldListener(listener);
		}
		field.createContent(parentComposite);
		IProperty property = field.getProperty();
		// A second field for the same property replaces the first in the map. The replaced field
		// keeps its listeners but is no longer refreshed or detached.
		fields.put(property, field);
		if (!refreshable) {
			// The reference is weak so this list does not keep the field alive. Cleared references
			// are never pruned from the list.
			unrefreshableFields.add(new WeakReference<IGenericField>(field));
		}
	}

	/**
	 * Returns the list of refreshable created form fields.
	 * 
	 * @return
	 */
	public Collection<IGenericField> getRefreshableFields() {
		// Works on a copy so that dropping unrefreshable fields leaves the managed map untouched.
		List<IGenericField> refreshableFields = new ArrayList<IGenericField>(getManagedFields());
		for (Iterator<WeakReference<IGenericField>> it = unrefreshableFields.listIterator(); it.hasNext();) {
			WeakReference<IGenericField> wField = it.next();
			// A cleared reference yields null, and removing null then removes nothing.
			IGenericField field = wField.get();
			refreshableFields.remove(field);
		}
		return refreshableFields;
	}

	/**
	 * Returns the list of managed created form fields.
	 * 
	 * @return
	 */
	public Collection<IGenericField> getManagedFields() {
		// Live view of a weak map: an entry disappears once its property is no longer referenced
		// elsewhere.
		return fields.values();
	}

	/**
	 * Returns the list of managed element's properties.
	 * 
	 * @return
	 */
	public Set<IProperty> getManagedProperties() {
		return fields.keySet();
	}

	/**
	 * Returns if the model is currently updated programmatically.
	 * 
	 * @return <code>true</code> if <code>this</code> is performing UI update from the
	 *         model(dispose, modify, etc. of the model).
	 */
	public boolean isUpdatingModel() {
		return updatingModel;
	}


	/**
	 * Refreshes the content on this form's fields.
	 * 
	 * @param input
	 *            The forms' input
	 */
	public void refreshFields(Object input) {
		// Nothing is refreshed while the model is being changed programmatically, nor without an
		// input.
		if (input == null || updatingModel) {
			return;
		}
		refreshingFields = true;
		for (IGenericField field : getRefreshableFields()) {
			// Fields that are not accessible keep their current content.
			if (!field.isAccessible()) {
				continue;
			}
			field.refreshField();
		}
		refreshingFields = false;
	}

	/**
	 * Removes a form field listener.
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	public void removeFieldListener(IFieldListener listener) {
		fieldListeners.remove(listener);
		// Detaches from every managed field, unrefreshable ones included.
		for (IGenericField field : fields.values()) {
			field.removeFieldListener(listener);
		}
	}

}

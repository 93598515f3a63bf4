/*
 * Base class for form fields that show one property of a model object and write user edits back to
 * it through an IPropertyBinding. The binding is either looked up in PropertyBindingRegistry with
 * the customizer or passed in directly, and inputChanged can replace it later. Subclasses create
 * their widgets in initializeFields, lay them out in doCreateContent and redraw them in
 * doRefreshField; createContent calls the first two in that order. Two flags stop the model and
 * the widgets from feeding each other: while refreshing, widget input is not written to the model,
 * and while the model is being set, refreshes are skipped.
 */
package com.calveria.commons.emf.ui.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.bindings.generic.Property;
import com.calveria.commons.emf.bindings.generic.registry.PropertyBindingRegistry;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.activation.MimeType;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.artop.ecl.platform.ui.fields.IFieldListener;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractGenericField implements IGenericField {

	/**
	 * True while widgets are being filled from the model; both handle methods then ignore input,
	 * so programmatic updates are not written back.
	 */
	private boolean fRefreshingFields = false;
	/**
	 * True only around setPropertyValue in handleNewObjectValue; refreshField checks it, so a
	 * refresh requested during that write is skipped.
	 */
	private boolean fUpdatingModel = false;
	protected IPropertyBindingCustomizer fCustomizer;	
	protected IPropertyBinding fPropertyBinding;
	protected IWidgetFactory fWidgetFactory;
	
	/**
	 * Shared by the protected constructors. Both arguments are required, and each caller then sets
	 * fPropertyBinding itself.
	 */
	private AbstractGenericField(IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		Assert.isNotNull(widgetFactory);
		Assert.isNotNull(customizer);
		fWidgetFactory = widgetFactory;
		fCustomizer = customizer;
	}

	protected AbstractGenericField(Object object, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		this(widgetFactory, customizer);
		Assert.isNotNull(feature);
		fPropertyBinding = PropertyBindingRegistry.INSTANCE.getPropertyBinding(object, feature, customizer);
	}

	protected AbstractGenericField(Object object, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		this(widgetFactory, customizer);
		Assert.isNotNull(property);
		fPropertyBinding = PropertyBindingRegistry.INSTANCE.getPropertyBinding(object, property, customizer);
	}

	protected AbstractGenericField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer) {
		this(widgetFactory, customizer);
		Assert.isNotNull(propertyBinding);
		fPropertyBinding = propertyBinding;
	}
	
	public IProperty getProperty() {
		return fPropertyBinding.getProperty();
	}

	public IPropertyBinding getPropertyBinding() {
		return fPropertyBinding;
	}

	public boolean isUpdatingModel() {
		return fUpdatingModel;
	}

	protected abstract void doCreateContent(Composite parent);
	
	/**
	 * initializeFields must run first, because doCreateContent in the subclasses lays out the
	 * widget objects that initializeFields creates.
	 */
	public void createContent(Composite parent) {
		initializeFields();
		doCreateContent(parent);
	}

	protected abstract void initializeFields();	

	protected abstract void doRefreshField(IPropertyBinding propertyBinding);	
	
	public void refreshField() {
		// Do not refresh this field while the model is currently being changed by it
		if (!fUpdatingModel) {
			fRefreshingFields = true;
			doRefreshField(fPropertyBinding);
			fRefreshingFields = false;
		}
	}
	
	/**
	 * Converts user text into the binding's value type and hands the result to
	 * handleNewObjectValue. An empty string becomes null, which clears the property. For example,
	 * "42" for an int feature is mapped to Integer and becomes 42. A value type not listed here is
	 * ignored and nothing changes. A parse failure, such as "4x" for Integer, is rethrown as a
	 * WrappedException.
	 */
	protected final void handleNewPrimitiveValue(ISinglePropertyBinding propertyBinding, String newPrimitiveValue) {
		Assert.isNotNull(propertyBinding);
		Assert.isNotNull(newPrimitiveValue);
		// When refreshing fields, do not call the model for this type of event
		if (!fRefreshingFields) {
			try {
				Object newValue = null;
				if (!newPrimitiveValue.isEmpty()) {
					// Primitive types such as int or boolean are mapped to their wrapper classes,
					// so a single comparison covers both the primitive and the object form.
					Class<?> valueType = org.eclipse.emf.ecore.util.EcoreUtil.wrapperClassFor(propertyBinding.getValueType());
					if (valueType == BigDecimal.class) {
						newValue = new BigDecimal(newPrimitiveValue);
					} else if (valueType == BigInteger.class) {
						newValue = new BigInteger(newPrimitiveValue);
					} else if (valueType == Boolean.class) {
						// Any text other than "true", in any letter case, yields false.
						newValue = new Boolean(newPrimitiveValue);
					} else if (valueType == Double.class) {
						newValue = new Double(newPrimitiveValue);
					} else if (valueType == Integer.class) {					
						newValue = new Integer(Integer.parseInt(newPrimitiveValue));
					} else if (valueType == MimeType.class) {
						newValue = new MimeType(newPrimitiveValue);
					} else if (valueType == String.class) {
						newValue = newPrimitiveValue;
					} else if (valueType == URI.class) {
						newValue = new URI(newPrimitiveValue);
					} else if (valueType == XMLGregorianCalendar.class) {
						newValue = DatatypeFactory.newInstance().newXMLGregorianCalendar(newPrimitiveValue);
					} else {
						return;
					}
				}
				handleNewObjectValue(propertyBinding, newValue);
			} catch (Exception ex) {
				throw new WrappedException(ex);
			}
		}
	}
	
	protected final boolean isRefreshingFields() {
		return fRefreshingFields;
	}
	
	protected final void setRefreshingFields(boolean refreshing) {
		fRefreshingFields = refreshing;
	}

	/**
	 * Writes newValue only when it differs from the current value, so repeated identical events
	 * leave the model unchanged.
	 */
	protected final void handleNewObjectValue(ISinglePropertyBinding propertyBinding, Object newValue) {
		// When refreshing fields, do not call the model for this type of event
		if (!fRefreshingFields) {
			// Check if this attribute's new value is different from its previous one
			// Protect this section since it is used to manage changes related to this feature
			Object propertyValue = propertyBinding.getPropertyValue();
			if (isPropertyValueChanged(newValue, propertyValue)) {
				fUpdatingModel = true;
				IStatus status = propertyBinding.setPropertyValue(newValue);
				fUpdatingModel = false;
				// When conditions are not satisfied to change the property, refresh this field so that it displays the previous value appropriately
				if (status.getSeverity() == IStatus.CANCEL) {
					refreshField();
				}
			}
		}
	}
	
	/**
	 * Null-safe inequality test. Comparing null to null gives false, null to "a" gives true, and
	 * "a" to null gives true because "a".equals(null) is false.
	 */
	protected final boolean isPropertyValueChanged(Object newValue, Object oldValue) {
		// Check if this attribute's new value is different from its previous one
		if (((oldValue == null) && (newValue != null)) || ((oldValue != null) && (!oldValue.equals(newValue)))) {
			return true;
		}
		return false;
	}

	/**
	 * Marks required features in the label: a lower bound of 1 gives "*:" and a lower bound of 0
	 * gives ":".
	 */
	protected static String getLabelPostfix(EStructuralFeature feature) {
		return feature.getLowerBound() > 0 ? "*:" : ":"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Listeners are only stored here. The combo subclasses copy them onto their widget in
	 * doCreateContent, so a listener added after that does not reach the existing widget.
	 */
	protected List<IFieldListener> fFieldListeners = new ArrayList<IFieldListener>();
	
	/*
	 * @see IField#addFieldListener(IFieldListener)
	 */
	public void addFieldListener(IFieldListener listener) {
		fFieldListeners.add(listener);
	}
	
	/*
	 * @see IField#removeFieldListener(IFieldListener)
	 */
	public void removeFieldListener(IFieldListener listener) {
		fFieldListeners.remove(listener);
	}

	public void inputChanged(Object object, EStructuralFeature feature) {
		Assert.isNotNull(feature);
		inputChanged(object, new Property(feature));
	}

	public void inputChanged(Object object, IProperty property) {
		Assert.isNotNull(object);
		Assert.isNotNull(property);
		// The new binding comes from the registry, using the customizer supplied at construction.
		inputChanged(PropertyBindingRegistry.INSTANCE.getPropertyBinding(object, property, fCustomizer));
	}
	
	protected abstract void doInputChanged();	
	
	/**
	 * Replaces the binding and then lets the subclass react. In the combo subclasses, that
	 * reaction only updates the label text, not the items or the selection.
	 */
	public void inputChanged(IPropertyBinding propertyBinding) {
		Assert.isNotNull(propertyBinding);
		fPropertyBinding = propertyBinding;
		doInputChanged();
	}

}

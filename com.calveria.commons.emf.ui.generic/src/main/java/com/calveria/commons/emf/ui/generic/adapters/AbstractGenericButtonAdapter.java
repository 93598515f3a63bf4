/*
 * Provides the base for button adapters that open a dialog about one property of an owner object
 * and then write the dialog's result into a field. It overrides doCreateDialog and performOk from
 * AbstractButtonAdapter and makes them final. doCreateDialog hands the stored generic field to the
 * subclass's createDialog. performOk forwards to doPerformOk only when the dialog is a
 * GenericEditListDialog. setGenericField must run before a dialog is created, because until then
 * the generic field is null.
 */
package com.calveria.commons.emf.ui.generic.adapters;

import com.calveria.ab.common.PlatformLogUtil;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.Property;
import com.calveria.commons.emf.ui.generic.dialogs.GenericEditListDialog;
import com.calveria.commons.emf.ui.generic.fields.AbstractGenericField;
import com.calveria.commons.emf.ui.generic.fields.IGenericField;
import com.calveria.commons.emf.ui.generic.internal.Activator;

import org.artop.ecl.platform.ui.fields.IField;
import org.artop.ecl.platform.ui.fields.adapters.AbstractButtonAdapter;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.dialogs.Dialog;

public abstract class AbstractGenericButtonAdapter extends AbstractButtonAdapter implements IGenericButtonAdapter {

	protected Object fPropertyOwner;
	protected IProperty fProperty;
	protected IWidgetFactory fWidgetFactory;
	/**
	 * Set only through setGenericField, so it stays null until that call.
	 */
	private AbstractGenericField fGenericField;

	protected AbstractGenericButtonAdapter(Object propertyOwner, EStructuralFeature property,
			IWidgetFactory widgetFactory) {
		// Wraps the feature in a Property and delegates, so the owner, wrapper and factory checks
		// of the other constructor apply here too.
		this(propertyOwner, new Property(property), widgetFactory);
		Assert.isNotNull(property);
	}

	protected AbstractGenericButtonAdapter(Object propertyOwner, IProperty property, IWidgetFactory widgetFactory) {
		Assert.isNotNull(propertyOwner);
		Assert.isNotNull(property);
		Assert.isNotNull(widgetFactory);
		this.fPropertyOwner = propertyOwner;
		this.fProperty = property;
		this.fWidgetFactory = widgetFactory;
	}

	protected abstract Dialog createDialog(IGenericField genericField);

	@Override
	protected final Dialog doCreateDialog() {
		// Passes null when setGenericField has not been called yet.
		return createDialog(fGenericField);
	}

	protected abstract void doPerformOk(IField field, GenericEditListDialog dialog);

	@Override
	protected final void performOk(IField field, Dialog dialog) {
		// Any other dialog type leaves the field unchanged and only logs a warning carrying an
		// UnsupportedOperationException.
		if (dialog instanceof GenericEditListDialog) {
			doPerformOk(field, (GenericEditListDialog) dialog);
		} else {
			PlatformLogUtil.logAsWarning(Activator.getPlugin(), new UnsupportedOperationException());
		}
	}

	protected final AbstractGenericField getGenericField() {
		return fGenericField;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calveria.commons.emf.ui.generic.adapters.IGenericButtonAdapter#setGenericField(com.calveria .commons.emf.ui.generic.fields.AbstractGenericField)
	 */
	public void setGenericField(final AbstractGenericField field) {
		// Rejects null, so once a field is set it cannot be cleared through this method.
		Assert.isNotNull(field);
		this.fGenericField = field;
	}
}

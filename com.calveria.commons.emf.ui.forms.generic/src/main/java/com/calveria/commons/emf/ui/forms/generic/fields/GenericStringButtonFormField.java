/*
 * Extends the generic string-with-button field so that, when the bound property's value type has a
 * default editor, the field is built as a hyperlink variant whose link opens the current property
 * value in that editor. If there is no such editor, the plain superclass widget is used. Any
 * constructor may take an explicit hyperlink handler. When none is given, getHyperlinkAdapter
 * derives one lazily from the binding and keeps it. createStringButtonField chooses the widget
 * from that handler, and refreshMessage attaches form messages to the resulting text control.
 */
package com.calveria.commons.emf.ui.forms.generic.fields;

import com.calveria.ab.common.PlatformLogUtil;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.ui.forms.generic.Activator;
import com.calveria.commons.emf.ui.generic.adapters.IGenericButtonAdapter;
import com.calveria.commons.emf.ui.generic.fields.GenericStringButtonField;

import org.artop.ecl.emf.ui.actions.BasicOpenInEditorAction;
import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.artop.ecl.emf.ui.util.EcoreUIUtil;
import org.artop.ecl.platform.messages.PlatformMessages;
import org.artop.ecl.platform.ui.fields.HyperlinkStringButtonField;
import org.artop.ecl.platform.ui.fields.IStringButtonField;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * 
 * {@link GenericStringButtonField} with {@link IGenericFormField} contract
 * implemented
 * 
 */
public class GenericStringButtonFormField extends GenericStringButtonField implements IGenericFormField {

	/**
	 * Link handler for the hyperlink variant. It is null until a caller supplies one or
	 * getHyperlinkAdapter derives one, and once set it is reused on every later call.
	 */
	private HyperlinkAdapter fHyperlinkAdapter;

	/**
	 * Wraps an existing binding with no explicit handler, so the handler is derived from the value
	 * type when the widget is created.
	 */
	public GenericStringButtonFormField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer, IGenericButtonAdapter buttonAdapter) {
		this(propertyBinding, widgetFactory, adapterCustomizer, buttonAdapter, null);
	}

	/**
	 * Stores the given handler after the superclass is built; passing null leaves the choice to
	 * getHyperlinkAdapter.
	 */
	public GenericStringButtonFormField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer, IGenericButtonAdapter buttonAdapter,
			HyperlinkAdapter hyperlinkAdapter) {
		super(propertyBinding, widgetFactory, adapterCustomizer, buttonAdapter);
		fHyperlinkAdapter = hyperlinkAdapter;
	}

	/**
	 * Lets the superclass bind owner and property itself; no explicit handler is passed.
	 */
	public GenericStringButtonFormField(Object owner, IProperty property, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer, IGenericButtonAdapter buttonAdapter) {
		this(owner, property, widgetFactory, adapterCustomizer, buttonAdapter, null);

	}

	public GenericStringButtonFormField(Object owner, IProperty property, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer, IGenericButtonAdapter buttonAdapter,
			HyperlinkAdapter hyperlinkAdapter) {
		super(owner, property, widgetFactory, adapterCustomizer, buttonAdapter);
		fHyperlinkAdapter = hyperlinkAdapter;

	}

	/**
	 * Binds an EMF structural feature of owner; no explicit handler is passed.
	 */
	public GenericStringButtonFormField(Object owner, EStructuralFeature structuralFeature,
			IWidgetFactory widgetFactory, IPropertyBindingCustomizer adapterCustomizer,
			IGenericButtonAdapter buttonAdapter) {
		this(owner, structuralFeature, widgetFactory, adapterCustomizer, buttonAdapter, null);

	}

	public GenericStringButtonFormField(Object owner, EStructuralFeature structuralFeature,
			IWidgetFactory widgetFactory, IPropertyBindingCustomizer adapterCustomizer,
			IGenericButtonAdapter buttonAdapter, HyperlinkAdapter hyperlinkAdapter) {
		super(owner, structuralFeature, widgetFactory, adapterCustomizer, buttonAdapter);
		fHyperlinkAdapter = hyperlinkAdapter;
	}

	/**
	 * Returns the supplied handler, or builds and caches one when the value type has a default
	 * editor. Otherwise it returns null, and because null is not cached the lookup repeats on each
	 * call.
	 */
	private HyperlinkAdapter getHyperlinkAdapter() {
		if (fHyperlinkAdapter == null) {
			Class<?> valueType = fPropertyBinding.getValueType();
			// A missing value type is only logged as a warning, not thrown, so the field still
			// falls back to the plain widget.
			if (valueType == null) {
				PlatformLogUtil.logAsWarning(Activator.getPlugin(),
						new RuntimeException(NLS.bind(PlatformMessages.error_mustNotBeNull, "valueType")));
			}
			// Looked up even when valueType is null; the next check needs both values non-null
			// before a handler is made.
			IEditorDescriptor defaultEditor = EcoreUIUtil.getDefaultEditor(valueType);
			if (valueType != null && defaultEditor != null) {
				fHyperlinkAdapter = new HyperlinkAdapter() {
					@Override
					public void linkActivated(HyperlinkEvent e) {
						// The value is read at click time, not when the handler is made, so the
						// link follows later changes to the property. The cast requires the
						// binding to implement ISinglePropertyBinding.
						Object input = ((ISinglePropertyBinding) fPropertyBinding).getPropertyValue();
						if (input != null) {
							BasicOpenInEditorAction action = new BasicOpenInEditorAction();
							// The editor action runs only if it accepts the one-element selection;
							// a value it cannot open makes the click do nothing.
							if (action.updateSelection(new StructuredSelection(input))) {
								action.run();
							}
						}
					}
				};
			}
		}

		return fHyperlinkAdapter;
	}

	@Override
	protected IStringButtonField createStringButtonField() {
		// For example, a value type with a default editor yields a HyperlinkStringButtonField that
		// shares the same button adapter; a null handler falls back to the superclass widget.
		HyperlinkAdapter hyperlinkAdapter = getHyperlinkAdapter();
		if (hyperlinkAdapter != null) {
			return new HyperlinkStringButtonField(fWidgetFactory, hyperlinkAdapter, fButtonAdapter);
		} else {
			return super.createStringButtonField();
		}
	}

	/**
	 * Shows the message next to this field's text control. When that control is null, the message
	 * is dropped without notice.
	 */
	public void refreshMessage(IMessageManager mgr, IFormMessage message) {
		Control control = fStringButtonField.getTextControl();
		if (control != null) {
			mgr.addMessage(message.getMessageKey(), message.getMessageText(), message.getData(),
					message.getMessageType(), control);
		}
	}
}

/*
 * Extends the generic string field so that, when the bound property's value type has a default
 * editor, the field becomes a hyperlink whose link opens the current property value in that
 * editor. Otherwise it stays a plain text field. Each constructor path can take an explicit
 * hyperlink handler and a multi-line flag. When no handler is given, getHyperlinkAdapter derives
 * one lazily and caches it. createStringField and setEnabled both rely on that handler to decide
 * between the hyperlink behaviour and the superclass behaviour. refreshMessage attaches form
 * messages to the resulting text control.
 */
package com.calveria.commons.emf.ui.forms.generic.fields;

import com.calveria.ab.common.PlatformLogUtil;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.ui.forms.generic.Activator;
import com.calveria.commons.emf.ui.generic.fields.GenericStringField;

import org.artop.ecl.emf.ui.actions.BasicOpenInEditorAction;
import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.artop.ecl.emf.ui.util.EcoreUIUtil;
import org.artop.ecl.platform.messages.PlatformMessages;
import org.artop.ecl.platform.ui.fields.HyperlinkStringField;
import org.artop.ecl.platform.ui.fields.IStringField;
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
 * {@link GenericStringField} with {@link IGenericFormField} contract
 * implemented
 * 
 */
public class GenericStringFormField extends GenericStringField implements IGenericFormField {

	/**
	 * Link handler for the hyperlink variant. It is null until supplied or derived, and once set
	 * it is reused on every later call.
	 */
	private HyperlinkAdapter fHyperlinkAdapter;

	/**
	 * Defaults: no explicit handler and a single-line field.
	 */
	public GenericStringFormField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer) {
		this(propertyBinding, widgetFactory, adapterCustomizer, null, false);
	}

	/**
	 * Explicit handler, single-line field.
	 */
	public GenericStringFormField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer, HyperlinkAdapter hyperlinkAdapter) {
		this(propertyBinding, widgetFactory, adapterCustomizer, hyperlinkAdapter, false);
	}

	/**
	 * No explicit handler; only the line mode is chosen.
	 */
	public GenericStringFormField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer, boolean multiLine) {
		this(propertyBinding, widgetFactory, adapterCustomizer, null, multiLine);
	}

	/**
	 * Every binding-based constructor ends here. The handler is stored after super returns, and
	 * null defers the choice to getHyperlinkAdapter.
	 */
	public GenericStringFormField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer, HyperlinkAdapter hyperlinkAdapter, boolean multiLine) {
		super(propertyBinding, widgetFactory, adapterCustomizer, multiLine);
		fHyperlinkAdapter = hyperlinkAdapter;
	}

	/**
	 * Binds an EMF structural feature of owner, with no handler and a single line.
	 */
	public GenericStringFormField(Object owner, EStructuralFeature structuralFeature, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer) {
		this(owner, structuralFeature, widgetFactory, adapterCustomizer, null, false);

	}

	public GenericStringFormField(Object owner, EStructuralFeature structuralFeature, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer, HyperlinkAdapter hyperlinkAdapter) {
		this(owner, structuralFeature, widgetFactory, adapterCustomizer, hyperlinkAdapter, false);

	}

	public GenericStringFormField(Object owner, EStructuralFeature structuralFeature, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer, boolean multiLine) {
		this(owner, structuralFeature, widgetFactory, adapterCustomizer, null, multiLine);

	}

	/**
	 * Every structural-feature constructor ends here, with the same handler rule as the
	 * binding-based form.
	 */
	public GenericStringFormField(Object owner, EStructuralFeature structuralFeature, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer, HyperlinkAdapter hyperlinkAdapter, boolean multiLine) {
		super(owner, structuralFeature, widgetFactory, adapterCustomizer, multiLine);
		fHyperlinkAdapter = hyperlinkAdapter;
	}

	/**
	 * Lets the superclass bind owner and property, with no handler and a single line.
	 */
	public GenericStringFormField(Object owner, IProperty property, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer) {
		this(owner, property, widgetFactory, adapterCustomizer, null, false);

	}

	public GenericStringFormField(Object owner, IProperty property, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer, HyperlinkAdapter hyperlinkAdapter) {
		this(owner, property, widgetFactory, adapterCustomizer, hyperlinkAdapter, false);

	}

	public GenericStringFormField(Object owner, IProperty property, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer, boolean multiLine) {
		this(owner, property, widgetFactory, adapterCustomizer, null, multiLine);

	}

	/**
	 * Every property-based constructor ends here and stores the handler the same way.
	 */
	public GenericStringFormField(Object owner, IProperty property, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer adapterCustomizer, HyperlinkAdapter hyperlinkAdapter, boolean multiLine) {
		super(owner, property, widgetFactory, adapterCustomizer, multiLine);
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
			// A missing value type is only logged as a warning, so the field still falls back to
			// the plain text widget.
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
						// The value is read at click time, so the link follows later changes to
						// the property. The cast requires the binding to implement
						// ISinglePropertyBinding.
						Object input = ((ISinglePropertyBinding) fPropertyBinding).getPropertyValue();
						if (input != null) {
							BasicOpenInEditorAction action = new BasicOpenInEditorAction();
							// The editor action runs only if it accepts the one-element selection;
							// otherwise the click does nothing.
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
	protected IStringField createStringField() {
		// For example, a value type with a default editor yields a HyperlinkStringField built from
		// the widget factory; without a handler the superclass widget is used.
		HyperlinkAdapter hyperlinkAdapter = getHyperlinkAdapter();
		if (hyperlinkAdapter != null) {
			return new HyperlinkStringField(fWidgetFactory, hyperlinkAdapter);
		} else {
			return super.createStringField();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The handler is checked again here, so a field whose handler exists ignores the enabled
		// argument entirely.
		HyperlinkAdapter hyperlinkAdapter = getHyperlinkAdapter();
		if (hyperlinkAdapter != null) {
			// Text control of a hyperlink field always stays disabled
			fStringField.getTextControl().setEnabled(false);
		} else {
			// Without a handler, the superclass applies the flag as given.
			super.setEnabled(enabled);
		}
	}

	public void refreshMessage(IMessageManager mgr, IFormMessage message) {
		// Shows the message next to this field's text control; a null control drops the message
		// without notice.
		Control control = fStringField.getTextControl();
		if (control != null) {
			mgr.addMessage(message.getMessageKey(), message.getMessageText(), message.getData(),
					message.getMessageType(), control);
		}
	}
}

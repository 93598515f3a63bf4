/*
 * Abstract base for number form fields: the constructors only forward to GenericNumberField, and
 * refreshMessage targets the parent's text widget. The class also declares IGenericButtonFormField
 * and INumberSettingsChangedListener. Any of their methods the parent does not provide must come
 * from a concrete subclass.
 */
package com.calveria.commons.emf.ui.forms.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.ui.forms.generic.widgets.IFormWidgetFactory;
import com.calveria.commons.emf.ui.generic.fields.GenericNumberField;
import com.calveria.commons.emf.ui.generic.listeners.INumberSettingsChangedListener;

import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IMessageManager;

/**
 * The Class GenericNumberFormField.
 */

public abstract class GenericNumberFormField extends GenericNumberField implements IGenericButtonFormField, INumberSettingsChangedListener
{
  /**
   * Constructeur
   * @param propertyBinding IPropertyBinding
   * @param widgetFactory IFormWidgetFactory
   * @param bindingCustomizer IPropertyBindingCustomizer
   */
  protected GenericNumberFormField(IPropertyBinding propertyBinding, IFormWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer)
  {
    // These constructors are protected, so only subclasses build the field, each choosing one of
    // the three binding forms.
    super(propertyBinding, widgetFactory, bindingCustomizer);
  }

  /**
   * Constructeur
   * @param object Object
   * @param property IProperty
   * @param widgetFactory IFormWidgetFactory
   * @param bindingCustomizer IPropertyBindingCustomizer
   */
  protected GenericNumberFormField(Object object, IProperty property, IFormWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer)
  {
    super(object, property, widgetFactory, bindingCustomizer);
  }

  /**
   * Constructeur
   * @param object Object
   * @param feature EStructuralFeature
   * @param widgetFactory IFormWidgetFactory
   * @param bindingCustomizer IPropertyBindingCustomizer
   */
  protected GenericNumberFormField(Object object, EStructuralFeature feature, IFormWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer)
  {
    super(object, feature, widgetFactory, bindingCustomizer);
  }

  public void refreshMessage(IMessageManager messageManager, IFormMessage message)
  {
    // The number is edited in the parent's text widget, so that widget is the message target.
    Control control = this.text;
    // With no text widget the message is skipped. Otherwise a message with an existing key
    // replaces the earlier one on this control.
    if (control != null)
    {
      messageManager.addMessage(message.getMessageKey(), message.getMessageText(), message.getData(), message.getMessageType(), control);
    }
  }
}

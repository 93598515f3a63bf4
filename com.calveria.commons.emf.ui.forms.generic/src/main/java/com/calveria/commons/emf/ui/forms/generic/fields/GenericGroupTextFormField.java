/*
 * Form-aware variant of the grouped text field. The constructors pass straight through to the
 * parent, and refreshMessage hangs a form message on the parent's text widget.
 */
package com.calveria.commons.emf.ui.forms.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.ui.forms.generic.widgets.IFormWidgetFactory;
import com.calveria.commons.emf.ui.generic.fields.GenericGroupTextField;

import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IMessageManager;

public class GenericGroupTextFormField extends GenericGroupTextField implements IGenericFormField
{
  public GenericGroupTextFormField(IPropertyBinding propertyBinding, IFormWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, boolean readOnly)
  {
    super(propertyBinding, widgetFactory, bindingCustomizer, readOnly);
  }

  public GenericGroupTextFormField(Object object, IProperty property, IFormWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, boolean readOnly)
  {
    super(object, property, widgetFactory, bindingCustomizer, readOnly);
  }

  public GenericGroupTextFormField(Object object, EStructuralFeature feature, IFormWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, boolean readOnly)
  {
    super(object, feature, widgetFactory, bindingCustomizer, readOnly);
  }

  /**
   * FormFieldManager calls this once for each message of the field's feature; the text widget
   * fText is the decoration target.
   */
  public void refreshMessage(IMessageManager messageManager, IFormMessage message)
  {
    Control control = fText;
    // When fText is null the message is dropped rather than stored. Otherwise the manager replaces
    // any earlier message with the same key on that control.
    if (control != null)
    {
      messageManager.addMessage(message.getMessageKey(), message.getMessageText(), message.getData(), message.getMessageType(), control);
    }
  }
}

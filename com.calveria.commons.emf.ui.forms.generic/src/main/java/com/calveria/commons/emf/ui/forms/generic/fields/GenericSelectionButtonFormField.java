package com.calveria.commons.emf.ui.forms.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.ui.forms.generic.widgets.IFormWidgetFactory;
import com.calveria.commons.emf.ui.generic.fields.GenericSelectionButtonField;

import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IMessageManager;

/**
 * 
 * This class handles the message display on the GUI field
 * 
 */
public class GenericSelectionButtonFormField extends GenericSelectionButtonField implements IGenericFormField
{

  /**
   * Class constructor to manage the message display. E.g. mandatory fields
   */
  public GenericSelectionButtonFormField(IPropertyBinding propertyBinding, IFormWidgetFactory widgetFactory, IPropertyBindingCustomizer bindindCustomizer)
  {
    // The customizer is passed to the superclass unchanged; this class keeps no state of its own.
    super(propertyBinding, widgetFactory, bindindCustomizer);
  }

  /**
   * Class constructor to manage the message display. E.g. mandatory fields
   */
  public GenericSelectionButtonFormField(Object object, IProperty property, IFormWidgetFactory widgetFactory, IPropertyBindingCustomizer bindindCustomizer)
  {
    super(object, property, widgetFactory, bindindCustomizer);
  }

  /**
   * Class constructor to manage the message display. E.g. mandatory fields
   */
  public GenericSelectionButtonFormField(Object object, EStructuralFeature feature, IFormWidgetFactory widgetFactory, IPropertyBindingCustomizer bindindCustomizer)
  {
    super(object, feature, widgetFactory, bindindCustomizer);
  }

  /**
   * Display the structural data information.
   * 
   * @param messageManager Valid message manager
   * @param message The message to display
   */
  public void refreshMessage(IMessageManager messageManager, IFormMessage message)
  {
    // The message is attached to the selection button, the control that this field exposes for
    // decoration.
    Control control = fButtonField.getSelectionButton(null);

    // A null button means the message is not added at all, and it does not reach the form header
    // either.
    if (control != null)
    {
      // A message already added with the same key on this control is updated rather than
      // duplicated.
      messageManager.addMessage(message.getMessageKey(), message.getMessageText(), message.getData(), message.getMessageType(), control);
    }
  }
}

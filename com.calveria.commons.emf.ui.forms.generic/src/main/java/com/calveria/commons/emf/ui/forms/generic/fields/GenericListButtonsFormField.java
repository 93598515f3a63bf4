/*
 * Form-aware variant of the list-with-buttons field for many-valued properties. It swaps the
 * parent's list adapter for a GenericFormListAdapter tied to GenericNewWizard. It also attaches
 * form messages to the list control, so problems with the feature show on the list itself.
 */
package com.calveria.commons.emf.ui.forms.generic.fields;

import com.calveria.commons.emf.bindings.generic.IManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.ui.forms.generic.fields.adapters.GenericFormListAdapter;
import com.calveria.commons.emf.ui.generic.fields.GenericListButtonsField;
import com.calveria.commons.emf.ui.generic.wizards.GenericNewWizard;

import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.artop.ecl.platform.ui.fields.adapters.IListAdapter;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IMessageManager;

public class GenericListButtonsFormField extends GenericListButtonsField implements IGenericFormField
{
  public GenericListButtonsFormField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, IListAdapter listAdapter, ILabelProvider labelProvider, int buttonMask)
  {
    super(propertyBinding, widgetFactory, bindingCustomizer, listAdapter, labelProvider, buttonMask);
  }

  public GenericListButtonsFormField(Object object, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, IListAdapter listAdapter, ILabelProvider labelProvider, int buttonMask)
  {
    super(object, feature, widgetFactory, bindingCustomizer, listAdapter, labelProvider, buttonMask);
  }

  public GenericListButtonsFormField(Object object, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, IListAdapter listAdapter, ILabelProvider labelProvider, int buttonMask)
  {
    super(object, property, widgetFactory, bindingCustomizer, listAdapter, labelProvider, buttonMask);
  }

  /**
   * Passes the binding, label provider and button mask through unchanged and fixes the wizard
   * class to GenericNewWizard, so callers cannot choose another wizard here.
   */
  protected IListAdapter createListAdapter(IManyPropertyBinding propertyBinding, ILabelProvider labelProvider, Integer buttonMask)
  {
    return new GenericFormListAdapter(propertyBinding, labelProvider, buttonMask, GenericNewWizard.class);
  }
  
  public void refreshMessage(IMessageManager messageManager, IFormMessage message)
  {
    // The null argument is passed as-is to getListControl. A null result means no list control is
    // available, and the message is dropped.
    Control control = listField.getListControl(null);
    if (control != null)
    {
      // Messages with the same key replace each other on this control rather than piling up.
      messageManager.addMessage(message.getMessageKey(), message.getMessageText(), message.getData(), message.getMessageType(), control);
    }
  }
}

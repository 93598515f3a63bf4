/*
 * Pushes validation messages, grouped by model feature, onto the widgets of the managed fields.
 * Each managed property is looked up by its feature in the message map, and every message found is
 * handed to the field, provided that field implements IGenericFormField.
 */
package com.calveria.commons.emf.ui.forms.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.ui.generic.fields.IGenericField;
import com.calveria.commons.emf.ui.generic.manager.GenericFieldManager;

import java.util.Map;
import java.util.Set;

import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.ui.forms.IMessageManager;

/**
 * Calling <code>refreshMessages</code> method of a manager field will populate the Message Manager of the associated
 * reference document.
 */
public class FormFieldManager extends GenericFieldManager
{
  public void refreshMessages(IMessageManager messageManager, Map<EStructuralFeature, Set<IFormMessage>> messages)
  {
    for (IProperty property : fields.keySet())
    {
      if (messages.containsKey(property.getFeature()))
      {
        IGenericField field = fields.get(property);
        // Fields without form support are skipped silently, as are map entries whose feature has
        // no managed field.
        if (field instanceof IGenericFormField)
        {
          IGenericFormField formField = (IGenericFormField)field;
          for (IFormMessage message : messages.get(property.getFeature()))
          {
            formField.refreshMessage(messageManager, message);
          }
        }
      }
    }
  }
}

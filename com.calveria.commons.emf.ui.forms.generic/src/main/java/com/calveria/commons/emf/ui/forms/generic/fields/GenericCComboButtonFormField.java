/*
 * Adds form-message support and an optional hyperlink to a combo-with-button field bound to a
 * model property. When the combo is created, the hyperlink adapter is either the one given to a
 * constructor or one built on demand from the binding's value type. With an adapter the field
 * becomes a read-only hyperlink combo whose link opens the current property value in an editor;
 * without one the parent's combo is used. refreshMessage then attaches form messages to the combo
 * control.
 */
package com.calveria.commons.emf.ui.forms.generic.fields;

import com.calveria.ab.common.PlatformLogUtil;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.ui.forms.generic.Activator;
import com.calveria.commons.emf.ui.generic.adapters.IGenericButtonAdapter;
import com.calveria.commons.emf.ui.generic.fields.GenericCComboButtonField;

import org.artop.ecl.emf.ui.actions.BasicOpenInEditorAction;
import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.artop.ecl.emf.ui.util.EcoreUIUtil;
import org.artop.ecl.platform.messages.PlatformMessages;
import org.artop.ecl.platform.ui.fields.HyperlinkCComboButtonField;
import org.artop.ecl.platform.ui.fields.ICComboButtonField;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class GenericCComboButtonFormField extends GenericCComboButtonField implements IGenericFormField
{
  /**
   * Holds the caller-supplied adapter or the lazily built one. It stays null when the value type
   * has no default editor, so the lookup and its warning are repeated on each call.
   */
  private HyperlinkAdapter fHyperlinkAdapter = null;

  public GenericCComboButtonFormField(Object object, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, IGenericButtonAdapter button)
  {
    // Constructors without an adapter pass null, which leaves the choice to getHyperlinkAdapter.
    this(object, feature, widgetFactory, bindingCustomizer, button,null);
  }

  public GenericCComboButtonFormField(Object object, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, IGenericButtonAdapter button, HyperlinkAdapter hyperlinkAdapter)
  {
    super(object, feature, widgetFactory, bindingCustomizer, button);
    this.fHyperlinkAdapter = hyperlinkAdapter;
  }

  public GenericCComboButtonFormField(Object object, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, IGenericButtonAdapter button)
  {
    this(object, property, widgetFactory, bindingCustomizer, button, null);
  }

  public GenericCComboButtonFormField(Object object, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, IGenericButtonAdapter button, HyperlinkAdapter hyperlinkAdapter)
  {
    super(object, property, widgetFactory, bindingCustomizer, button);
    this.fHyperlinkAdapter = hyperlinkAdapter;
  }

  public GenericCComboButtonFormField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, IGenericButtonAdapter button)
  {
    this(propertyBinding, widgetFactory, bindingCustomizer, button, null);
  }

  public GenericCComboButtonFormField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, IGenericButtonAdapter button, HyperlinkAdapter hyperlinkAdapter)
  {
    super(propertyBinding, widgetFactory, bindingCustomizer, button);
    this.fHyperlinkAdapter = hyperlinkAdapter;
  }

  /**
   * Returns the cached or supplied adapter. Otherwise it builds one only when the value type is
   * known and a default editor is registered for it, and returns null in every other case.
   */
  private HyperlinkAdapter getHyperlinkAdapter()
  {
    if (fHyperlinkAdapter == null)
    {
      Class<?> valueType = fPropertyBinding.getValueType();
      if (valueType == null)
      {
        // A missing value type is only logged, not thrown
        PlatformLogUtil.logAsWarning(Activator.getPlugin(), new RuntimeException(NLS.bind(PlatformMessages.error_mustNotBeNull, "valueType"))); //$NON-NLS-1$
      }

      IEditorDescriptor editorDescriptor = EcoreUIUtil.getDefaultEditor(valueType);
      // Both checks are needed because a null type is only logged above and still reaches the
      // editor lookup.
      if ((valueType != null) && (editorDescriptor != null))
      {
        fHyperlinkAdapter = new HyperlinkAdapter()
        {
          /*
           * (non-Javadoc)
           * @see
           * org.eclipse.ui.forms.events.HyperlinkAdapter#linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent)
           */
          @Override
          public void linkActivated(HyperlinkEvent e)
          {
            // The value is read at click time, not when the adapter is built, so the link follows
            // later edits. The cast requires a single-valued binding.
            Object input = ((ISinglePropertyBinding)fPropertyBinding).getPropertyValue();
            // With no value set, a click does nothing.
            if (input != null)
            {
              BasicOpenInEditorAction action = new BasicOpenInEditorAction();
              // The action runs only if it accepts the selection; otherwise the click is ignored.
              if (action.updateSelection(new StructuredSelection(input)))
              {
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
  protected ICComboButtonField createCComboButtonField()
  {
    HyperlinkAdapter hyperlinkAdapter = getHyperlinkAdapter();
    if (hyperlinkAdapter != null)
    {
      // READ_ONLY stops typed input, so the value can only be picked from the list.
      return new HyperlinkCComboButtonField(SWT.READ_ONLY, fWidgetFactory, hyperlinkAdapter, fButtonAdapter);
    }
    else
    {
      return super.createCComboButtonField();
    }
  }

  public void refreshMessage(IMessageManager messageManager, IFormMessage message)
  {
    // The inner combo control is the message target, so the decoration sits on the combo itself
    // and not on the button.
    Control control = fCComboButtonField.getCComboControl();
    if (control != null)
    {
      // The manager keys messages per control, so a message with an existing key replaces the
      // earlier one instead of stacking a duplicate. With a null control the message is dropped.
      messageManager.addMessage(message.getMessageKey(), message.getMessageText(), message.getData(), message.getMessageType(), control);
    }
  }
}

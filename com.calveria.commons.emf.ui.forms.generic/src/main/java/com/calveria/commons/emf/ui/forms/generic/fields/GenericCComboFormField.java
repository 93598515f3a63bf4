/*
 * Adds form-message support and an optional hyperlink to a combo field bound to a model property.
 * createCComboField asks getHyperlinkAdapter for an adapter, which is either the one passed to a
 * constructor or one built on demand when the binding's value type has a default editor. With an
 * adapter the combo is read-only and its link opens the current property value; without one the
 * parent's combo is used. refreshMessage later attaches form messages to that combo's control.
 */
package com.calveria.commons.emf.ui.forms.generic.fields;

import com.calveria.ab.common.PlatformLogUtil;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.ui.forms.generic.Activator;
import com.calveria.commons.emf.ui.generic.fields.GenericCComboField;

import org.artop.ecl.emf.ui.actions.BasicOpenInEditorAction;
import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.artop.ecl.emf.ui.util.EcoreUIUtil;
import org.artop.ecl.platform.messages.PlatformMessages;
import org.artop.ecl.platform.ui.fields.HyperlinkCComboField;
import org.artop.ecl.platform.ui.fields.ICComboField;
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

public class GenericCComboFormField extends GenericCComboField implements IGenericFormField
{
  /**
   * Null until supplied or built. A type without an editor leaves it null, so each later call
   * repeats both the lookup and the warning.
   */
  private HyperlinkAdapter fHyperlinkAdapter = null;

  public GenericCComboFormField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer)
  {
    // The constructors without an adapter argument delegate with null, deferring to the lazy
    // lookup.
    this(propertyBinding, widgetFactory, bindingCustomizer, null);
  }

  public GenericCComboFormField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, HyperlinkAdapter hyperlinkAdapter)
  {
    super(propertyBinding, widgetFactory, bindingCustomizer);
    this.fHyperlinkAdapter = hyperlinkAdapter;
  }

  public GenericCComboFormField(Object object, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer)
  {
    this(object, feature, widgetFactory, bindingCustomizer, null);
  }

  public GenericCComboFormField(Object object, EStructuralFeature feature, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, HyperlinkAdapter hyperlinkAdapter)
  {
    super(object, feature, widgetFactory, bindingCustomizer);
    this.fHyperlinkAdapter = hyperlinkAdapter;
  }

  public GenericCComboFormField(Object object, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer)
  {
    this(object, property, widgetFactory, bindingCustomizer, null);
  }

  public GenericCComboFormField(Object object, IProperty property, IWidgetFactory widgetFactory, IPropertyBindingCustomizer bindingCustomizer, HyperlinkAdapter hyperlinkAdapter)
  {
    super(object, property, widgetFactory, bindingCustomizer);
    this.fHyperlinkAdapter = hyperlinkAdapter;
  }

  /**
   * Memoises the adapter. For example, a value type with a registered default editor yields a new
   * adapter kept in fHyperlinkAdapter, while a type with no editor yields null and nothing is
   * kept.
   */
  private HyperlinkAdapter getHyperlinkAdapter()
  {
    if (fHyperlinkAdapter == null)
    {
      Class<?> valueType = fPropertyBinding.getValueType();
      if (valueType == null)
      {
        // A missing value type is only logged, not thrown
        String msg = NLS.bind(PlatformMessages.error_mustNotBeNull, "valueType"); //$NON-NLS-1$
        PlatformLogUtil.logAsWarning(Activator.getPlugin(), new RuntimeException(msg));
      }

      IEditorDescriptor editorDescriptor = EcoreUIUtil.getDefaultEditor(valueType);
      // A null type still reaches the editor lookup above, so the adapter is built only when both
      // results are non-null.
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
            // Reads the property value at click time. The cast assumes the binding holds one
            // value, not a list.
            Object input = ((ISinglePropertyBinding)fPropertyBinding).getPropertyValue();
            if (input != null)
            {
              BasicOpenInEditorAction action = new BasicOpenInEditorAction();
              // Opens the editor only when the action accepts the one-element selection. A null
              // value or a rejected selection leaves the click without effect.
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
  
  /**
   * Overrides the parent's factory method, so the adapter decides which kind of combo is built.
   */
  protected ICComboField createCComboField()
  {
    HyperlinkAdapter hyperlinkAdapter = getHyperlinkAdapter();
    if (hyperlinkAdapter != null)
    {
      // The hyperlink variant is read-only, so values can only be chosen from the list, not typed.
      return new HyperlinkCComboField(SWT.READ_ONLY, fWidgetFactory, hyperlinkAdapter);
    }
    else
    {
      return super.createCComboField();
    }
  }

  public void refreshMessage(IMessageManager messageManager, IFormMessage message)
  {
    // Messages go to the combo control. If that control is null, the message is skipped and
    // nothing is kept for later.
    Control control = fCComboField.getCComboControl();
    if (control != null)
    {
      messageManager.addMessage(message.getMessageKey(), message.getMessageText(), message.getData(), message.getMessageType(), control);
    }
  }
}

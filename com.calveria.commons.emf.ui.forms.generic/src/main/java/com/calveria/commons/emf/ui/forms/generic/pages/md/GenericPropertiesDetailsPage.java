package com.calveria.commons.emf.ui.forms.generic.pages.md;

import com.calveria.commons.emf.ui.forms.generic.sections.GenericPropertiesSection;
import com.calveria.commons.emf.ui.forms.generic.util.GenericFormFieldFactory;

import java.util.Map;
import java.util.Set;

import org.artop.ecl.emf.editors.forms.layouts.LayoutFactory;
import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.artop.ecl.emf.properties.PropertyFilter;
import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.artop.ecl.emf.util.CodeBlock;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IMessageManager;

/**
 * This class represents generic properties form detail page intended to be used with Eclipse form based user interface.
 * <p>
 * <div class="WARNING">This class is not intended to be instantiated nor subclassed by all clients.</div>
 * </p>
 *
 */
public class GenericPropertiesDetailsPage extends AbstractDetailsPage {

   /**
    * Properties section added to the page.
    */
   protected GenericPropertiesSection propertiesSection;

   /**
    * Property filter used to manage the properties added to the page.
    */
   protected PropertyFilter propertyFilter;

   /**
    * Creates a form properties details page using the provided form page as input for the detail page. All properties
    * of the input object are added to the detail page.
    *
    * @param formPage
    *           The page in which the details page will be embedded.
    * @param key
    *           The object element which contents are display in the form fields defines in the details page.
    */
   public GenericPropertiesDetailsPage(AbstractFormPage formPage, Object key)
   {
      // Delegates with no property filter.
      this(formPage, key, null);
   }

   /**
    * Creates a form properties details page using the provided form page as input for the detail page. Only the
    * properties allowed the properties filter are added to the page.
    *
    * @param formPage
    *           The page in which the details page will be embedded.
    * @param key
    *           The object element which contents will be display in the form fields defines in the details page.
    * @param propertyFilter
    *           Property filter used to manage the properties added to the page.
    * @throws <tt>AssertionFailedException</tt>
    *            if formPage or key undefined.
    */
   public GenericPropertiesDetailsPage(AbstractFormPage formPage, Object key, PropertyFilter propertyFilter)
   {
      super(formPage, key);

      // The filter is only stored here and reaches the section when createContents builds it. A
      // filter set at construction and one set later through setPropertyFilter before creation
      // both take effect.
      this.propertyFilter = propertyFilter;
   }

   /**
    * Set the property filter used to manage the visible properties of the details page.
    *
    * @param propertyFilter
    *           the property filter to set.
    */
   public void setPropertyFilter(PropertyFilter propertyFilter)
   {
      this.propertyFilter = propertyFilter;
      // Before createContents there is no section yet; the stored filter is handed to it at
      // creation.
      if (propertiesSection != null) {
         propertiesSection.setPropertyFilter(propertyFilter);
      }
   }

   /**
    * Creates the details page. Create a properties section.
    */
   public void createContents(Composite parent)
   {
      // The layout is set on the parent before the section adds its controls to it.
      parent.setLayout(LayoutFactory.createDetailsTableWrapLayout(false, 1));
      // The factory is passed as a class and instantiated reflectively by the section, so it must
      // keep its public six-argument constructor.
      this.propertiesSection = new GenericPropertiesSection(formPage, key,
            GenericFormFieldFactory.class,
            propertyFilter);
      propertiesSection.createContent(managedForm, parent);
   }

   /**
    * Refreshes the properties details page. Refresh the properties section.
    */
   @Override
   protected void refreshPage()
   {
      // The section refresh runs through the CodeBlock's execRO on the editor's model root, not
      // directly on the UI call.
      new CodeBlock.ReturnVoid(getTransactionalFormEditor().getModelRoot()) {
         public void block()
         {
            // A refresh requested before createContents finds no section and does nothing.
            if (propertiesSection != null) {
               propertiesSection.refreshSection();
            }
         }
      }.execRO();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void refreshMessages(IMessageManager messageManager, Map<EStructuralFeature, Set<IFormMessage>> formMessagesMap)
   {
      propertiesSection.refreshMessages(messageManager, formMessagesMap);
   }
}

package com.calveria.commons.emf.ui.forms.generic.pages.md;

import org.artop.ecl.emf.editors.forms.layouts.LayoutFactory;
import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.artop.ecl.emf.editors.forms.sections.GenericContentsTreeSection;
import org.artop.ecl.emf.properties.PropertyFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IManagedForm;

/**
 * This class represents generic master field details block intended to be used
 * with Eclipse form based user interface.
 *
 * <div class="WARNING">This class is not intended to be instantiated nor subclassed by all clients.</div>
 *
 */
public class GenericMasterDetailsBlock extends AbstractViewerMasterFieldDetailsBlock {

   /**
    * Property filter used for creation of properties in the details block page.
    */
   protected PropertyFilter detailsPropertyFilter;

   /**
    * Create an instance with underlying form page and TODO transactional editor.
    * @param formPage
    */
   public GenericMasterDetailsBlock(AbstractFormPage formPage)
   {
      super(formPage);
   }

   /**
    * Set the property filter used for creation of properties in the details block pages. Should be called before the
    * creation of the block contents.
    *
    * @param propertyFilter
    *           The property filter to set.
    */
   public void setDetailsPropertyFilter(PropertyFilter propertyFilter)
   {
      // The filter is handed to each details page when doGetPage creates it. Pages already created
      // keep the filter they were given, and it is null if this is never called.
      this.detailsPropertyFilter = propertyFilter;
   }

   /**
    * Create body of the master part.
    */
   protected void doCreateMasterPart(IManagedForm managedForm, Composite parent, Object pageInput)
   {
      // The master area gets a single-column grid.
      parent.setLayout(LayoutFactory.createMasterGridLayout(false, 1));

      // Assigning masterViewerSection makes getMasterViewer non-null, which enables filter
      // application and a real isEmpty result.
      masterViewerSection = new GenericContentsTreeSection(formPage, pageInput);
      masterViewerSection.createContent(managedForm, parent);

   }

   /**
    * Do get page.
    */
   @Override
   protected IDetailsPage doGetPage(Object key)
   {
      // TODO Use IViewReference to create DeatilsPages
      return new GenericPropertiesDetailsPage(formPage, key, detailsPropertyFilter);
   }
}

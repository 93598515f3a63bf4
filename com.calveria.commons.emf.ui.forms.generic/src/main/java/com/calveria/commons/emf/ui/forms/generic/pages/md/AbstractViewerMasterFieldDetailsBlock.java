package com.calveria.commons.emf.ui.forms.generic.pages.md;

import java.util.HashSet;
import java.util.Set;

import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.artop.ecl.emf.editors.forms.sections.AbstractViewerFormSection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Extends <code>AbstractMasterFieldDetailsBlock</code> to support a master viewer.
 */
public abstract class AbstractViewerMasterFieldDetailsBlock extends AbstractMasterFieldDetailsBlock implements IDetailsPageProvider {

   /**
    * Section holding the master viewer.
    */
   protected AbstractViewerFormSection masterViewerSection;

   /**
    * Filters applied to the master viewer.
    */
   protected Set<ViewerFilter> masterViewerFilters = new HashSet<ViewerFilter>();

   /**
    * Create an instance with underlying form page and TODO transactional editor.
    * @param formPage
    */
   public AbstractViewerMasterFieldDetailsBlock(AbstractFormPage formPage)
   {
      super(formPage);
   }

   /**
    * Returns the table viewer which is on top of the master/details block.
    */
   public StructuredViewer getMasterViewer()
   {
      // This is null until a subclass assigns masterViewerSection while creating the master part,
      // so every caller checks for null.
      return masterViewerSection != null ? masterViewerSection.getViewer() : null;
   }

   /**
    * Add a <tt>org.eclipse.jface.viewers.ViewerFilter</tt> to <tt>masterViewerFilters</tt>
    * then reset <tt>getMasterViewer()</tt> filters.
    *
    * @param viewerFilter
    */
   public void addMasterViewerFilter(ViewerFilter viewerFilter)
   {
      // Filters added before the viewer exists are kept here and applied in createMasterPart.
      // Because this is a set, adding the same filter twice has no effect, and filter order is not
      // kept.
      masterViewerFilters.add(viewerFilter);
      if (getMasterViewer() != null) {
         // setFilters replaces the viewer's whole filter list with the set's current contents.
         getMasterViewer().setFilters(masterViewerFilters.toArray(new ViewerFilter[masterViewerFilters.size()]));
      }
   }

   /**
    * Remove a <tt>org.eclipse.jface.viewers.ViewerFilter</tt> from <tt>masterViewerFilters</tt>
    * then reset <tt>getMasterViewer()</tt> filters.
    *
    * @param viewerFilter
    */
   public void removeMasterViewerFilter(ViewerFilter viewerFilter)
   {
      masterViewerFilters.remove(viewerFilter);
      if (getMasterViewer() != null) {
         getMasterViewer().setFilters(masterViewerFilters.toArray(new ViewerFilter[masterViewerFilters.size()]));
      }
   }

   /**
    * Clear all the <tt>org.eclipse.jface.viewers.ViewerFilter</tt> added
    * to <tt>masterViewerFilters</tt> then reset <tt>getMasterViewer()</tt> filters.
    *
    * @see #addMasterViewerFilter(ViewerFilter)
    */
   public void clearMasterViewerFilters()
   {
      masterViewerFilters.clear();
      if (getMasterViewer() != null) {
         // An empty array removes every filter from the viewer.
         getMasterViewer().setFilters(new ViewerFilter[0]);
      }
   }

   /**
    * Create body of the master part and associate filter to master viewer.
    */
   protected final void createMasterPart(final IManagedForm managedForm, Composite parent)

   {
      // Filters collected before the viewer existed are applied right after the master part has
      // been built. The method is final so subclasses cannot skip this step.
      super.createMasterPart(managedForm, parent);
      if (getMasterViewer() != null) {
         getMasterViewer().setFilters(masterViewerFilters.toArray(new ViewerFilter[masterViewerFilters.size()]));
      }
   }

   /**
    * return true if the block is empty (list node).
    */
   public boolean isEmpty()
   {
      // A block whose master section has not been created yet counts as empty.
      return masterViewerSection != null ? masterViewerSection.isEmpty() : true;
   }
}

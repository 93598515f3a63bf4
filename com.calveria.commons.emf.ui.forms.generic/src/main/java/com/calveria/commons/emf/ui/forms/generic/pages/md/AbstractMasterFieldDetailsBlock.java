package com.calveria.commons.emf.ui.forms.generic.pages.md;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.artop.ecl.emf.editors.forms.BasicTransactionalFormEditor;
import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Concrete implementation of the <code>MasterDetailsBlock</code> class for the Master/Details
 * Eclipse form pattern.
 */
public abstract class AbstractMasterFieldDetailsBlock extends MasterDetailsBlock implements IDetailsPageProvider {

   /**
    * Form page hosting the block.
    */
   protected AbstractFormPage formPage;

   /**
    * Details pages created by this block.
    */
   protected Set<IDetailsPage> detailsPages = new HashSet<IDetailsPage>();

   /**
    * Create an instance with underlying form page and TODO transactional editor.
    * @param formPage
    * @throws <tt>AssertionFailedException</tt> if formPage undefined.
    */
   public AbstractMasterFieldDetailsBlock(AbstractFormPage formPage)
   {
      // The form page is the source of the editor and its model root for every later call, so a
      // null page is rejected here and not at UI creation.
      Assert.isNotNull(formPage);

      this.formPage = formPage;
   }

   /**
    * Returns the transactional editor that drive the Table/Details block.
    */
   public BasicTransactionalFormEditor getTransactionalFormEditor()
   {
      return formPage.getTransactionalFormEditor();
   }

   /**
    * Returns model rood associated with the block.
    */
   public Object getPageInput()
   {
      // The model root is read from the editor on each call and not cached, so it always reflects
      // the editor's current root.
      return getTransactionalFormEditor().getModelRoot();
   }

   /**
    * This method is used for creating user interface in a top level part of the master detail block.
    * It will be called to create the master part of the block and should be implemented
    * using toolkit.
    *
    * @param managedForm
    *           the managed form to use to create the master part
    * @param parent
    *           the parent composite.
    */
   protected void createMasterPart(final IManagedForm managedForm, Composite parent)
   {
      FormToolkit toolkit = managedForm.getToolkit();
      // The subclass body goes into a composite made by the managed form's toolkit, so it takes
      // the form's look; doCreateMasterPart receives this composite, not the raw parent.
      Composite masterClient = toolkit.createComposite(parent);
      doCreateMasterPart(managedForm, masterClient, getPageInput());
   }

   /**
    * Create body of the master part.
    */
   protected abstract void doCreateMasterPart(IManagedForm managedForm, Composite parent, Object pageInput);

   /**
    * Creates the actions for the details toolbar.
    * TODO to be renamed
    *
    * @param managedForm
    *           the managed form for the actions
    */
   protected void createToolBarActions(IManagedForm managedForm)
   {
   }

   /**
    * Register the page (user implementation).
    *
    * Must associate a detail provider with the details part.
    * ex :
    * detailsPart.setPageProvider(this) ; *or*
    * detailsPart.setPageProvider(new YourDetailsProvider())
    */
   protected void registerPages(DetailsPart detailsPart)
   {
      // The block serves as its own page provider, so getPageKey and getPage answer the details
      // part. An override that registers no provider leaves the details part without pages.
      detailsPart.setPageProvider(this);
   }

   /**
    * Called when a page is being requested for a selection object.
    */
   public Object getPageKey(Object object)
   {
      // Each selected object is its own key, so every distinct selected object gets its own page
      // request.
      return object;
   }

   /**
    * Returns the page that represents the provided key.
    */
   public IDetailsPage getPage(Object key)
   {
      // Only non-null pages are recorded, and the set keeps a page once even when it is returned
      // for several keys.
      IDetailsPage page = doGetPage(key);
      if (page != null) {
         detailsPages.add(page);
      }
      return page;
   }

   /**
    * Do get page
    *
    * @param key
    * @return the details page for the key, or <code>null</code>
    */
   protected IDetailsPage doGetPage(Object key)
   {
      // By default no page exists for any key, so the details part stays empty until a subclass
      // overrides this.
      return null;
   }

   /**
    * Refreshes the master details block UI during editing when model elements are altered,
    * added, or deleted.
    */
   public void refreshBlock()
   {
      // detailsPart stays null until the block content is created, so a refresh before that does
      // nothing.
      if (detailsPart != null) {
         try {
            detailsPart.refresh();
         } catch (SWTException swte) {
            // Ignores widgets that became invalid during the refresh
         }
      }
   }

   /**
    * Refresh the messages of the form page showing the selected object: the messages are those of that object.
    *
    * @param messageManager
    *           the message manager for which changes need to be reported.
    * @param formMessagesMap
    *           the map of messages that have occurred since the last refresh. May be <code>null</code> if the form
    *           operation has been cancelled.
    */
   public void refreshMessages(IMessageManager messageManager, Map<EStructuralFeature, Set<IFormMessage>> formMessagesMap)
   {
      // Only pages extending AbstractDetailsPage take messages; other pages, and a missing details
      // part, are skipped.
      IDetailsPage detailsPage = detailsPart != null ? detailsPart.getCurrentPage() : null;
      if (detailsPage instanceof AbstractDetailsPage) {
         ((AbstractDetailsPage) detailsPage).refreshMessages(messageManager, formMessagesMap);
      }
   }
}

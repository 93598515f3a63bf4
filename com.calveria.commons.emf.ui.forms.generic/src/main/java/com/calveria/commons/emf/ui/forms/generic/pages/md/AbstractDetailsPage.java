package com.calveria.commons.emf.ui.forms.generic.pages.md;

import java.util.Map;
import java.util.Set;

import org.artop.ecl.emf.editors.forms.BasicTransactionalFormEditor;
import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;

/**
 * This implementation of the {@link IDetailsPage} interface should be used
 * with Eclipse form based user interface as pages included in a Master/Details Eclipse form block.
 * <p/>
 *
 * <p/>
 * <div class="WARNING">This class is not intended to be instantiated nor
 * subclassed by all clients.</div>
 * <p/>
 */
public abstract class AbstractDetailsPage implements IDetailsPage {

   /**
    * Form page associated with details page.
    */
   protected AbstractFormPage formPage;

   /**
    * Input object for the details page.
    */
   protected Object key;

   /**
    * Eclipse form managed by details page.
    */
   protected IManagedForm managedForm;

   /**
    * Creates a form details page using the provided form page as input for
    * the detail page.
    *
    * @param formPage
    *           The page in which the details page will be embedded.
    * @param key
    *           The object element which contents will be display in the
    *           form fields defines in the details page.
    * @throws <tt>AssertionFailedException</tt>
    *            if formPage or key undefined.
    */
   public AbstractDetailsPage(AbstractFormPage formPage, Object key)
   {
      // A page is never built without a form page and a key; getTransactionalFormEditor
      // dereferences formPage without a check.
      Assert.isNotNull(formPage);
      Assert.isNotNull(key);

      this.formPage = formPage;
      this.key = key;
   }

   /**
    * Called immediately after the part has been created to allow for extra
    * configuration after widgets created.
    *
    * @param form
    *           the parent form.
    */
   public void initialize(IManagedForm form)
   {
      // managedForm stays null until this is called, so subclasses must not use it earlier.
      this.managedForm = form;
   }

   /**
    * Called to set the details page input.
    *
    * @param input
    *           the new details page input
    * @return <code>true</code> if the new input can be accepted;
    *         <code>false</code> otherwise.
    */
   public boolean setFormInput(Object input)
   {
      // Every new input is rejected; the page shows only the key fixed at construction.
      return false;
   }

   /**
    * Called to set the focus on the part.
    */
   public void setFocus()
   {
   }

   /**
    * Refreshes the part.
    */
   public void refresh()
   {
      // This delegates to refreshPage, which does nothing here; subclasses override refreshPage to
      // update their fields.
      refreshPage();
   }

   /**
    * Returns whether the part is stale or not. The part is stale if keep in memory is SWT control that is no more
    * valid.
    */
   public boolean isStale()
   {
      // This always reports not stale, so the managed form never rebuilds this part for staleness.
      return false;
   }

   /**
    * Returns whether the part is dirty or not.
    */
   public boolean isDirty()
   {
      // This is never dirty, which matches the empty commit below: nothing is held back for
      // saving.
      return false;
   }

   /**
    * Commit changes done to the part
    *
    * @param onSave
    *           <code>true</code> if the commit is part of the form save
    *           operation.
    */
   public void commit(boolean onSave)
   {
   }

   /**
    * Disposes the part.
    */
   public void dispose()
   {
   }

   /**
    * Method notifying the part about selection change in the managed form.
    * The part should enable or disable itself and react to a selection based
    * on its internal logic.
    *
    * @param part
    *           the part that lost or received the focus. Can be
    *           <code>null</code>.
    * @param selection
    *           selection in a managed form.
    */
   public void selectionChanged(IFormPart part, ISelection selection)
   {
      // The selection is ignored; the page just refreshes its content for its own key.
      refreshPage();
   }

   /**
    * Return transactional editor hosting by the form page
    *
    * @return <code>BasicTransactionalEditor</code>
    */
   public BasicTransactionalFormEditor getTransactionalFormEditor()
   {
      // formPage is non-null by the constructor asserts.
      return formPage.getTransactionalFormEditor();
   }

   /**
    * Refresh contents of the details page.
    *
    * TODO Improve refresh management to avoid invalid SWT control. We could
    * use isStale method to detect if a part is no more valid. Refactor and
    * reuse refresh technics already used in AbstractFormSectionPart.
    */
   protected void refreshPage()
   {
   }

   /**
    * Adds all the currently active form messages related to this part to the message manager. If invoked as a result of
    * cancel operation, the provided form messages map is <code>null</code>.
    *
    * @param messageManager
    *           the message manager.
    * @param formMessagesMap
    *           the map of messages that have occurred since the last refresh. May be <code>null</code> if the form
    *           operation has been cancelled.
    */
   public void refreshMessages(IMessageManager messageManager, Map<EStructuralFeature, Set<IFormMessage>> formMessagesMap)
   {
   }
}

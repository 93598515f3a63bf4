package com.calveria.commons.emf.ui.forms.generic.pages.md;

import java.util.Map;
import java.util.Set;

import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.artop.ecl.emf.ui.forms.messages.IFormMessage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * This class represents generic properties form page intended to be used
 * inside an Eclipse form based user interface.
 *
 * <div class="WARNING">This class is not intended to be instantiated nor subclassed by all clients.</div>
 *
 */
public class GenericMasterDetailsPage extends AbstractFormPage {

   /**
    * Master Details block of the form page.
    */
   protected GenericMasterDetailsBlock masterDetailsBlock;

   public GenericMasterDetailsPage(FormEditor editor, String label)
   {
      super(editor, label);
   }

   /**
    * Create form content.
    */
   @Override
   protected void doCreateFormContent(IManagedForm managedForm)
   {
      // The block exists only after this runs. Refresh, message refresh, isEmpty and
      // doGetSelectionViewer all dereference it without a null check.
      masterDetailsBlock = new GenericMasterDetailsBlock(this);
      masterDetailsBlock.createContent(managedForm);
   }

   /**
    * Refresh the page (user implementation).
    */
   @Override
   protected void doRefreshPage()
   {
      masterDetailsBlock.refreshBlock();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void doRefreshMessages(IMessageManager messageManager, Map<EStructuralFeature, Set<IFormMessage>> formMessagesMap)
   {
      // formMessagesMap may be null when the form operation was cancelled; the block receives it
      // unchanged.
      masterDetailsBlock.refreshMessages(messageManager, formMessagesMap);
   }

   @Override
   public boolean isEmpty()
   {
      // This is true while the block has no master section yet, or when that section is empty.
      return masterDetailsBlock.isEmpty();
   }

   /**
    * Returns underlying master details block main viewer.
    *
    * {@inheritDoc}
    */
   @Override
   protected Viewer doGetSelectionViewer()
   {
      // This may be null if the master section has not been created.
      return masterDetailsBlock.getMasterViewer();
   }
}

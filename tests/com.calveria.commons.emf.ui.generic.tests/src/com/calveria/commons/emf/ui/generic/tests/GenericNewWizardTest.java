/*
 * Each test builds a GenericNewWizard on an owner and a feature of the library model and opens it
 * in a WizardDialog through open. Creating the dialog already adds the new object to the feature;
 * Finish keeps it and Cancel removes it again. Around that, the tests check the page fields,
 * contributed and overridden delegates, mandatory values, the operation history listener and the
 * automatic validation preference. The tests that switch that preference on set it back to false
 * in finally.
 */
package com.calveria.commons.emf.ui.generic.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.Property;
import com.calveria.commons.emf.ui.generic.fields.GenericComboField;
import com.calveria.commons.emf.ui.generic.fields.GenericListButtonsField;
import com.calveria.commons.emf.ui.generic.fields.GenericStringField;
import com.calveria.commons.emf.ui.generic.fields.IGenericField;
import com.calveria.commons.emf.ui.generic.wizards.GenericNewWizard;
import com.calveria.commons.emf.ui.generic.wizards.delegates.GenericNewWizardDelegate;
import com.calveria.commons.emf.ui.generic.wizards.pages.AbstractChooseTypeWizardPage;
import com.calveria.commons.emf.ui.generic.wizards.pages.GenericNewWizardPage;

/**
 * The new-object wizard on an owner and a feature, in a wizard dialog driven through its buttons.
 */
public class GenericNewWizardTest extends AbstractGenericUiTest {

	private static final String AUTOMATIC_VALIDATION = "automatic_validation_enablement"; //$NON-NLS-1$

	/**
	 * create builds the shell and shows the starting page without entering the modal loop of open,
	 * so the test can press the dialog's buttons itself.
	 */
	private WizardDialog open(IWizard wizard) {
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		return dialog;
	}

	/**
	 * The list is read from the library on each call, so the count after Cancel reflects the
	 * removal.
	 */
	private List<?> members() {
		return (List<?>) get(library, "members"); //$NON-NLS-1$
	}

	/**
	 * The library has two members before the wizard and three after create, so the new object is
	 * at index 2. The page's fields are matched by feature name: name gets a string field,
	 * favourite a combo field and borrowed a list buttons field. An empty name shows an error
	 * naming 'name' and blocks Finish, and "Cy" clears it.
	 */
	@Test
	public void newObjectIsAddedAsTheWizardOpensValidatedAndKeptOnFinish() {
		GenericNewWizard wizard = new GenericNewWizard(library, feature(library, "members")); //$NON-NLS-1$
		WizardDialog dialog = open(wizard);
		assertEquals(3, members().size());
		EObject cy = (EObject) members().get(2);
		GenericNewWizardPage page = (GenericNewWizardPage) wizard.getPages()[0];
		List<Class<?>> kinds = Arrays.<Class<?>> asList(GenericStringField.class, GenericComboField.class, GenericListButtonsField.class);
		for (IGenericField field : wizard.getFieldManager(page).getManagedFields()) {
			List<String> names = Arrays.asList("name", "favourite", "borrowed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// names.indexOf picks the expected class at the same index in kinds; a feature missing
			// from names gives -1 and makes kinds.get throw.
			assertSame(kinds.get(names.indexOf(field.getProperty().getFeature().getName())), field.getClass());
		}
		Text name = find(page.getControl(), Text.class, t -> true);
		name.setText("C"); //$NON-NLS-1$
		// The name goes to "C" and back to empty, so the empty value comes from an edit of the
		// field.
		name.setText(""); //$NON-NLS-1$
		assertTrue(page.getErrorMessage(), page.getErrorMessage().contains("'name'")); //$NON-NLS-1$
		assertFalse(wizard.canFinish());
		name.setText("Cy"); //$NON-NLS-1$
		assertNull(page.getErrorMessage());
		press(dialog.getShell(), IDialogConstants.FINISH_ID);
		assertSame(cy, wizard.getNewPropertyValue());
		assertEquals("Cy", get(cy, "name")); //$NON-NLS-1$ //$NON-NLS-2$
		assertSame(cy, members().get(2));
	}

	/**
	 * Cancel takes the member count from 3 back to 2, detaches the new object from its resource
	 * and leaves no new value.
	 */
	@Test
	public void cancelRemovesTheNewObject() {
		GenericNewWizard wizard = new GenericNewWizard(library, feature(library, "members")); //$NON-NLS-1$
		WizardDialog dialog = open(wizard);
		EObject cy = (EObject) members().get(2);
		press(dialog.getShell(), IDialogConstants.CANCEL_ID);
		assertEquals(2, members().size());
		assertNull(cy.eResource());
		assertNull(wizard.getNewPropertyValue());
	}

	@Test
	public void contributedDelegateChoosesTheConcreteTypeOfAnAbstractFeature() {
		GenericNewWizard wizard = new GenericNewWizard(library, feature(library, "items")); //$NON-NLS-1$
		WizardDialog dialog = open(wizard);
		// the example's ItemWizardDelegate, contributed through newWizards, starts with its choose-type page
		assertTrue(wizard.getPages()[0] instanceof AbstractChooseTypeWizardPage);
		List<?> items = (List<?>) get(library, "items"); //$NON-NLS-1$
		assertEquals(2, items.size());
		// The Next button is found by its data, which holds its IDialogConstants id as an Integer;
		// it stays disabled until a type is chosen.
		assertFalse(find(dialog.getShell(), Button.class, b -> Integer.valueOf(IDialogConstants.NEXT_ID).equals(b.getData())).isEnabled());
		select(find(wizard.getPages()[0].getControl(), Combo.class, c -> true), "Magazine"); //$NON-NLS-1$
		press(dialog.getShell(), IDialogConstants.NEXT_ID);
		// Next with Magazine chosen creates the object, taking items from 2 to 3, and the second
		// page edits it.
		assertEquals(3, items.size());
		type(find(wizard.getPages()[1].getControl(), Text.class, t -> true), "Wired"); //$NON-NLS-1$
		press(dialog.getShell(), IDialogConstants.FINISH_ID);
		EObject magazine = (EObject) wizard.getNewPropertyValue();
		assertTrue(items.contains(magazine));
		assertEquals("Magazine", magazine.eClass().getName()); //$NON-NLS-1$
		assertEquals("Wired", get(magazine, "title")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * favourite has the abstract type Item, and the default delegate offers no choose-type page,
	 * so dialog.create ends in a RuntimeException naming that type. The preference is switched on
	 * first, so the test can check that the wizard restores it even when create fails.
	 */
	@Test
	public void defaultDelegateRefusesAnAbstractTypeWithoutChooseTypePage() {
		@SuppressWarnings("deprecation")
		Preferences preferences = org.artop.ecl.emf.validation.Activator.getDefault().getPluginPreferences();
		preferences.setValue(AUTOMATIC_VALIDATION, true);
		EObject ada = child("members", 0); //$NON-NLS-1$
		WizardDialog dialog = new WizardDialog(shell, new GenericNewWizard(ada, feature(ada, "favourite"))); //$NON-NLS-1$
		whenOpen(MessageDialog.class, s -> press(s, IDialogConstants.OK_ID));
		try {
			dialog.create();
			// fail throws an AssertionError, which is no RuntimeException and so is not caught by
			// the catch block below.
			fail();
		} catch (RuntimeException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("abstract type com.calveria.commons.example.model.Item")); //$NON-NLS-1$
			// the automatic validation turned off for the wizard is on again
			assertTrue(preferences.getBoolean(AUTOMATIC_VALIDATION));
		} finally {
			preferences.setValue(AUTOMATIC_VALIDATION, false);
			// The shell is disposed here because the failed create never hands the dialog to a
			// normal close.
			dialog.getShell().dispose();
		}
	}

	@Test
	public void eachGenericPageOfTheWizardHasItsOwnIndex() {
		final IProperty property = new Property(feature(library, "members")); //$NON-NLS-1$
		// The instance initializer of the anonymous subclass runs after the GenericNewWizard
		// constructor and replaces its wizardDelegate.
		GenericNewWizard wizard = new GenericNewWizard(library, property) {
			{
				wizardDelegate = new GenericNewWizardDelegate(library, property, customizer) {
					@Override
					public List<IWizardPage> getPages() {
						List<IWizardPage> pages = super.getPages();
						// The delegate returns the list from super with one more
						// GenericNewWizardPage appended. The page at index 1 must be titled "Page
						// 1", so each page asks getPageTitle with its own index.
						pages.add(new GenericNewWizardPage(this));
						return pages;
					}

					@Override
					public String getPageTitle(int index) {
						return "Page " + index; //$NON-NLS-1$
					}
				};
			}
		};
		open(wizard);
		assertEquals("Page 1", wizard.getPages()[1].getTitle()); //$NON-NLS-1$
	}

	@Test
	public void closedWizardNoLongerListensToTheOperationHistory() {
		final List<OperationHistoryEvent> events = new ArrayList<OperationHistoryEvent>();
		GenericNewWizard wizard = new GenericNewWizard(library, feature(library, "members")) { //$NON-NLS-1$
			@Override
			protected IOperationHistoryListener createOperationHistoryListener() {
				// The listener records each history event into events, so its size counts what the
				// wizard heard.
				return events::add;
			}
		};
		press(open(wizard).getShell(), IDialogConstants.CANCEL_ID);
		int heard = events.size();
		// The count after Cancel is the baseline; the undo that follows must add nothing, so the
		// listener has been removed by then.
		assertTrue(heard > 0);
		undo();
		assertEquals(heard, events.size());
	}

	@Test
	public void mandatoryValueOfTheDelegateIsRequiredBeforeFinish() {
		final IProperty property = new Property(feature(library, "members")); //$NON-NLS-1$
		// isMandatory returns true only for favourite. With a name of "Cy" and no favourite, the
		// page shows the mandatory message. Picking Byte in the combo lets Finish set the new
		// member's favourite to items index 1.
		GenericNewWizard wizard = new GenericNewWizard(library, property) {
			{
				wizardDelegate = new GenericNewWizardDelegate(library, property, customizer) {
					@Override
					public boolean isMandatory(int index, IProperty mandatory) {
						return "favourite".equals(mandatory.getFeature().getName()); //$NON-NLS-1$
					}
				};
			}
		};
		WizardDialog dialog = open(wizard);
		Composite control = (Composite) wizard.getPages()[0].getControl();
		find(control, Text.class, t -> true).setText("Cy"); //$NON-NLS-1$
		assertEquals("A value of Favourite is mandatory.", ((GenericNewWizardPage) wizard.getPages()[0]).getErrorMessage()); //$NON-NLS-1$
		select(find(control, Combo.class, c -> true), "Byte"); //$NON-NLS-1$
		press(dialog.getShell(), IDialogConstants.FINISH_ID);
		assertSame(child("items", 1), get((EObject) members().get(2), "favourite")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void finishValidatesTheNewObjectIntoProblemMarkersOfTheModelFile() throws Exception {
		@SuppressWarnings("deprecation")
		Preferences preferences = org.artop.ecl.emf.validation.Activator.getDefault().getPluginPreferences();
		// While the wizard is open the preference reads false. After performFinish and close it is
		// true again, and the validation job then marks the unnamed new member.
		preferences.setValue(AUTOMATIC_VALIDATION, true);
		try {
			GenericNewWizard wizard = new GenericNewWizard(library, feature(library, "members")); //$NON-NLS-1$
			WizardDialog dialog = open(wizard);
			assertFalse(preferences.getBoolean(AUTOMATIC_VALIDATION));
			// The URI of the new member is taken before finish, while its name is still unset, for
			// comparison with the marker.
			String unnamed = EcoreUtil.getURI((EObject) members().get(2)).toString();
			assertTrue(wizard.performFinish());
			dialog.close();
			assertTrue(preferences.getBoolean(AUTOMATIC_VALIDATION));
			// the validation job sets the attributes of each marker after creating it
			long deadline = System.currentTimeMillis() + 10000;
			IMarker[] markers;
			// The loop waits while there is no problem marker or the first has no URI attribute
			// yet, for at most 10000 ms. It dispatches UI events and sleeps 20 ms only when none
			// is pending. At the deadline, markers holds the last read, and the asserts report
			// what was found.
			while (((markers = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO)).length == 0
					|| markers[0].getAttribute(EValidator.URI_ATTRIBUTE) == null) && System.currentTimeMillis() < deadline) {
				if (!Display.getCurrent().readAndDispatch()) {
					Thread.sleep(20);
				}
			}
			assertEquals(1, markers.length);
			assertEquals(unnamed, markers[0].getAttribute(EValidator.URI_ATTRIBUTE));
			assertTrue(markers[0].getAttribute(IMarker.MESSAGE, "").contains("'name'")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			preferences.setValue(AUTOMATIC_VALIDATION, false);
		}
	}
}

/*
 * Each test builds one generic field on an object of the example library model. It then drives the
 * field's SWT widgets, or the dialog that its button opens, and checks the feature value on the
 * model object. Several tests then call undo and refreshField and check that the widget shows the
 * earlier value again, which checks the binding in both directions. Dialogs are answered by
 * handlers registered with whenOpen before the press that opens them. The last test has the field
 * factory and the field manager build and refresh every accepted field of one item.
 */
package com.calveria.commons.emf.ui.generic.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.artop.ecl.emf.properties.PropertyFilter;
import org.artop.ecl.platform.ui.fields.IField;
import org.artop.ecl.platform.ui.fields.IStringButtonField;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.ui.celleditor.FeatureEditorDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.calveria.commons.emf.ui.generic.adapters.AbstractGenericButtonAdapter;
import com.calveria.commons.emf.ui.generic.adapters.GenericCComboButtonAdapter;
import com.calveria.commons.emf.ui.generic.dialogs.GenericEditListDialog;
import com.calveria.commons.emf.ui.generic.dialogs.NumberFormatSettingsDialog;
import com.calveria.commons.emf.ui.generic.fields.GenericCComboButtonField;
import com.calveria.commons.emf.ui.generic.fields.GenericCComboField;
import com.calveria.commons.emf.ui.generic.fields.GenericComboButtonField;
import com.calveria.commons.emf.ui.generic.fields.GenericComboField;
import com.calveria.commons.emf.ui.generic.fields.GenericGroupTextField;
import com.calveria.commons.emf.ui.generic.fields.GenericListButtonsField;
import com.calveria.commons.emf.ui.generic.fields.GenericMasterDetailsField;
import com.calveria.commons.emf.ui.generic.fields.GenericNumberField;
import com.calveria.commons.emf.ui.generic.fields.GenericSelectionButtonField;
import com.calveria.commons.emf.ui.generic.fields.GenericStringButtonField;
import com.calveria.commons.emf.ui.generic.fields.GenericStringField;
import com.calveria.commons.emf.ui.generic.fields.IGenericField;
import com.calveria.commons.emf.ui.generic.fields.IGenericStringField;
import com.calveria.commons.emf.ui.generic.listeners.NumberSettingsChangedEvent;
import com.calveria.commons.emf.ui.generic.manager.GenericFieldManager;
import com.calveria.commons.emf.ui.generic.util.GenericFieldFactory;
import com.calveria.commons.emf.ui.generic.util.IButtonTypes;

/**
 * Each kind of field writes the model through its binding, as the user edits its real widgets, and
 * shows the model again after refreshField; the field factory makes the fields of an object.
 */
public class GenericFieldsTest extends AbstractGenericUiTest {

	/**
	 * In the grid composite, made with composite(false), a plain setText on the Text already
	 * writes the name. The form composite, made with composite(true), is edited through type
	 * instead. There a text that does not parse for the int attribute leaves the model unchanged.
	 */
	@Test
	public void stringFieldWritesEachChangeInAGridAndOnFocusOutInAForm() {
		GenericStringField name = new GenericStringField(library, feature(library, "name"), widgetFactory, customizer); //$NON-NLS-1$
		name.createContent(composite(false));
		Text text = (Text) name.getTextControl();
		assertEquals("City library", text.getText()); //$NON-NLS-1$
		text.setText("Town library"); //$NON-NLS-1$
		assertEquals("Town library", get(library, "name")); //$NON-NLS-1$ //$NON-NLS-2$
		// undo takes back the write made through the field, and refreshField then reads the
		// restored feature value into the Text.
		undo();
		name.refreshField();
		assertEquals("City library", text.getText()); //$NON-NLS-1$

		// an int attribute; a text that is no number keeps the model and shows it again
		EObject dune = child("items", 0); //$NON-NLS-1$
		GenericStringField year = new GenericStringField(dune, feature(dune, "year"), widgetFactory, customizer); //$NON-NLS-1$
		year.createContent(composite(true));
		Text yearText = (Text) year.getTextControl();
		assertEquals("1965", yearText.getText()); //$NON-NLS-1$
		type(yearText, "1999"); //$NON-NLS-1$
		assertEquals(1999, get(dune, "year")); //$NON-NLS-1$
		// "soon" is no int, so year stays 1999 and the Text is set back to the model value instead
		// of keeping the typed text.
		type(yearText, "soon"); //$NON-NLS-1$
		assertEquals(1999, get(dune, "year")); //$NON-NLS-1$
		assertEquals("1999", yearText.getText()); //$NON-NLS-1$
	}

	/**
	 * The anonymous adapter gets its dialog from createDialog and handles OK in doPerformOk. It
	 * writes the picked item's title into the field's Text, not into Bob's favourite feature. So
	 * the name feature changes only after the Text is committed by a focus-out.
	 */
	@Test
	public void stringButtonFieldTakesTheValuePickedInTheDialogOfItsAdapter() {
		EObject bob = child("members", 1); //$NON-NLS-1$
		// The title feature is taken from the first item and is then read on whatever item the
		// user picks, here "Byte".
		final EStructuralFeature title = feature(child("items", 0), "title"); //$NON-NLS-1$ //$NON-NLS-2$
		AbstractGenericButtonAdapter adapter = new AbstractGenericButtonAdapter(bob, feature(bob, "favourite"), widgetFactory) { //$NON-NLS-1$
			@Override
			protected Dialog createDialog(IGenericField field) {
				return new GenericEditListDialog(null, fPropertyOwner, fProperty, fWidgetFactory, field);
			}

			@Override
			protected void doPerformOk(IField field, GenericEditListDialog dialog) {
				// Only the first selected element is used; the handler below selects the single
				// entry "Byte", so this is that item.
				EObject item = (EObject) ((IStructuredSelection) dialog.getSelection()).getFirstElement();
				((IStringButtonField) field).setText((String) item.eGet(title));
			}
		};
		Composite form = composite(true);
		GenericStringButtonField name = new GenericStringButtonField(bob, feature(bob, "name"), widgetFactory, customizer, adapter); //$NON-NLS-1$
		name.createContent(form);
		Text text = (Text) name.getTextControl();
		// The handler must be registered before the press, because the dialog is modal. It picks
		// "Byte" in the first List widget found in the dialog and presses OK.
		whenOpen(GenericEditListDialog.class, s -> {
			select(find(s, org.eclipse.swt.widgets.List.class, l -> true), "Byte"); //$NON-NLS-1$
			press(s, IDialogConstants.OK_ID);
		});
		// "..." is the label of the field's button; pressing it runs the adapter, which opens the
		// dialog above.
		press(form, "..."); //$NON-NLS-1$
		assertEquals("Byte", text.getText()); //$NON-NLS-1$
		// The Text already shows "Byte", but the model gets it only when FocusOut is fired on the
		// form's Text.
		text.notifyListeners(SWT.FocusOut, new Event());
		assertEquals("Byte", get(bob, "name")); //$NON-NLS-1$ //$NON-NLS-2$
		undo();
		name.refreshField();
		assertEquals("Bob", text.getText()); //$NON-NLS-1$
	}

	/**
	 * The Combo of the enum feature category offers 3 entries, and selecting SCIENCE writes that
	 * literal. The CCombo of the reference favourite writes the picked item object itself.
	 */
	@Test
	public void comboAndCComboFieldsWriteTheSelectedValue() {
		EObject dune = child("items", 0); //$NON-NLS-1$
		GenericComboField category = new GenericComboField(dune, feature(dune, "category"), widgetFactory, customizer); //$NON-NLS-1$
		category.createContent(composite(false));
		Combo combo = (Combo) category.getComboControl();
		assertEquals(3, combo.getItemCount());
		select(combo, "SCIENCE"); //$NON-NLS-1$
		assertEquals("SCIENCE", ((Enumerator) get(dune, "category")).getName()); //$NON-NLS-1$ //$NON-NLS-2$
		undo();
		category.refreshField();
		// The text is checked with contains, not equals, so any decoration around the literal name
		// in the shown text is accepted.
		assertTrue(combo.getText(), combo.getText().contains("FICTION")); //$NON-NLS-1$

		EObject ada = child("members", 0); //$NON-NLS-1$
		GenericCComboField favourite = new GenericCComboField(ada, feature(ada, "favourite"), widgetFactory, customizer); //$NON-NLS-1$
		favourite.createContent(composite(true));
		CCombo ccombo = (CCombo) favourite.getComboControl();
		// endsWith is used because the shown text of a reference comes from the label provider and
		// may carry text before the item's title.
		assertTrue(ccombo.getText().endsWith("Byte")); //$NON-NLS-1$
		select(ccombo, "Dune"); //$NON-NLS-1$
		// assertSame: the reference holds the very Dune object from items, index 0.
		assertSame(dune, get(ada, "favourite")); //$NON-NLS-1$
		undo();
		favourite.refreshField();
		assertTrue(ccombo.getText().endsWith("Byte")); //$NON-NLS-1$
	}

	/**
	 * First, a GenericComboButtonField in a grid: "..." opens the edit list dialog, and picking
	 * Dune sets Bob's favourite to items index 0. Then a GenericCComboButtonField in a form: OK
	 * with nothing picked sets favourite to null once the MessageDialog is confirmed.
	 */
	@Test
	public void comboButtonFieldsPickTheValueInTheEditListDialogAndAskBeforeResetting() {
		EObject bob = child("members", 1); //$NON-NLS-1$
		EStructuralFeature favourite = feature(bob, "favourite"); //$NON-NLS-1$
		Composite grid = composite(false);
		new GenericComboButtonField(bob, favourite, widgetFactory, customizer, new GenericCComboButtonAdapter(bob, favourite, widgetFactory)).createContent(grid);
		whenOpen(GenericEditListDialog.class, s -> {
			select(find(s, org.eclipse.swt.widgets.List.class, l -> true), "Dune"); //$NON-NLS-1$
			press(s, IDialogConstants.OK_ID);
		});
		press(grid, "..."); //$NON-NLS-1$
		assertSame(child("items", 0), get(bob, "favourite")); //$NON-NLS-1$ //$NON-NLS-2$

		// nothing picked: the value is reset once the user confirms
		Composite form = composite(true);
		GenericCComboButtonField field = new GenericCComboButtonField(bob, favourite, widgetFactory, customizer, new GenericCComboButtonAdapter(bob, favourite, widgetFactory));
		field.createContent(form);
		CCombo ccombo = (CCombo) field.getComboControl();
		// The second field starts from the value the first part wrote, Dune.
		assertTrue(ccombo.getText().endsWith("Dune")); //$NON-NLS-1$
		// Both handlers are registered before the single press, so each answers its dialog
		// whichever of the two opens first.
		whenOpen(MessageDialog.class, s -> press(s, IDialogConstants.OK_ID));
		whenOpen(GenericEditListDialog.class, s -> press(s, IDialogConstants.OK_ID));
		press(form, "..."); //$NON-NLS-1$
		assertNull(get(bob, "favourite")); //$NON-NLS-1$
		undo();
		field.refreshField();
		assertTrue(ccombo.getText().endsWith("Dune")); //$NON-NLS-1$
	}

	/**
	 * New opens a WizardDialog, and the name typed in its first editable Text becomes the third
	 * member. The moves are then traced by index. Up takes Cy from 2 to 1, and Down takes it back
	 * to 2. Down with Ada and Bob selected at 0 and 1 moves both one place past Cy, giving [Cy,
	 * Ada, Bob]. Remove asks through a MessageDialog first.
	 */
	@Test
	public void listButtonsFieldCreatesRemovesAndMovesValues() {
		Composite grid = composite(false);
		GenericListButtonsField members = new GenericListButtonsField(library, feature(library, "members"), widgetFactory, customizer, null, //$NON-NLS-1$
				customizer.getLabelProvider(library), IButtonTypes.NEW | IButtonTypes.REMOVE | IButtonTypes.UP | IButtonTypes.DOWN);
		members.createContent(grid);
		whenOpen(WizardDialog.class, s -> {
			find(s, Text.class, Text::getEditable).setText("Cy"); //$NON-NLS-1$
			press(s, IDialogConstants.FINISH_ID);
		});
		press(grid, "New..."); //$NON-NLS-1$
		// The later asserts read this same list after each button press, so they rely on get
		// returning the feature's live list.
		List<?> values = (List<?>) get(library, "members"); //$NON-NLS-1$
		EObject ada = (EObject) values.get(0);
		EObject cy = (EObject) values.get(2);
		assertEquals("Cy", get(cy, "name")); //$NON-NLS-1$ //$NON-NLS-2$
		members.refreshField();
		// The loop ends once readAndDispatch finds no pending event, so work queued on the display
		// has run before the selection is read.
		while (Display.getCurrent().readAndDispatch()) {
			// the new member gets selected
		}
		assertEquals(cy, ((IStructuredSelection) members.getSelection()).getFirstElement());
		assertEquals(3, find(grid, org.eclipse.swt.widgets.List.class, l -> true).getItemCount());

		press(grid, "Up"); //$NON-NLS-1$
		assertEquals(1, values.indexOf(cy));
		members.refreshField();
		// The selection is set explicitly after each refreshField, so the next Down acts on a
		// known element.
		members.setSelection(new StructuredSelection(cy));
		press(grid, "Down"); //$NON-NLS-1$
		assertEquals(2, values.indexOf(cy));
		Object bob = values.get(1);
		members.refreshField();
		// Two elements are selected at once here to check that Down moves a block of values
		// together.
		members.setSelection(new StructuredSelection(Arrays.asList(ada, bob)));
		press(grid, "Down"); //$NON-NLS-1$
		assertEquals(Arrays.asList(cy, ada, bob), values);

		members.setSelection(new StructuredSelection(ada));
		whenOpen(MessageDialog.class, s -> press(s, IDialogConstants.OK_ID));
		press(grid, "Remove"); //$NON-NLS-1$
		assertFalse(values.contains(ada));
		members.refreshField();
		assertEquals(2, find(grid, org.eclipse.swt.widgets.List.class, l -> true).getItemCount());
	}

	/**
	 * tags is a list of plain strings that starts as [sf, classic]. Finish appends the entered
	 * "space opera". Cancel adds nothing even though "saga" was typed into the wizard.
	 */
	@Test
	public void newOfAListOfStringsAddsTheEnteredValueAndNothingWhenCancelled() {
		EObject dune = child("items", 0); //$NON-NLS-1$
		Composite grid = composite(false);
		new GenericListButtonsField(dune, feature(dune, "tags"), widgetFactory, customizer, null, customizer.getLabelProvider(dune), //$NON-NLS-1$
				IButtonTypes.NEW | IButtonTypes.REMOVE).createContent(grid);
		whenOpen(WizardDialog.class, s -> {
			find(s, Text.class, Text::getEditable).setText("space opera"); //$NON-NLS-1$
			press(s, IDialogConstants.FINISH_ID);
		});
		press(grid, "New..."); //$NON-NLS-1$
		assertEquals(Arrays.asList("sf", "classic", "space opera"), get(dune, "tags")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		whenOpen(WizardDialog.class, s -> {
			find(s, Text.class, Text::getEditable).setText("saga"); //$NON-NLS-1$
			press(s, IDialogConstants.CANCEL_ID);
		});
		press(grid, "New..."); //$NON-NLS-1$
		assertEquals(Arrays.asList("sf", "classic", "space opera"), get(dune, "tags")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * With ORGANIZE as the only button type, the field offers "Organize...", which opens EMF's
	 * FeatureEditorDialog. The List with two entries is taken as the list of candidate items.
	 * Adding Byte and pressing OK sets borrowed to exactly [items index 1].
	 */
	@Test
	public void organizeChoosesTheValuesInTheFeatureEditorDialog() {
		EObject ada = child("members", 0); //$NON-NLS-1$
		Composite grid = composite(false);
		new GenericListButtonsField(ada, feature(ada, "borrowed"), widgetFactory, customizer, null, customizer.getLabelProvider(ada), //$NON-NLS-1$
				IButtonTypes.ORGANIZE).createContent(grid);
		whenOpen(FeatureEditorDialog.class, s -> {
			select(find(s, org.eclipse.swt.widgets.List.class, l -> l.getItemCount() == 2), "Byte"); //$NON-NLS-1$
			press(s, "Add"); //$NON-NLS-1$
			press(s, IDialogConstants.OK_ID);
		});
		press(grid, "Organize..."); //$NON-NLS-1$
		assertEquals(Arrays.asList(child("items", 1)), get(ada, "borrowed")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The dialog's list holding the two current tags is picked by its count of 2. Moving "classic"
	 * up and pressing OK writes the same values in the new order, [classic, sf].
	 */
	@Test
	public void organizeKeepsTheNewOrderOfTheSameValues() {
		EObject dune = child("items", 0); //$NON-NLS-1$
		Composite grid = composite(false);
		new GenericListButtonsField(dune, feature(dune, "tags"), widgetFactory, customizer, null, customizer.getLabelProvider(dune), //$NON-NLS-1$
				IButtonTypes.ORGANIZE).createContent(grid);
		whenOpen(FeatureEditorDialog.class, s -> {
			select(find(s, org.eclipse.swt.widgets.List.class, l -> l.getItemCount() == 2), "classic"); //$NON-NLS-1$
			press(s, "Up"); //$NON-NLS-1$
			press(s, IDialogConstants.OK_ID);
		});
		press(grid, "Organize..."); //$NON-NLS-1$
		assertEquals(Arrays.asList("classic", "sf"), get(dune, "tags")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The check box edits the boolean available, and the group text edits the library description.
	 * In SWT, setSelection on a Button sends no event, so SWT.Selection is fired by hand to make
	 * the field write false.
	 */
	@Test
	public void checkBoxAndGroupTextWriteTheirValues() {
		EObject dune = child("items", 0); //$NON-NLS-1$
		Composite form = composite(true);
		GenericSelectionButtonField available = new GenericSelectionButtonField(dune, feature(dune, "available"), widgetFactory, customizer); //$NON-NLS-1$
		available.createContent(form);
		// refreshField loads Dune's available value, true, into the check box before its state is
		// asserted.
		available.refreshField();
		Button check = find(form, Button.class, b -> true);
		assertTrue(check.getSelection());
		check.setSelection(false);
		check.notifyListeners(SWT.Selection, new Event());
		assertEquals(false, get(dune, "available")); //$NON-NLS-1$
		undo();
		available.refreshField();
		assertTrue(check.getSelection());

		GenericGroupTextField description = new GenericGroupTextField(library, feature(library, "description"), widgetFactory, customizer, false); //$NON-NLS-1$
		description.createContent(form);
		Text text = find(form, Text.class, t -> true);
		type(text, "Open daily"); //$NON-NLS-1$
		assertEquals("Open daily", get(library, "description")); //$NON-NLS-1$ //$NON-NLS-2$
		undo();
		description.refreshField();
		// After undo the earlier description is shown as an empty text.
		assertEquals("", text.getText()); //$NON-NLS-1$
	}

	/**
	 * The Group's font is read before dispose; disposing the form composite must dispose that bold
	 * font as well.
	 */
	@Test
	public void groupTextFieldReleasesItsBoldFontWithTheGroup() {
		Composite form = composite(true);
		new GenericGroupTextField(library, feature(library, "description"), widgetFactory, customizer, false).createContent(form); //$NON-NLS-1$
		Font bold = find(form, Group.class, g -> true).getFont();
		form.dispose();
		assertTrue(bold.isDisposed());
	}

	@Test
	public void masterDetailsFieldLaysOutItsTable() {
		Composite parent = new Composite(shell, SWT.NONE);
		// An empty anonymous subclass is used to create the field; after a 400 by 300 size and a
		// deep layout, the Table must get a positive height.
		new GenericMasterDetailsField(library, feature(library, "members"), widgetFactory, customizer) { //$NON-NLS-1$
		}.createContent(parent);
		parent.setSize(400, 300);
		parent.layout(true, true);
		assertTrue(find(parent, Table.class, t -> true).getSize().y > 0);
	}

	/**
	 * The field is placed in a 5-column grid. Typing 12.5 writes the double price, and after undo
	 * the Text shows "0.0". Its "..." button opens NumberFormatSettingsDialog. On OK the listener
	 * receives a NumberSettingsChangedEvent carrying the entered coefficient and unit.
	 */
	@Test
	public void numberFieldWritesTheNumberAndItsSettingsDialogTellsTheListeners() {
		EObject dune = child("items", 0); //$NON-NLS-1$
		Composite grid = new Composite(shell, SWT.NONE);
		grid.setLayout(new GridLayout(5, false));
		GenericNumberField price = new GenericNumberField(dune, feature(dune, "price"), widgetFactory, customizer) { //$NON-NLS-1$
		};
		List<NumberSettingsChangedEvent> events = new ArrayList<NumberSettingsChangedEvent>();
		// events::add collects every event the field sends, so events.get(0) below is the first
		// notification after the dialog's OK.
		price.addNumberSettingsChangedListener(events::add);
		price.createContent(grid);
		Text text = find(grid, Text.class, t -> true);
		type(text, "12.5"); //$NON-NLS-1$
		assertEquals(12.5, (Double) get(dune, "price"), 0); //$NON-NLS-1$
		undo();
		price.refreshField();
		assertEquals("0.0", text.getText()); //$NON-NLS-1$

		whenOpen(NumberFormatSettingsDialog.class, s -> {
			List<Text> texts = all(s, Text.class);
			// Read-only Texts are dropped, so index 0 and 1 are the first two editable ones; the
			// event check maps them to coefficient "1000" and unit "EUR".
			texts.removeIf(t -> !t.getEditable());
			texts.get(0).setText("1000"); //$NON-NLS-1$
			texts.get(1).setText("EUR"); //$NON-NLS-1$
			press(s, IDialogConstants.OK_ID);
		});
		press(grid, "..."); //$NON-NLS-1$
		assertEquals(Arrays.asList("1000", "EUR"), Arrays.asList(events.get(0).getCoefficient(), events.get(0).getUnit())); //$NON-NLS-1$ //$NON-NLS-2$
		// The result of find is not kept; the call looks for a Label showing the new unit "EUR" in
		// the grid.
		find(grid, Label.class, l -> "EUR".equals(l.getText())); //$NON-NLS-1$
	}

	/**
	 * The PropertyFilter rejects only price, so five of Dune's features get fields through the
	 * manager. title and year get string fields, available and category get combo fields, and tags
	 * gets a list buttons field. A direct eSet of the title then reaches its Text through
	 * manager.refreshFields.
	 */
	@Test
	public void fieldFactoryCreatesTheFieldOfEachAcceptedPropertyAndRefreshesThem() {
		EObject dune = child("items", 0); //$NON-NLS-1$
		GenericFieldManager manager = new GenericFieldManager();
		PropertyFilter noPrice = new PropertyFilter() {
			@Override
			public boolean accept(Object object, EStructuralFeature feature) {
				return !"price".equals(feature.getName()); //$NON-NLS-1$
			}
		};
		Composite grid = composite(false);
		new GenericFieldFactory(dune, manager, customizer, customizer.getLabelProvider(dune), widgetFactory, noPrice).createPropertyFields(grid, dune);
		Map<String, IGenericField> fields = new HashMap<String, IGenericField>();
		for (IGenericField field : manager.getManagedFields()) {
			// Fields are keyed by feature name, so the size of 5 below counts distinct features.
			fields.put(field.getProperty().getFeature().getName(), field);
		}
		assertEquals(5, fields.size());
		assertTrue(fields.get("title") instanceof GenericStringField && fields.get("year") instanceof GenericStringField); //$NON-NLS-1$ //$NON-NLS-2$
		// available holds a boolean, yet this factory gives it a combo field, not a check box.
		assertTrue(fields.get("available") instanceof GenericComboField && fields.get("category") instanceof GenericComboField); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fields.get("tags") instanceof GenericListButtonsField); //$NON-NLS-1$

		dune.eSet(feature(dune, "title"), "Dune Messiah"); //$NON-NLS-1$ //$NON-NLS-2$
		manager.refreshFields(dune);
		assertEquals("Dune Messiah", ((Text) ((IGenericStringField) fields.get("title")).getTextControl()).getText()); //$NON-NLS-1$ //$NON-NLS-2$

		// the Remove button of a list of data values asks, then removes the selected value
		((GenericListButtonsField) fields.get("tags")).setSelection(new StructuredSelection("sf")); //$NON-NLS-1$ //$NON-NLS-2$
		whenOpen(MessageDialog.class, s -> press(s, IDialogConstants.OK_ID));
		press(grid, "Remove"); //$NON-NLS-1$
		assertEquals(Arrays.asList("classic"), get(dune, "tags")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

/*
 * Tests the example form editor, opened on a library model file that each test writes into a
 * "forms" workspace project. setUp creates the file, opens the editor and keeps the root library
 * with its book, magazine and member, then flushes pending events. tearDown closes all editors
 * without saving, disposes the shared undo history, unloads and removes every resource of the
 * shared editing domain, and deletes the project, so the next test starts clean. Tests work the
 * widgets by setting values and firing SWT events by hand, then flushing the event queue. They
 * find controls by walking the widget tree from a label's text. Modal wizards are handled by
 * display timers that are queued before the event that opens them.
 */
package com.calveria.commons.emf.ui.forms.generic.pages.md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.artop.ecl.emf.editors.forms.pages.AbstractFormPage;
import org.artop.ecl.emf.properties.PropertyFilter;
import org.artop.ecl.emf.util.WorkspaceTransactionUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.IMessage;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.calveria.commons.emf.ui.forms.generic.sections.GenericPropertiesSection;
import com.calveria.commons.emf.ui.generic.util.GenericFieldFactory;
import com.calveria.commons.example.ExampleModels;
import com.calveria.commons.example.editor.ExampleEditor;
import com.calveria.commons.example.model.LibraryPackage;

/**
 * The editing jobs of the forms plug-in, each from the example's form editor open on a model file of the workspace.
 */
public class FormEditorTest {

	/**
	 * The positions are fixed: the book is items.0 and the magazine is items.1. The member's
	 * favourite refers to the magazine and its borrowed refers to the book. setUp and the
	 * hyperlink test rely on this order.
	 */
	private static final String MODEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
			+ "<library:Library xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" //$NON-NLS-1$
			+ " xmlns:library=\"" + LibraryPackage.NS_URI + "\" name=\"City library\">\n" //$NON-NLS-1$ //$NON-NLS-2$
			+ "  <items xsi:type=\"library:Book\" title=\"Dune\" year=\"1965\"/>\n" //$NON-NLS-1$
			+ "  <items xsi:type=\"library:Magazine\" title=\"Byte\"/>\n" //$NON-NLS-1$
			+ "  <members name=\"Ada\" favourite=\"//@items.1\" borrowed=\"//@items.0\"/>\n" //$NON-NLS-1$
			+ "</library:Library>\n"; //$NON-NLS-1$

	private IFile file;

	private ExampleEditor editor;

	/**
	 * Taken from the model the editor shows, so assertSame can compare these objects with what the
	 * editor's viewer selects.
	 */
	private EObject library;

	private EObject book;

	private EObject magazine;

	private EObject member;

	@Before
	public void setUp() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("forms"); //$NON-NLS-1$
		// The project is created only when absent, but it is opened in either case, because an
		// existing project may be closed.
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		file = project.getFile("city.library"); //$NON-NLS-1$
		// The file is new on each run because tearDown deletes the whole project.
		file.create(new ByteArrayInputStream(MODEL.getBytes("UTF-8")), true, null); //$NON-NLS-1$
		editor = (ExampleEditor) IDE.openEditor(page(), file, ExampleEditor.ID);
		library = (EObject) editor.getModelRoot();
		book = (EObject) get(library, "items", 0); //$NON-NLS-1$
		magazine = (EObject) get(library, "items", 1); //$NON-NLS-1$
		member = (EObject) get(library, "members", 0); //$NON-NLS-1$
		// Processes the events queued while the editor opened, before any test reads its widgets.
		flush();
	}

	@After
	public void tearDown() throws Exception {
		// Passing false discards unsaved changes without a save prompt, so a dirty editor cannot
		// block tearDown.
		page().closeAllEditors(false);
		// The domain comes from ExampleModels and is not owned by one editor, so its history and
		// resources outlive the editor and have to be cleared here.
		TransactionalEditingDomain domain = ExampleModels.getEditingDomain();
		IWorkspaceCommandStack commandStack = (IWorkspaceCommandStack) domain.getCommandStack();
		// Drops every operation of the default undo context, so an undo in the next test cannot
		// reach this test's edits.
		commandStack.getOperationHistory().dispose(commandStack.getDefaultUndoContext(), true, true, true);
		// Iterates over a copy because the loop removes resources from the list it would otherwise
		// be walking.
		for (Resource resource : new ArrayList<Resource>(domain.getResourceSet().getResources())) {
			resource.unload();
			domain.getResourceSet().getResources().remove(resource);
		}
		file.getProject().delete(true, null);
	}

	@Test
	public void propertiesSectionEditsTheModel() throws Exception {
		select(book);
		Composite details = (Composite) propertiesSection().getClient();
		// a field per property of a book: title, year, available, category, tags, price
		assertEquals(6, labels(details).size());
		Text title = control(details, "Title", Text.class); //$NON-NLS-1$
		final List<Boolean> dirtyStates = new ArrayList<Boolean>();
		// Records true only for a PROP_DIRTY event that arrives while the editor is dirty; any
		// other property event adds false.
		editor.addPropertyListener((source, property) -> dirtyStates.add(property == IEditorPart.PROP_DIRTY && editor.isDirty()));
		title.setText("Dune Messiah"); //$NON-NLS-1$
		// Commits the typed text by firing FocusOut by hand, since the widget never receives real
		// focus in the test.
		title.notifyListeners(SWT.FocusOut, new Event());
		assertEquals("Dune Messiah", get(book, "title", -1)); //$NON-NLS-1$ //$NON-NLS-2$
		// the workbench is told of the dirty state as the edit is done
		assertTrue(dirtyStates.contains(true));

		// Undoes through the editor site's global undo handler, not the command stack. The editor
		// must be clean afterwards, so dirtiness follows the stack's save point.
		editor.getEditorSite().getActionBars().getGlobalActionHandler(ActionFactory.UNDO.getId()).run();
		assertEquals("Dune", get(book, "title", -1)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Dune", title.getText()); //$NON-NLS-1$
		assertFalse(editor.isDirty());
		editor.getEditorSite().getActionBars().getGlobalActionHandler(ActionFactory.REDO.getId()).run();
		editor.doSave(null);
		assertFalse(editor.isDirty());
		assertTrue(contents(file).contains("title=\"Dune Messiah\"")); //$NON-NLS-1$

		// a change from elsewhere refreshes the section's values and title
		WorkspaceTransactionUtil.executeInWriteTransaction(editor.getEditingDomain(), () -> book.eSet(book.eClass().getEStructuralFeature("title"), "Emma"), "Rename"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("Emma", title.getText()); //$NON-NLS-1$
		assertEquals("Properties of Book Emma", propertiesSection().getText()); //$NON-NLS-1$
	}

	@Test
	public void savingOneModelFileLeavesTheOtherOneDirty() throws Exception {
		IFile otherFile = file.getProject().getFile("other.library"); //$NON-NLS-1$
		otherFile.create(new ByteArrayInputStream(MODEL.getBytes("UTF-8")), true, null); //$NON-NLS-1$
		ExampleEditor other = (ExampleEditor) IDE.openEditor(page(), otherFile, ExampleEditor.ID);
		EObject otherBook = (EObject) get((EObject) other.getModelRoot(), "items", 0); //$NON-NLS-1$
		assertFalse(other.isDirty());
		// Only this editor's resource changes. The other editor staying clean shows that dirtiness
		// is tracked per model file, not per domain.
		WorkspaceTransactionUtil.executeInWriteTransaction(editor.getEditingDomain(), () -> book.eSet(book.eClass().getEStructuralFeature("year"), 1966), "Year"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(editor.isDirty());
		assertFalse(other.isDirty());
		WorkspaceTransactionUtil.executeInWriteTransaction(editor.getEditingDomain(), () -> otherBook.eSet(otherBook.eClass().getEStructuralFeature("title"), "Emma"), "Title"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		other.doSave(null);
		assertFalse(other.isDirty());
		assertTrue(editor.isDirty());
		editor.doSave(null);
		assertFalse(editor.isDirty());
		assertTrue(contents(file).contains("year=\"1966\"")); //$NON-NLS-1$
		assertTrue(contents(otherFile).contains("title=\"Emma\"")); //$NON-NLS-1$
	}

	@Test
	public void masterSelectionShowsItsDetailsThroughTheFilter() throws Exception {
		select(magazine);
		assertEquals("Properties of Magazine Byte", propertiesSection().getText()); //$NON-NLS-1$
		assertNotNull(control((Composite) propertiesSection().getClient(), "Issue", Text.class)); //$NON-NLS-1$

		((GenericMasterDetailsPage) editor.findPage("Model")).masterDetailsBlock.setDetailsPropertyFilter(new PropertyFilter() { //$NON-NLS-1$
			public boolean accept(Object object, EStructuralFeature feature) {
				return feature.getName().equals("name"); //$NON-NLS-1$
			}
		});
		select(member);
		assertEquals("Properties of Member Ada", propertiesSection().getText()); //$NON-NLS-1$
		List<Control> labels = labels((Composite) propertiesSection().getClient());
		assertEquals(1, labels.size());
		assertEquals("Name*:", text(labels.get(0))); //$NON-NLS-1$
	}

	@Test
	public void validationMessagesLandOnTheFieldOfTheirFeature() throws Exception {
		Composite fields = fieldsPage();
		Text name = control(fields, "Name", Text.class); //$NON-NLS-1$
		// Emptying the field stores null, not an empty string. That null yields one error message
		// on the Name field and one problem marker on the file.
		name.setText(""); //$NON-NLS-1$
		name.notifyListeners(SWT.FocusOut, new Event());
		assertNull(get(library, "name", -1)); //$NON-NLS-1$
		IMessage[] messages = formMessages("Fields"); //$NON-NLS-1$
		assertEquals(1, messages.length);
		assertSame(name, messages[0].getControl());
		assertEquals(IMessageProvider.ERROR, messages[0].getMessageType());
		assertEquals(1, file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO).length);

		// A valid name clears both the form message and the marker.
		name.setText("Town library"); //$NON-NLS-1$
		name.notifyListeners(SWT.FocusOut, new Event());
		assertEquals(0, formMessages("Fields").length); //$NON-NLS-1$
		assertEquals(0, file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO).length);

		// the same on the Model page, for the properties of the selected object only
		select(magazine);
		select(book);
		Text title = control((Composite) propertiesSection().getClient(), "Title", Text.class); //$NON-NLS-1$
		title.setText(""); //$NON-NLS-1$
		title.notifyListeners(SWT.FocusOut, new Event());
		// Counts only the Model page's messages, and they come from the Title field of the
		// selected book alone.
		messages = formMessages("Model"); //$NON-NLS-1$
		assertEquals(1, messages.length);
		assertSame(title, messages[0].getControl());
	}

	@Test
	public void hyperlinksAndDoubleClickOpenTheReferencedObject() throws Exception {
		// string form field with hyperlink, on the page of the example's fields
		Composite fields = fieldsPage();
		// Activates the first "Favourite" hyperlink of the Fields page. It must switch to the
		// Model page and select the magazine it refers to, which selected() checks.
		activate(control(fields, "Favourite", Hyperlink.class)); //$NON-NLS-1$
		assertSame(magazine, selected());

		// ccombo form field with hyperlink, in the details of the member
		select(member);
		activate(control((Composite) propertiesSection().getClient(), "Favourite", Hyperlink.class)); //$NON-NLS-1$
		assertSame(magazine, selected());
		assertEquals("Properties of Magazine Byte", propertiesSection().getText()); //$NON-NLS-1$

		// double-click in the list form field of the members
		fields = fieldsPage();
		org.eclipse.swt.widgets.List list = control(fields, "Members", org.eclipse.swt.widgets.List.class); //$NON-NLS-1$
		list.setSelection(0);
		// DefaultSelection is the event SWT sends for a double-click or Enter on a list item.
		list.notifyListeners(SWT.DefaultSelection, new Event());
		flush();
		assertSame(member, selected());
	}

	@Test
	public void newButtonOfTheListCreatesAnObjectShownInTheTree() throws Exception {
		Composite fields = fieldsPage();
		Button newButton = control(fields, "Members", Button.class); //$NON-NLS-1$
		// The timer is queued before the button fires, because the button's handler stays in the
		// modal wizard's event loop until the wizard closes. The timer runs inside that loop.
		driveWizard("Bob"); //$NON-NLS-1$
		newButton.notifyListeners(SWT.Selection, new Event());
		flush();
		List<?> members = (List<?>) get(library, "members", -1); //$NON-NLS-1$
		assertEquals(2, members.size());
		EObject bob = (EObject) members.get(1);
		assertEquals("Bob", get(bob, "name", -1)); //$NON-NLS-1$ //$NON-NLS-2$
		select(bob);
		assertSame(bob, selected());
		assertEquals("Properties of Member Bob", propertiesSection().getText()); //$NON-NLS-1$
	}

	@Test
	public void cancelledNewWizardLeavesTheModelAsItWas() throws Exception {
		Button newButton = control(fieldsPage(), "Members", Button.class); //$NON-NLS-1$
		final Display display = Display.getCurrent();
		// Polls every 200 ms after a first 300 ms wait, until a wizard is the active shell. It
		// then types a name and closes the shell without finishing, so nothing may be added and
		// the editor must stay clean.
		display.timerExec(300, new Runnable() {
			public void run() {
				Shell shell = display.getActiveShell();
				if (shell != null && shell.getData() instanceof WizardDialog) {
					all(shell, Text.class).get(0).setText("Eve"); //$NON-NLS-1$
					shell.close();
				} else {
					display.timerExec(200, this);
				}
			}
		});
		newButton.notifyListeners(SWT.Selection, new Event());
		flush();
		assertEquals(1, ((List<?>) get(library, "members", -1)).size()); //$NON-NLS-1$
		assertFalse(editor.isDirty());
	}

	@Test
	public void stringFieldOfAPlainValueHasNoHyperlink() throws Exception {
		// control() returns the matching label itself when it is already of the asked type. Asking
		// for Control therefore yields the "Name" label's own widget, which must be a plain Label
		// and not a Hyperlink.
		assertTrue(control(fieldsPage(), "Name", Control.class) instanceof Label); //$NON-NLS-1$
	}

	@Test(expected = WrappedException.class)
	public void propertiesSectionNeedsAFormFieldFactory() throws Exception {
		select(book);
		AbstractFormPage page = (AbstractFormPage) editor.findPage("Model"); //$NON-NLS-1$
		Composite parent = page.getManagedForm().getToolkit().createComposite(page.getManagedForm().getForm().getBody());
		parent.setLayout(new TableWrapLayout());
		// the factory of the generic UI takes a plain widget factory, not the form widget factory of the section
		new GenericPropertiesSection(page, book, GenericFieldFactory.class).createContent(page.getManagedForm(), parent);
	}

	// the workbench

	private static IWorkbenchPage page() {
		// Uses the active page of the active workbench window, so the tests need a workbench with
		// an open window.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static void flush() {
		// readAndDispatch returns false once the queue is empty. The loop therefore dispatches
		// everything pending and never sleeps.
		while (Display.getCurrent().readAndDispatch()) {
			// process the pending events
		}
	}

	/**
	 * Finishes the next wizard opened: types the text into its empty text fields, picks the first type of a type
	 * combo, and goes to the next page until it can finish.
	 */
	private static void driveWizard(final String text) {
		final Display display = Display.getCurrent();
		display.timerExec(200, new Runnable() {
			// Counts the rounds made while a wizard is active. The shell is closed on the round
			// where the count has reached 21, so a wizard that never finishes cannot hang the
			// test.
			private int tries;

			public void run() {
				Shell shell = display.getActiveShell();
				// While no wizard is active, this only reschedules itself.
				if (shell == null || !(shell.getData() instanceof WizardDialog)) {
					display.timerExec(200, this);
					return;
				}
				if (tries++ > 20) {
					shell.close();
					return;
				}
				for (Text field : all(shell, Text.class)) {
					// Only empty, visible fields are filled. The FocusOut commits each value, as
					// on the editor's pages.
					if (field.getText().isEmpty() && field.isVisible()) {
						field.setText(text);
						field.notifyListeners(SWT.FocusOut, new Event());
					}
				}
				for (Combo combo : all(shell, Combo.class)) {
					// Picks index 1 when nothing or index 0 is selected and the combo has more
					// than one item. For example, a combo with items at indices 0 to 2 and no
					// selection gets index 1.
					if (combo.isVisible() && combo.getSelectionIndex() <= 0 && combo.getItemCount() > 1) {
						combo.select(1);
						combo.notifyListeners(SWT.Selection, new Event());
					}
				}
				for (Button button : all(shell, Button.class)) {
					if (button.isEnabled() && (button.getText().equals(IDialogConstants.FINISH_LABEL) || button.getText().equals(IDialogConstants.NEXT_LABEL))) {
						button.notifyListeners(SWT.Selection, new Event());
						// Presses at most one Finish or Next button per round. The next page is
						// handled 200 ms later.
						break;
					}
				}
				display.timerExec(200, this);
			}
		});
	}

	// the editor's pages

	private void select(EObject object) {
		// Switches to the Model page before setting the selection. Passing true asks the viewer to
		// reveal the object in the tree.
		editor.setActivePage("Model"); //$NON-NLS-1$
		((AbstractFormPage) editor.findPage("Model")).getSelectionViewer().setSelection(new StructuredSelection(object), true); //$NON-NLS-1$
		flush();
	}

	private Object selected() {
		flush();
		// Fails unless navigation has landed on the Model page, so the hyperlink tests also check
		// the page switch.
		assertEquals("Model", editor.getActivePageInstance().getId()); //$NON-NLS-1$
		Viewer viewer = ((AbstractFormPage) editor.findPage("Model")).getSelectionViewer(); //$NON-NLS-1$
		return ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	private Section propertiesSection() {
		for (Section section : all(((AbstractFormPage) editor.findPage("Model")).getManagedForm().getForm().getBody(), Section.class)) { //$NON-NLS-1$
			// Sections that are not visible are skipped, so only the details shown for the current
			// selection count.
			if (section.isVisible() && section.getText().startsWith("Properties of")) { //$NON-NLS-1$
				return section;
			}
		}
		throw new AssertionError("no properties section shown"); //$NON-NLS-1$
	}

	private Composite fieldsPage() {
		editor.setActivePage("Fields"); //$NON-NLS-1$
		flush();
		return ((AbstractFormPage) editor.findPage("Fields")).getManagedForm().getForm().getBody(); //$NON-NLS-1$
	}

	private IMessage[] formMessages(String pageId) {
		// The body form's children messages can be null when there are none, so null is mapped to
		// an empty array for callers that read the length.
		IMessage[] messages = ((AbstractFormPage) editor.findPage(pageId)).getManagedForm().getForm().getForm().getChildrenMessages();
		return messages != null ? messages : new IMessage[0];
	}

	private static void activate(Hyperlink hyperlink) {
		Event event = new Event();
		// The forms Hyperlink treats a KeyDown carrying a carriage return as activation, the same
		// as a click.
		event.character = '\r';
		hyperlink.notifyListeners(SWT.KeyDown, event);
	}

	// the model

	private static Object get(EObject object, String feature, int index) {
		Object value = object.eGet(object.eClass().getEStructuralFeature(feature));
		// A negative index returns the whole value. Otherwise the value must be a list:
		// get(library, "items", 1) returns the magazine.
		return index < 0 ? value : ((List<?>) value).get(index);
	}

	private static String contents(IFile file) throws Exception {
		// Passing true reads the file even if it is out of sync with the file system.
		// try-with-resources closes the stream.
		try (InputStream contents = file.getContents(true)) {
			return new String(contents.readAllBytes(), "UTF-8"); //$NON-NLS-1$
		}
	}

	// the widgets

	private static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> result = new ArrayList<T>();
		// Works in pre-order: a composite comes before its descendants, and siblings follow
		// getChildren order. control() relies on this order to find the widget that follows a
		// label.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
			if (child instanceof Composite) {
				result.addAll(all((Composite) child, type));
			}
		}
		return result;
	}

	private static String text(Control control) {
		// Only Label, Hyperlink and Button have text here. Any other control gives null, and
		// callers check for that before matching.
		return control instanceof Label ? ((Label) control).getText()
				: control instanceof Hyperlink ? ((Hyperlink) control).getText() : control instanceof Button ? ((Button) control).getText() : null;
	}

	/**
	 * Returns the field labels (labels and hyperlinks ending with a colon) of the composite.
	 */
	private static List<Control> labels(Composite parent) {
		List<Control> labels = new ArrayList<Control>();
		for (Control control : all(parent, Control.class)) {
			// Field labels are told apart by the trailing colon. Any other Label, Hyperlink or
			// Button text is ignored.
			if (text(control) != null && text(control).endsWith(":")) { //$NON-NLS-1$
				labels.add(control);
			}
		}
		return labels;
	}

	/**
	 * Returns the first control of the type that follows the label starting with the given text.
	 */
	private static <T extends Control> T control(Composite parent, String label, Class<T> type) {
		List<Control> controls = all(parent, Control.class);
		for (int i = 0; i < controls.size(); i++) {
			// Matches by prefix, so "Title" finds the label "Title:". The first control whose text
			// starts with the label wins.
			if (text(controls.get(i)) != null && text(controls.get(i)).startsWith(label)) {
				// The search starts at the label itself when it is already of the asked type,
				// otherwise at the next control. For "Members" with Button, the label "Members:"
				// is a Label, so the first Button after it is returned.
				for (Control control : controls.subList(type.isInstance(controls.get(i)) ? i : i + 1, controls.size())) {
					if (type.isInstance(control)) {
						return type.cast(control);
					}
				}
			}
		}
		// Reached when no label matches, or when no control of the type follows any match.
		throw new AssertionError("no " + type.getSimpleName() + " after " + label); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

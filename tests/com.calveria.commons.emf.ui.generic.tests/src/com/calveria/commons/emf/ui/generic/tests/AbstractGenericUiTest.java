package com.calveria.commons.emf.ui.generic.tests;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.artop.ecl.platform.ui.widgets.WidgetFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.junit.After;
import org.junit.Before;

import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.util.PropertyBindingUtil;
import com.calveria.commons.example.ExampleModels;
import com.calveria.commons.example.model.LibraryPackage;

/**
 * A model file of a workspace project loaded into the example's transactional editing domain, a shell
 * for the fields, and the means to drive the widgets and the modal dialogs that the code opens.
 */
public abstract class AbstractGenericUiTest {

	/**
	 * The tests index into this model: Dune is items 0 with tags sf and classic, Byte is items 1,
	 * Ada (members 0) has the second item as favourite, and Bob (members 1) has none.
	 */
	private static final String MODEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
			+ "<library:Library xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" //$NON-NLS-1$
			+ " xmlns:library=\"" + LibraryPackage.NS_URI + "\" name=\"City library\">\n" //$NON-NLS-1$ //$NON-NLS-2$
			+ "  <items xsi:type=\"library:Book\" title=\"Dune\" year=\"1965\" available=\"true\"><tags>sf</tags><tags>classic</tags></items>\n" //$NON-NLS-1$
			+ "  <items xsi:type=\"library:Magazine\" title=\"Byte\"/>\n" //$NON-NLS-1$
			+ "  <members name=\"Ada\" favourite=\"//@items.1\"/>\n" //$NON-NLS-1$
			+ "  <members name=\"Bob\"/>\n" //$NON-NLS-1$
			+ "</library:Library>\n"; //$NON-NLS-1$

	protected IFile file;

	protected EObject library;

	protected TransactionalEditingDomain domain;

	protected IPropertyBindingCustomizer customizer;

	protected final IWidgetFactory widgetFactory = new WidgetFactory();

	protected Shell shell;

	private Throwable asyncFailure;

	@Before
	public void setUp() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("generic-ui"); //$NON-NLS-1$
		// The project outlives a test and is only created the first time, while the model file is
		// created anew in each test.
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		file = project.getFile("city.library"); //$NON-NLS-1$
		// The file must not exist yet, so tearDown always deletes it.
		file.create(new ByteArrayInputStream(MODEL.getBytes("UTF-8")), true, null); //$NON-NLS-1$
		library = ExampleModels.getModelRoot(file);
		domain = ExampleModels.getEditingDomain();
		customizer = PropertyBindingUtil.getPropertyBindingCustomizer(domain);
		shell = new Shell(Display.getCurrent());
	}

	@After
	public void tearDown() throws Throwable {
		// The shell and its fields go before the resource is unloaded and removed, so the resource
		// set keeps nothing of this test.
		shell.dispose();
		Resource resource = library.eResource();
		resource.unload();
		domain.getResourceSet().getResources().remove(resource);
		file.delete(true, null);
		// A failure inside a dialog is kept until the cleanup has run.
		if (asyncFailure != null) {
			throw asyncFailure;
		}
	}

	protected EStructuralFeature feature(EObject owner, String name) {
		return owner.eClass().getEStructuralFeature(name);
	}

	protected Object get(EObject owner, String name) {
		return owner.eGet(feature(owner, name));
	}

	protected EObject child(String feature, int index) {
		return (EObject) ((List<?>) get(library, feature)).get(index);
	}

	/**
	 * Returns a new composite of three columns in the shell: a form's (TableWrapLayout) or a grid.
	 */
	protected Composite composite(boolean form) {
		Composite composite = new Composite(shell, SWT.NONE);
		if (form) {
			TableWrapLayout layout = new TableWrapLayout();
			layout.numColumns = 3;
			composite.setLayout(layout);
		} else {
			composite.setLayout(new GridLayout(3, false));
		}
		return composite;
	}

	protected void undo() {
		domain.getCommandStack().undo();
	}

	/**
	 * Runs the action on the shell of a window of the given type as soon as it is open; a failure of
	 * the action closes the shell and fails the test.
	 */
	protected void whenOpen(final Class<?> windowType, final Consumer<Shell> action) {
		final Display display = Display.getCurrent();
		// Runs on the event loop of the modal window, every 10 ms for at most 500 tries (about 5
		// seconds), then gives up and leaves the window open.
		display.timerExec(10, new Runnable() {
			private int tries;

			public void run() {
				for (Shell open : display.getShells()) {
					// A JFace window stores itself as the data of its shell.
					if (open.isVisible() && windowType.isInstance(open.getData())) {
						try {
							action.accept(open);
						} catch (Throwable ex) {
							asyncFailure = ex;
							open.close();
						}
						// The action runs once, on the first matching shell.
						return;
					}
				}
				if (++tries < 500) {
					display.timerExec(10, this);
				}
			}
		});
	}

	/**
	 * Depth first, the root before its children, so find returns the first match in that order.
	 */
	protected static <T extends Control> List<T> all(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	protected static <T extends Control> T find(Control root, Class<T> type, Predicate<T> test) {
		for (T control : all(root, type)) {
			if (test.test(control)) {
				return control;
			}
		}
		throw new AssertionError("No such " + type.getSimpleName()); //$NON-NLS-1$
	}

	/**
	 * Presses the enabled button of that text, or of that dialog button id.
	 */
	protected static void press(Control root, Object textOrId) {
		// Dialog buttons hold their id as data, which matches an Integer id.
		Button button = find(root, Button.class, b -> textOrId.equals(b.getText()) || textOrId.equals(b.getData()));
		assertTrue(textOrId + " is disabled", button.isEnabled()); //$NON-NLS-1$
		// notifyListeners would also press a disabled button; the assertion keeps to what the user
		// can do.
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Selects the item of a combo, CCombo or list that contains the text, as the user does.
	 */
	protected static void select(Control control, String text) {
		String[] items = control instanceof Combo ? ((Combo) control).getItems()
				: control instanceof CCombo ? ((CCombo) control).getItems() : ((org.eclipse.swt.widgets.List) control).getItems();
		// Searches from the last item, so the last item that contains the text wins.
		int index = items.length - 1;
		while (index >= 0 && !items[index].contains(text)) {
			index--;
		}
		assertTrue(text, index >= 0);
		if (control instanceof Combo) {
			((Combo) control).select(index);
		} else if (control instanceof CCombo) {
			((CCombo) control).select(index);
		} else {
			((org.eclipse.swt.widgets.List) control).setSelection(index);
		}
		// select does not fire Selection, so it is sent as a click would.
		control.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Types the text and leaves the control.
	 */
	protected static void type(Text text, String value) {
		text.setText(value);
		// In a form the field writes the model only on focus out.
		text.notifyListeners(SWT.FocusOut, new Event());
	}
}

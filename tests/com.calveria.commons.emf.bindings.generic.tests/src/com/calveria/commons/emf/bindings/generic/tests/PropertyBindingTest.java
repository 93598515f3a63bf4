/*
 * Drives the property bindings through PropertyBindingRegistry.INSTANCE against the small library
 * model in MODEL. setUp writes that model to a file in a workspace project, loads its root into
 * the example editing domain and takes the domain's customizer. tearDown unloads the resource,
 * drops it from the resource set and deletes the file, so every test starts from the same model.
 * The tests cover which binding class is picked and cached, undoable single sets, add/move/remove
 * on many-valued bindings, a delegating binding that creates its target, what bindings report
 * about their values, and where the customizer comes from.
 */
package com.calveria.commons.emf.bindings.generic.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.calveria.commons.emf.bindings.generic.BasicPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.DelegatingSinglePropertyBinding;
import com.calveria.commons.emf.bindings.generic.GenericManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.GenericSinglePropertyBinding;
import com.calveria.commons.emf.bindings.generic.IManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.bindings.generic.Property;
import com.calveria.commons.emf.bindings.generic.registry.PropertyBindingRegistry;
import com.calveria.commons.emf.bindings.generic.util.PropertyBindingUtil;
import com.calveria.commons.example.ExampleModels;
import com.calveria.commons.example.bindings.ItemTitleBinding;
import com.calveria.commons.example.bindings.ItemsBinding;
import com.calveria.commons.example.model.Book;
import com.calveria.commons.example.model.Item;
import com.calveria.commons.example.model.LibraryPackage;

/**
 * The jobs of the bindings plug-in, through PropertyBindingRegistry.INSTANCE on a model file of a
 * workspace project, loaded into the example's transactional editing domain.
 */
public class PropertyBindingTest {

	private static final String MODEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
			+ "<library:Library xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" //$NON-NLS-1$
			+ " xmlns:library=\"" + LibraryPackage.NS_URI + "\" name=\"City library\">\n" //$NON-NLS-1$ //$NON-NLS-2$
			+ "  <items xsi:type=\"library:Book\" title=\"Dune\"/>\n" //$NON-NLS-1$
			+ "  <items xsi:type=\"library:Magazine\" title=\"Byte\"/>\n" //$NON-NLS-1$
			+ "  <members name=\"Ada\" favourite=\"//@items.1\"/>\n" //$NON-NLS-1$
			+ "</library:Library>\n"; //$NON-NLS-1$

	/**
	 * All four fields are set afresh by setUp before each test.
	 */
	private IFile file;

	private EObject library;

	private TransactionalEditingDomain domain;

	private IPropertyBindingCustomizer customizer;

	@Before
	public void setUp() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("bindings"); //$NON-NLS-1$
		// The project outlives tearDown, which deletes only the file, so it is created only when
		// missing. It is then opened, because a newly created project is closed.
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		file = project.getFile("city.library"); //$NON-NLS-1$
		// The force flag is true. IFile.create fails if the file already exists, which tearDown
		// prevents by deleting it.
		file.create(new ByteArrayInputStream(MODEL.getBytes("UTF-8")), true, null); //$NON-NLS-1$
		library = ExampleModels.getModelRoot(file);
		domain = ExampleModels.getEditingDomain();
		// With no adapter registered for the domain, this yields a BasicPropertyBindingCustomizer,
		// as customizerComesFromTheAdapterManager checks.
		customizer = PropertyBindingUtil.getPropertyBindingCustomizer(domain);
	}

	@After
	public void tearDown() throws Exception {
		// The resource is unloaded and removed from the domain's resource set before the file is
		// deleted, so a later test does not work on this test's model objects.
		library.eResource().unload();
		domain.getResourceSet().getResources().remove(library.eResource());
		file.delete(true, null);
	}

	/**
	 * EClass.getEStructuralFeature returns null for an unknown name. Every name passed here is one
	 * that the owner's class has.
	 */
	private EStructuralFeature feature(EObject owner, String name) {
		return owner.eClass().getEStructuralFeature(name);
	}

	/**
	 * Reads the live containment list of the model, not a binding, so assertions made with it show
	 * what a binding actually wrote.
	 */
	private List<?> items() {
		return (List<?>) library.eGet(feature(library, "items")); //$NON-NLS-1$
	}

	/**
	 * The new object belongs to no container until a binding adds it.
	 */
	private EObject create(String className) {
		return EcoreUtil.create((EClass) LibraryPackage.eINSTANCE.getEClassifier(className));
	}

	@Test
	public void bindingsAreCachedAndChosenFromTheContributions() {
		PropertyBindingRegistry registry = PropertyBindingRegistry.INSTANCE;
		IPropertyBinding name = registry.getPropertyBinding(library, feature(library, "name"), customizer); //$NON-NLS-1$
		assertTrue(name instanceof GenericSinglePropertyBinding);
		// assertSame shows that the second lookup with the same owner, feature and customizer
		// returns the cached instance, not a new binding.
		assertSame(name, registry.getPropertyBinding(library, feature(library, "name"), customizer)); //$NON-NLS-1$
		assertTrue(registry.getPropertyBinding(library, feature(library, "items"), customizer) instanceof GenericManyPropertyBinding); //$NON-NLS-1$

		// binding: for the property with the contributed value type only
		Property city = new Property(feature(library, "address"), String.class, "city"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(registry.getPropertyBinding(library, city, customizer) instanceof DelegatingSinglePropertyBinding);
		// The same feature without a value type and key is not matched by that contribution, so
		// the generic single binding is used.
		assertTrue(registry.getPropertyBinding(library, feature(library, "address"), customizer) instanceof GenericSinglePropertyBinding); //$NON-NLS-1$

		// typeBinding and globalBinding: contributed for Item, found for its subclass Book
		EObject book = (EObject) items().get(0);
		assertTrue(registry.getPropertyBindingForOwnerType(Book.class, new Property(feature(book, "title")), customizer) instanceof ItemTitleBinding); //$NON-NLS-1$
		// binding contributed on Book for the feature alone (this fragment's): taken for any value type
		assertTrue(registry.getPropertyBinding(book, new Property(feature(book, "title"), String.class), customizer) instanceof ItemTitleBinding); //$NON-NLS-1$
		IPropertyBinding allItems = registry.getGlobalPropertyBinding(Book.class, null, customizer);
		assertTrue(allItems instanceof ItemsBinding);
		// The call returns true because name is in the cache. Afterwards the next lookup must
		// build a new binding, which is what the != check proves.
		assertTrue(registry.removePropertyBinding(name));
		assertTrue(name != registry.getPropertyBinding(library, feature(library, "name"), customizer)); //$NON-NLS-1$
	}

	@Test
	public void singleValueIsSetUndoablyThroughTheOperationHistory() {
		final List<String> done = new ArrayList<String>();
		// Collects the labels of DONE events, so the test can show that the set ran as exactly one
		// operation of the history, labelled "Set Name".
		IOperationHistoryListener listener = new IOperationHistoryListener() {
			public void historyNotification(OperationHistoryEvent event) {
				if (event.getEventType() == OperationHistoryEvent.DONE) {
					done.add(event.getOperation().getLabel());
				}
			}
		};
		// The cast holds because this domain's command stack runs undo and redo through the
		// operation history, in the domain's undo context.
		IWorkspaceCommandStack commandStack = (IWorkspaceCommandStack) domain.getCommandStack();
		commandStack.getOperationHistory().addOperationHistoryListener(listener);
		// The history is shared by the whole workbench, so the listener is removed in finally even
		// when an assertion fails.
		try {
			ISinglePropertyBinding name = (ISinglePropertyBinding) PropertyBindingRegistry.INSTANCE.getPropertyBinding(library, feature(library, "name"), customizer); //$NON-NLS-1$
			assertEquals("City library", name.getPropertyValue()); //$NON-NLS-1$
			IStatus status = name.setPropertyValue("Town library"); //$NON-NLS-1$
			assertEquals(IStatus.OK, status.getSeverity());
			assertEquals("Town library", library.eGet(feature(library, "name"))); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(Collections.singletonList("Set Name"), done); //$NON-NLS-1$
			// Undo goes to the operation history in the domain's undo context, which reverts the
			// recorded change to the name. Redo then applies it again.
			commandStack.undo();
			assertEquals("City library", name.getPropertyValue()); //$NON-NLS-1$
			commandStack.redo();
			assertEquals("Town library", name.getPropertyValue()); //$NON-NLS-1$
		} finally {
			commandStack.getOperationHistory().removeOperationHistoryListener(listener);
		}
	}

	@Test
	public void manyValuesAreAddedMovedAndRemoved() {
		IManyPropertyBinding items = (IManyPropertyBinding) PropertyBindingRegistry.INSTANCE.getPropertyBinding(library, feature(library, "items"), customizer); //$NON-NLS-1$
		Object dune = items().get(0);
		Object byteMagazine = items().get(1);
		EObject last = create("Book"); //$NON-NLS-1$
		EObject first = create("Magazine"); //$NON-NLS-1$
		// Without an index the value is appended: [Dune, Byte, last]. Inserting at index 0 then
		// gives [first, Dune, Byte, last].
		items.addPropertyValue(last);
		items.addPropertyValue(first, 0);
		assertEquals(Arrays.asList(first, dune, byteMagazine, last), items.getPropertyValues());
		// Moving last to index 1 shifts Dune and Byte one place on: [first, last, Dune, Byte].
		items.movePropertyValue(last, 1);
		assertEquals(Arrays.asList(first, last, dune, byteMagazine), items.getPropertyValues());
		items.removePropertyValue(first);
		assertEquals(Arrays.asList(last, dune, byteMagazine), items.getPropertyValues());
		// Removing last and Dune from [last, Dune, Byte] leaves only Byte.
		items.removeAllPropertyValues(Arrays.<Object> asList(last, dune));
		assertEquals(Collections.singletonList(byteMagazine), items.getPropertyValues());
		// addAll appends in the given order. The check reads the model's own list, so it shows the
		// writes reached the feature.
		items.addAllPropertyValues(Arrays.<Object> asList(dune, last));
		assertEquals(Arrays.asList(byteMagazine, dune, last), items());

		// a property of one value type sees its values only, and adds after all values of the feature
		IManyPropertyBinding books = (IManyPropertyBinding) PropertyBindingRegistry.INSTANCE.getPropertyBinding(library, new Property(feature(library, "items"), Book.class), customizer); //$NON-NLS-1$
		// The Book-typed property filters out the Magazine, so it sees [Dune, last] in model
		// order.
		assertEquals(Arrays.asList(dune, last), books.getPropertyValues());
		EObject newBook = create("Book"); //$NON-NLS-1$
		// The new book lands after every value of the feature, at index 3 of the full list, not
		// just after the books.
		books.addPropertyValue(newBook);
		assertEquals(Arrays.asList(byteMagazine, dune, last, newBook), items());
	}

	@Test
	public void delegatingBindingCreatesTheReferencedObjectOnSet() {
		ISinglePropertyBinding city = (ISinglePropertyBinding) PropertyBindingRegistry.INSTANCE.getPropertyBinding(library,
				new Property(feature(library, "address"), String.class, "city"), customizer); //$NON-NLS-1$ //$NON-NLS-2$
		// MODEL gives the library no address, so there is no object whose city could be read.
		assertNull(city.getPropertyValue());
		// Setting the value first creates the address object and stores it in the library, then
		// sets its city. The next lines check both.
		assertEquals(IStatus.OK, city.setPropertyValue("Paris").getSeverity()); //$NON-NLS-1$
		EObject address = (EObject) library.eGet(feature(library, "address")); //$NON-NLS-1$
		assertEquals("Paris", address.eGet(feature(address, "city"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Paris", city.getPropertyValue()); //$NON-NLS-1$
		assertEquals("City", city.getDisplayName()); //$NON-NLS-1$
		assertEquals(String.class, city.getValueType());

		// a value key that names no feature of the referenced type
		IPropertyBinding unknown = PropertyBindingRegistry.INSTANCE.getPropertyBinding(library,
				new Property(feature(library, "address"), String.class, "zip"), customizer); //$NON-NLS-1$ //$NON-NLS-2$
		// Looking up the binding for the unknown key "zip" does not fail. The error is raised only
		// when getValueFeature is called.
		try {
			unknown.getValueFeature();
			// This line is reached only if no exception was thrown, and it fails the test.
			assertTrue("no exception", false); //$NON-NLS-1$
		} catch (RuntimeException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("Unable to find the value feature zip in")); //$NON-NLS-1$
		}
	}

	@Test
	public void bindingsDescribeTheirValues() {
		PropertyBindingRegistry registry = PropertyBindingRegistry.INSTANCE;
		// This is the member of MODEL whose favourite is "Byte".
		EObject member = (EObject) ((List<?>) library.eGet(feature(library, "members"))).get(0); //$NON-NLS-1$
		EObject dune = (EObject) items().get(0);
		IPropertyBinding favourite = registry.getPropertyBinding(member, feature(member, "favourite"), customizer); //$NON-NLS-1$
		assertEquals("Favourite", favourite.getDisplayName()); //$NON-NLS-1$
		// The greedy pattern strips everything up to the last space, so only the final word of the
		// label is compared, whatever comes before it.
		assertEquals("Byte", favourite.getValueLabel(items().get(1)).replaceFirst(".* ", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		List<Object> choices = favourite.getChoiceOfValues();
		// The choices are the two items plus null, which stands for no favourite, making three in
		// all.
		assertTrue(choices.containsAll(items()) && choices.contains(null) && choices.size() == 3);
		List<Object> sorted = new ArrayList<Object>(choices);
		Collections.sort(sorted, favourite.getSortComparator());
		// The binding's comparator puts Byte before Dune and null last.
		assertEquals(Arrays.asList(items().get(1), dune, null), sorted);

		// without an owner, the display name is made from the feature name
		IPropertyBinding description = registry.createPropertyBindingForOwnerType(library.getClass(), new Property(feature(library, "description")), customizer); //$NON-NLS-1$
		assertEquals("Description", description.getDisplayName()); //$NON-NLS-1$
		assertEquals("The Description of the NULL", description.getDescription()); //$NON-NLS-1$

		assertEquals(3, registry.getPropertyBinding(dune, feature(dune, "category"), customizer).getChoiceOfValues().size()); //$NON-NLS-1$
		assertEquals(Arrays.asList(null, true, false), registry.getPropertyBinding(dune, feature(dune, "available"), customizer).getChoiceOfValues()); //$NON-NLS-1$
		// assertEquals boxes 1999 to an Integer, so the text "1999" must be parsed into an
		// Integer, not a Long or a String.
		assertEquals(1999, registry.getPropertyBinding(dune, feature(dune, "year"), customizer).createNewPrimitivePropertyValue("1999")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(registry.getPropertyBinding(library, feature(library, "members"), customizer).createNewObjectPropertyValue() instanceof EObject); //$NON-NLS-1$
		// Item is abstract: no new object
		assertNull(registry.getPropertyBinding(library, feature(library, "items"), customizer).createNewObjectPropertyValue()); //$NON-NLS-1$
		// The value type is the feature's declared type Item, even though the list holds Books and
		// Magazines.
		assertEquals(Item.class, registry.getPropertyBinding(library, feature(library, "items"), customizer).getValueType()); //$NON-NLS-1$
	}

	@Test
	public void customizerComesFromTheAdapterManager() {
		// No adapter factory of the test is registered yet, so this is the default customizer.
		assertTrue(customizer instanceof BasicPropertyBindingCustomizer);
		final IPropertyBindingCustomizer own = new BasicPropertyBindingCustomizer();
		IAdapterFactory factory = new IAdapterFactory() {
			@SuppressWarnings("unchecked")
			public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
				// The adapter type is not checked, which is enough here because getAdapterList
				// offers only IPropertyBindingCustomizer.
				return (T) own;
			}

			public Class<?>[] getAdapterList() {
				return new Class<?>[] { IPropertyBindingCustomizer.class };
			}
		};
		// The factory is registered for the domain's class, so getPropertyBindingCustomizer now
		// finds this adapter instead of the default.
		Platform.getAdapterManager().registerAdapters(factory, TransactionalEditingDomain.class);
		try {
			assertSame(own, PropertyBindingUtil.getPropertyBindingCustomizer(domain));
		} finally {
			// Unregistering in finally keeps later tests on the default customizer even if the
			// assertion fails.
			Platform.getAdapterManager().unregisterAdapters(factory);
		}
	}
}

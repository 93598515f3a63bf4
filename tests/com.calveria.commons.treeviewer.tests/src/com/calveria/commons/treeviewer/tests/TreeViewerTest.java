/*
 * Exercises the tree viewer plug-in end to end inside a running workbench: each test gets the
 * "trees" project and the library tree view from setUp, writes library models as XMI files through
 * model(), then expands the view and compares item labels, item data and problem overlays. Other
 * tests register delegate item providers, as OSGi services or directly in the view's delegating
 * provider, and always undo the registration in a finally block so later tests see the plain tree.
 * tearDown unloads and deletes every file that model() created. The helpers pump the display's
 * event loop, so the tests must run on the UI thread.
 */
package com.calveria.commons.treeviewer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.artop.ecl.emf.validation.markers.ValidationMarkerManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

import com.calveria.commons.example.ExampleModels;
import com.calveria.commons.example.model.LibraryPackage;
import com.calveria.commons.example.tree.ExampleDelegatingItemProvider;
import com.calveria.commons.example.tree.LibraryTreeDelegates.DatedItemDelegate;
import com.calveria.commons.example.tree.LibraryTreeDelegates.FileDelegate;
import com.calveria.commons.example.tree.LibraryTreeDelegates.ItemsCategory;
import com.calveria.commons.example.tree.LibraryTreeDelegates.LibraryDelegate;
import com.calveria.commons.example.tree.LibraryTreeView;
import com.calveria.commons.treeviewer.DelegateItemProvider;
import com.calveria.commons.treeviewer.IDelegateItemProvider;
import com.calveria.commons.treeviewer.IDelegatingItemProvider;
import com.calveria.commons.treeviewer.IWrapper;
import com.calveria.commons.treeviewer.Tree;
import com.calveria.commons.treeviewer.TreeViewerUtil;
import com.calveria.commons.treeviewer.decorator.AntiLazyInitializer;
import com.calveria.commons.treeviewer.decorator.StructuralTree;
import com.calveria.commons.treeviewer.dynamic.DynamicDispatcherRegistry;
import com.calveria.commons.treeviewer.dynamic.LargeListDynamicDispatcher;
import com.calveria.commons.treeviewer.service.DynamicManager;

/**
 * The jobs of the tree viewer plug-in, from the example's library tree view in the workbench, on model
 * files of a workspace project.
 */
public class TreeViewerTest {

	/**
	 * Id of the lightweight decorator whose overlays the problem-marker test reads; the decorator
	 * manager answers null for it while it is not enabled, which is why that test waits for it
	 * first.
	 */
	private static final String DECORATOR = "com.calveria.commons.treeviewer.decorator"; //$NON-NLS-1$

	/**
	 * Id of the debug decorator, which the test below asserts is disabled by default and switches
	 * on only inside a try block.
	 */
	private static final String DEBUG_DECORATOR = "com.calveria.commons.treeviewer.debugDecorator"; //$NON-NLS-1$

	/**
	 * Every file written by model() in the current test, so that tearDown can unload its resource
	 * and delete it.
	 */
	private final List<IFile> files = new ArrayList<IFile>();

	private IProject project;

	private IWorkbenchPage page;

	private LibraryTreeView view;

	private TreeViewer viewer;

	@Before
	public void setUp() throws Exception {
		// The project survives between tests, since tearDown deletes only the files, so it is
		// created only when absent.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("trees"); //$NON-NLS-1$
		if (!project.exists()) {
			project.create(null);
		}
		// Opened on every run as well, because an existing project may be closed; a null monitor
		// reports no progress.
		project.open(null);
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// showView opens the view or activates the open one; after the close test has hidden it,
		// the next setUp creates a new view and viewer.
		view = (LibraryTreeView) page.showView(LibraryTreeView.ID);
		viewer = view.getViewer();
	}

	@After
	public void tearDown() throws Exception {
		for (IFile file : files) {
			// With loadOnDemand false this finds only a resource some test already loaded, so
			// nothing is loaded just to be thrown away.
			Resource resource = ExampleModels.getEditingDomain().getResourceSet().getResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true), false);
			if (resource != null) {
				// Unloading and removing the resource from the shared resource set keeps a later
				// test that reuses a file name from seeing the old contents.
				resource.unload();
				resource.getResourceSet().getResources().remove(resource);
			}
			// force true deletes the file even if the workspace is out of sync with the disk.
			file.delete(true, null);
		}
	}

	private IFile model(String name, String content) throws Exception {
		IFile file = project.getFile(name + ".library"); //$NON-NLS-1$
		// Wraps the given XMI fragment in a Library element whose name attribute equals the file
		// name without its extension, so a test finds the library item by that same name.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<library:Library xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\"" //$NON-NLS-1$
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:library=\"" + LibraryPackage.NS_URI + "\" name=\"" + name + "\">" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ content + "</library:Library>\n"; //$NON-NLS-1$
		// IFile.create throws when the file already exists, so each test keeps its file names
		// apart from the others and relies on tearDown having removed earlier ones.
		file.create(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true, null);
		files.add(file);
		// The view learns of the new file only after this refresh adds it as a top-level item.
		viewer.refresh();
		return file;
	}

	private TreeItem item(String fileName) {
		for (TreeItem item : viewer.getTree().getItems()) {
			// Matched by prefix, not equality, because decorators may add text to a label; with
			// the debug decorator on, "debug.library" is still found.
			if (item.getText().startsWith(fileName)) {
				return item;
			}
		}
		// fail throws, so the null return is never reached.
		fail(fileName);
		return null;
	}

	/** Expands the model file's item to all levels and answers the item of its library. */
	private TreeItem expand(String fileName) {
		TreeItem file = item(fileName);
		// Expands by the item's element rather than by the item, which builds every level below
		// the file at once.
		viewer.expandToLevel(file.getData(), AbstractTreeViewer.ALL_LEVELS);
		// The library is the file item's first child.
		return file.getItem(0);
	}

	private static List<String> texts(TreeItem parent) {
		List<String> texts = new ArrayList<String>();
		for (TreeItem item : parent.getItems()) {
			texts.add(item.getText());
		}
		return texts;
	}

	private static Object get(EObject object, String featureName) {
		// Features are looked up by name, so the tests read the model reflectively and need no
		// generated accessors.
		return object.eGet(object.eClass().getEStructuralFeature(featureName));
	}

	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		Display display = Display.getCurrent();
		// The condition is checked before each round, so a condition that already holds returns at
		// once without dispatching any event.
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end); //$NON-NLS-1$
			// readAndDispatch runs pending UI work such as asynchronous label updates; only when
			// none is pending does the loop sleep 10 ms, keeping the 30 s deadline from being
			// spent busy-waiting.
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	/** The overlay that the problem decorator, as the workbench enables it, puts on the wrapper. */
	private static Object overlay(IWrapper wrapper) {
		// A one-element array, because the proxy lambda cannot assign a local variable.
		Object[] overlay = new Object[1];
		// The proxy stands in for a real decoration: it records the argument of addOverlay, a
		// later call replacing an earlier one, and ignores every other call, so a null result
		// means no overlay was added.
		PlatformUI.getWorkbench().getDecoratorManager().getLightweightLabelDecorator(DECORATOR).decorate(wrapper,
				(IDecoration) Proxy.newProxyInstance(TreeViewerTest.class.getClassLoader(), new Class<?>[] { IDecoration.class }, (proxy, method, args) -> {
					if (method.getName().equals("addOverlay")) { //$NON-NLS-1$
						overlay[0] = args[0];
					}
					return null;
				}));
		return overlay[0];
	}

	/** Validates the model as the plug-ins do, in a workspace operation writing the problem markers. */
	private static void validate(EObject root) throws Exception {
		// Running inside a workspace operation makes the marker changes arrive as one batched
		// resource change once the operation ends.
		ResourcesPlugin.getWorkspace().run(monitor -> ValidationMarkerManager.getInstance().handleDiagnostic(Diagnostician.INSTANCE.validate(root)), null);
	}

	@Test
	public void treeShowsRootAndChildDelegatesCategoriesAndSortOrder() throws Exception {
		// The expected order puts the three books before the magazine, "Book 2" before "Book 10"
		// because the numbers compare by value, and the magazine "Alpha" last although its title
		// would come first alphabetically.
		model("sorted", "<items xsi:type=\"library:Book\" title=\"Zeta\"/><items xsi:type=\"library:Magazine\" title=\"Alpha\"/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<items xsi:type=\"library:Book\" title=\"Book 10\"/><items xsi:type=\"library:Book\" title=\"Book 2\"/>"); //$NON-NLS-1$
		model("both", "<items xsi:type=\"library:Book\" title=\"Dune\"/><members name=\"Ada\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		TreeItem library = expand("sorted.library"); //$NON-NLS-1$
		assertEquals("sorted", library.getText()); //$NON-NLS-1$
		assertTrue(library.getData() instanceof LibraryDelegate);
		assertEquals(Arrays.asList("Items"), texts(library)); // the empty Members category is removed //$NON-NLS-1$
		assertTrue(library.getItem(0).getData() instanceof ItemsCategory && ((IWrapper) library.getItem(0).getData()).isCategory());
		assertEquals(Arrays.asList("Book 2", "Book 10", "Zeta", "Alpha"), texts(library.getItem(0))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// With both items and members present, neither category is dropped.
		assertEquals(Arrays.asList("Items", "Members"), texts(expand("both.library"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void delegatesAndContributorsFromTheExtensionsTakePart() throws Exception {
		model("dated", "<items xsi:type=\"library:Book\" title=\"Dune\" year=\"1965\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		TreeItem library = expand("dated.library"); //$NON-NLS-1$
		assertTrue(library.getParentItem().getData() instanceof FileDelegate);
		TreeItem book = library.getItem(0).getItem(0);
		// The year in the label and the exact DatedItemDelegate class come from delegates
		// contributed through extensions; assertSame on the class would reject a subclass.
		assertEquals("Dune (1965)", book.getText()); //$NON-NLS-1$
		assertSame(DatedItemDelegate.class, book.getData().getClass());
	}

	@Test
	public void savedTitleChangeShowsInTheView() throws Exception {
		IFile file = model("saved", "<items xsi:type=\"library:Book\" title=\"Alpha\"/><items xsi:type=\"library:Book\" title=\"Beta\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("Alpha", "Beta"), texts(expand("saved.library").getItem(0))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		EObject alpha = (EObject) ((List<?>) get(ExampleModels.getModelRoot(file), "items")).get(0); //$NON-NLS-1$
		alpha.eSet(alpha.eClass().getEStructuralFeature("title"), "Zeta"); //$NON-NLS-1$ //$NON-NLS-2$
		// Saving changes the file, and the view updates later and asynchronously, hence the wait
		// below instead of a plain assertion.
		alpha.eResource().save(Collections.emptyMap());
		// the items are sorted by their titles again
		waitUntil(() -> Arrays.asList("Beta", "Zeta").equals(texts(item("saved.library").getItem(0).getItem(0)))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void longListIsSplitIntoCategories() throws Exception {
		// 25 members, m0 to m24, give more than one group of ten.
		StringBuilder members = new StringBuilder();
		for (int i = 0; i < 25; i++) {
			members.append("<members name=\"m").append(i).append("\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		model("long", members.toString()); //$NON-NLS-1$
		// With no items, the Items category is removed, so Members is the library's first child.
		TreeItem category = expand("long.library").getItem(0); //$NON-NLS-1$
		assertEquals("Members", category.getText()); //$NON-NLS-1$
		// Each group is labelled by its full range of ten, so the last one reads [20...29]
		// although only five members, m20 to m24, fall into it.
		assertEquals(Arrays.asList("[0...9]", "[10...19]", "[20...29]"), texts(category)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(Arrays.asList("m20", "m21", "m22", "m23", "m24"), texts(category.getItem(2))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Test
	public void problemMarkersChangeTheOverlaysOfTheObjectAndItsParents() throws Exception {
		IFile file = model("marked", "<items xsi:type=\"library:Book\" title=\"Dune\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		EObject library = ExampleModels.getModelRoot(file);
		EObject book = (EObject) ((List<?>) get(library, "items")).get(0); //$NON-NLS-1$
		IWrapper fileWrapper = (IWrapper) item("marked.library").getData(); //$NON-NLS-1$
		assertTrue(StructuralTree.getInstance().getWrappers(book).isEmpty()); // collapsed: not built yet
		// waitUntil re-checks this on every round because the decorator becomes available only
		// once the workbench has enabled it.
		waitUntil(() -> PlatformUI.getWorkbench().getDecoratorManager().getLightweightLabelDecorator(DECORATOR) != null); // decorating the view
		// The counts read below are asserted only after no job whose name starts with
		// "Initializing markers" is still running.
		waitUntil(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Initializing markers"))); //$NON-NLS-1$

		book.eSet(book.eClass().getEStructuralFeature("title"), null); //$NON-NLS-1$
		validate(library); // the title is required: an error marker on the book
		TreeViewerUtil.refresh(fileWrapper); // refreshes it and indexes the collapsed parts below it
		// The error counts are updated asynchronously, so the test polls until the file's wrapper
		// sees the new marker.
		waitUntil(() -> fileWrapper.getErrorCount() > 0);
		// The book's wrapper exists now, since the refresh above built the collapsed parts that
		// were empty at the start.
		IWrapper bookWrapper = StructuralTree.getInstance().getWrappers(book).iterator().next();
		// Walks from the book's wrapper up through each parent that is still an IWrapper, so the
		// book, its category, library and file must all carry the error overlay.
		for (Object wrapper = bookWrapper; wrapper instanceof IWrapper; wrapper = ((IWrapper) wrapper).getParent()) {
			assertTrue(String.valueOf(overlay((IWrapper) wrapper)).contains("error.gif")); //$NON-NLS-1$
		}

		// Restoring the required title and validating again removes the marker, so every one of
		// those overlays must disappear.
		book.eSet(book.eClass().getEStructuralFeature("title"), "Dune"); //$NON-NLS-1$ //$NON-NLS-2$
		validate(library);
		waitUntil(() -> fileWrapper.getErrorCount() == 0);
		for (Object wrapper = bookWrapper; wrapper instanceof IWrapper; wrapper = ((IWrapper) wrapper).getParent()) {
			assertNull(overlay((IWrapper) wrapper));
		}
	}

	@Test
	public void debugDecoratorAddsTheClassNamesOnceSwitchedOn() throws Exception {
		model("debug", ""); //$NON-NLS-1$ //$NON-NLS-2$
		TreeItem item = item("debug.library"); //$NON-NLS-1$
		// The debug decorator adds a space and the element's canonical class name to the label.
		String className = " " + FileDelegate.class.getCanonicalName(); //$NON-NLS-1$
		IDecoratorManager manager = PlatformUI.getWorkbench().getDecoratorManager();
		assertNull(manager.getLightweightLabelDecorator(DEBUG_DECORATOR)); // off by default
		assertFalse(item.getText().endsWith(className));
		manager.setEnabled(DEBUG_DECORATOR, true);
		try {
			waitUntil(() -> item.getText().endsWith(className));
		} finally {
			// Switched off in finally, so a failed wait leaves the decorator disabled for later
			// tests.
			manager.setEnabled(DEBUG_DECORATOR, false);
		}
		// Disabling it takes effect asynchronously as well.
		waitUntil(() -> !item.getText().endsWith(className));
	}

	/** A category that the tests register in the view's delegating item provider. */
	@Tree
	public static class ExtraCategory extends DelegateItemProvider {
		/**
		 * Registered directly by the tests rather than through an extension; its children are the
		 * wrapped library's members and its label is always "Extra".
		 */
		public static final String ID = "extra"; //$NON-NLS-1$

		public ExtraCategory(IDelegatingItemProvider delegating) {
			super(delegating);
		}

		@Override
		public Object[] doGetChildren(TreePath parentPath) {
			return ((List<?>) get((EObject) getWrapped(), "members")).toArray(); //$NON-NLS-1$
		}

		@Override
		public String getText(Object element) {
			return "Extra"; //$NON-NLS-1$
		}
	}

	@Test
	public void childDelegatesRegisteredInTheProviderAppear() throws Exception {
		model("extra", "<members name=\"Ada\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		TreeItem library = expand("extra.library"); //$NON-NLS-1$
		ExampleDelegatingItemProvider delegating = view.getDelegatingItemProvider();
		// The definition is the shared provider the library wrapper was made from; child delegates
		// are registered against it, not against the wrapper.
		IDelegateItemProvider definition = ((IDelegateItemProvider) library.getData()).getDefinition();
		ExtraCategory extra = new ExtraCategory(delegating);
		delegating.registerChildDelegateItemProvider(definition, extra);
		try {
			// Refreshing the library's element builds its children again with the new child
			// delegate included; the Items category is absent because the model has no items.
			viewer.refresh(library.getData());
			assertEquals(Arrays.asList("Extra", "Members"), texts(library)); // by priority //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// Deregistered even on failure, since the registration would otherwise show in every
			// later tree.
			delegating.deregisterChildDelegateItemProvider(definition, extra);
		}
	}

	/**
	 * A plain class, no model object, used only to look up root delegates by class.
	 */
	static class Marked {
	}

	/**
	 * Instances of this subclass are passed to the lookups, so a root delegate must be found
	 * through a superclass it extends.
	 */
	static class SubMarked extends Marked {
	}

	/**
	 * Declares itself root delegate for Marked and every subclass of it; ID is the name
	 * MarkedChild refers to.
	 */
	@Tree(extendedClasses = Marked.class)
	public static class FirstMarked extends DelegateItemProvider {
		public static final String ID = "firstMarked"; //$NON-NLS-1$

		public FirstMarked(IDelegatingItemProvider delegating) {
			super(delegating);
		}
	}

	/**
	 * A second root delegate for the same class, so the lookup has two candidates.
	 */
	@Tree(extendedClasses = Marked.class)
	public static class SecondMarked extends FirstMarked {
		public static final String ID = "secondMarked"; //$NON-NLS-1$

		public SecondMarked(IDelegatingItemProvider delegating) {
			super(delegating);
		}
	}

	@Test
	public void rootDelegateOfAClassIsTheSameOnFirstAndLaterCalls() {
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		IDelegatingItemProvider delegating = view.getDelegatingItemProvider();
		List<ServiceRegistration<?>> registrations = Arrays.asList(
				context.registerService(IDelegateItemProvider.class, new FirstMarked(delegating), null),
				context.registerService(IDelegateItemProvider.class, new SecondMarked(delegating), null));
		try {
			// Which of the two delegates is chosen is not asserted, only that a later lookup with
			// a new SubMarked instance answers the very same object.
			IDelegateItemProvider first = DynamicManager.getInstance().getRootDelegateItemProvider(delegating, new SubMarked());
			assertSame(first, DynamicManager.getInstance().getRootDelegateItemProvider(delegating, new SubMarked()));
		} finally {
			for (ServiceRegistration<?> registration : registrations) {
				registration.unregister();
			}
		}
	}

	@Test
	public void unregisteredRootDelegateIsNoLongerTheRootOfItsClass() {
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		IDelegatingItemProvider delegating = view.getDelegatingItemProvider();
		ServiceRegistration<?> registration = context.registerService(IDelegateItemProvider.class, new FirstMarked(delegating), null);
		// With only FirstMarked registered, the lookup through the SubMarked superclass answers
		// it.
		assertTrue(DynamicManager.getInstance().getRootDelegateItemProvider(delegating, new SubMarked()) instanceof FirstMarked);
		registration.unregister();
		// Once its service is gone, the class has no root delegate left.
		assertNull(DynamicManager.getInstance().getRootDelegateItemProvider(delegating, new SubMarked()));
	}

	/**
	 * Becomes a child delegate of whatever delegate has the id FirstMarked.ID.
	 */
	@Tree(parents = FirstMarked.ID)
	public static class MarkedChild extends DelegateItemProvider {
		public static final String ID = "markedChild"; //$NON-NLS-1$

		public MarkedChild(IDelegatingItemProvider delegating) {
			super(delegating);
		}
	}

	@Test
	public void unregisteredChildDelegateIsNoLongerAChild() {
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		IDelegatingItemProvider delegating = view.getDelegatingItemProvider();
		FirstMarked parent = new FirstMarked(delegating);
		ServiceRegistration<?> registration = context.registerService(IDelegateItemProvider.class, parent, null);
		ServiceRegistration<?> child = context.registerService(IDelegateItemProvider.class, new MarkedChild(delegating), null);
		try {
			// The clone wraps no element and serves only as the parent whose child delegates are
			// asked for.
			IDelegateItemProvider wrapper = (IDelegateItemProvider) parent.clone(null, null, delegating);
			assertTrue(delegating.getChildDelegateItemProviders(wrapper).get(0) instanceof MarkedChild);
			// Unregistering the child service alone removes it from the parent's child delegates.
			child.unregister();
			assertTrue(delegating.getChildDelegateItemProviders(wrapper).isEmpty());
		} finally {
			registration.unregister();
		}
	}

	@Test
	public void dispatcherIsFoundBackUnderTheIndexItWasRegisteredWith() {
		DynamicDispatcherRegistry registry = new DynamicDispatcherRegistry();
		LargeListDynamicDispatcher dispatcher = new LargeListDynamicDispatcher(10);
		// A second dispatcher under another index checks that the lookup does not simply answer
		// any registered dispatcher.
		registry.register(3, new LargeListDynamicDispatcher(5));
		registry.register(7, dispatcher);
		// getIndex must answer the index given at registration, here 7, and get must map it back
		// to the same instance.
		assertSame(dispatcher, registry.get(registry.getIndex(dispatcher)));
	}

	@Test
	public void closingTheViewDisposesItsProviderWithoutError() throws Exception {
		List<IStatus> errors = new ArrayList<IStatus>();
		// Only statuses of ERROR severity logged during the close are collected.
		ILogListener listener = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR) {
				errors.add(status);
			}
		};
		Platform.addLogListener(listener);
		try {
			page.hideView(view);
		} finally {
			// The listener is removed even if hiding the view throws.
			Platform.removeLogListener(listener);
		}
		assertTrue(viewer.getControl().isDisposed());
		// The collected statuses form the failure message, so a failing run shows what was logged.
		assertTrue(errors.toString(), errors.isEmpty());
	}

	/** A category without label text. */
	@Tree
	public static class UntitledCategory extends ExtraCategory {
		public UntitledCategory(IDelegatingItemProvider delegating) {
			super(delegating);
		}

		@Override
		public String getText(Object element) {
			// A null label, to check where an element without text sorts.
			return null;
		}
	}

	@Test
	public void categoryWithoutTextIsSortedBeforeTheItems() throws Exception {
		model("untitled", "<items xsi:type=\"library:Book\" title=\"Dune\"/><members name=\"Ada\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		TreeItem items = expand("untitled.library").getItem(0); //$NON-NLS-1$
		ExampleDelegatingItemProvider delegating = view.getDelegatingItemProvider();
		// Registered under the Items category's definition, so the untitled category sits among
		// the books.
		IDelegateItemProvider definition = ((IDelegateItemProvider) items.getData()).getDefinition();
		UntitledCategory untitled = new UntitledCategory(delegating);
		delegating.registerChildDelegateItemProvider(definition, untitled);
		try {
			viewer.refresh(items.getData());
			assertTrue(items.getItem(0).getData() instanceof UntitledCategory);
			// The null-labelled category sorts first and the book "Dune" follows it.
			assertEquals("Dune", items.getItem(1).getText()); //$NON-NLS-1$
		} finally {
			delegating.deregisterChildDelegateItemProvider(definition, untitled);
		}
	}

	@Test
	public void indexingGoesOnPastAChildWithoutDelegatingItemProvider() {
		List<Object> indexed = new ArrayList<Object>();
		// Made with a null delegating item provider, the case that indexing has to pass over.
		DelegateItemProvider orphan = new DelegateItemProvider(null);
		DelegateItemProvider sibling = new DelegateItemProvider(view.getDelegatingItemProvider()) {
			@Override
			public Object[] getChildren(TreePath parentPath) {
				indexed.add(this);
				return new Object[0];
			}
		};
		// The initializer walks the children of the wrapper given here; it must go on to the
		// sibling after the orphan instead of stopping.
		new AntiLazyInitializer(new DelegateItemProvider(view.getDelegatingItemProvider()) {
			@Override
			public Object[] getChildren(TreePath parentPath) {
				return new Object[] { orphan, sibling };
			}
		}).run(new NullProgressMonitor());
		// Only the sibling records itself, and it must be reached once.
		assertEquals(Arrays.asList(sibling), indexed);
	}

	@Test
	public void problemCountsAddedByTwoThreadsAreAllKept() throws Exception {
		DelegateItemProvider wrapper = new DelegateItemProvider(null);
		// Each thread adds one error and one warning 100000 times, so any increment lost to a race
		// leaves a total below 200000.
		Runnable counting = () -> {
			for (int i = 0; i < 100000; i++) {
				wrapper.addErrorAndWarningCount(1, 1);
			}
		};
		Thread first = new Thread(counting), second = new Thread(counting);
		first.start();
		second.start();
		// Each join waits at most 30 s; a thread still running after that makes the totals below
		// come out short.
		first.join(30000);
		second.join(30000);
		assertEquals(200000, wrapper.getErrorCount());
		assertEquals(200000, wrapper.getWarningCount());
	}
}

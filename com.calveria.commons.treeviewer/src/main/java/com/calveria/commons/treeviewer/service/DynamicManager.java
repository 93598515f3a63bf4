package com.calveria.commons.treeviewer.service;

import com.calveria.commons.treeviewer.Activator;
import com.calveria.commons.treeviewer.IDelegateItemProvider;
import com.calveria.commons.treeviewer.IDelegatingItemProvider;
import com.calveria.commons.treeviewer.IDelegatingItemProviderListener;
import com.calveria.commons.treeviewer.Tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IPluginContribution;
import org.eclipse.ui.activities.WorkbenchActivityHelper;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleReference;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/**
 * The dynamic manager listens to the services.
 * 
 */
public class DynamicManager implements ServiceListener, IDelegatingItemProviderListener {

    /**
     * Path separator
     */
    public static final String PATH_SEPARATOR = "/";

    /**
     * Logger
     */
    protected static Log log = LogFactory.getLog(DynamicManager.class);

    /**
     * Definition entries grouped by context
     */
    class DefinitionEntries {

        /**
         * Paths to which a definition is limited
         */
        protected List<String> limitedToContexts = new ArrayList<String>();

        /**
         * Definition
         */
        protected IDelegateItemProvider definition = null;

        /**
         * Getter.
         * 
         * @return the paths to which the definition is limited
         */
        public List<String> getLimitedToContexts() {
            return limitedToContexts;
        }

        /**
         * Getter.
         * 
         * @return the definition
         */
        public IDelegateItemProvider getDefinition() {
            return definition;
        }

        /**
         * Getter.
         * 
         * @return the context entries
         */
        public Map<String, ContextualEntry> getEntriesByContext() {
            return entriesByContext;
        }

        /**
         * Entries by context
         */
        protected Map<String, ContextualEntry> entriesByContext = new HashMap<String, ContextualEntry>();

        /**
         * Constructor
         * 
         * @param theDefinition Definition
         */
        public DefinitionEntries(final IDelegateItemProvider theDefinition) {
            this.definition = theDefinition;
        }

        /**
         * Removes the entries whose paths do not match the definition paths
         * 
         * @throws InvalidTreeDefinition Invalid definition
         */
        public void applyContextLimits() throws InvalidTreeDefinition {
            // Each entry whose context fits a limit is re-keyed under that limit's path. The new
            // entry shares the old children list rather than copying it. When two entries map to
            // the same limit, the later one in HashMap order wins.
            Map<String, ContextualEntry> transformed = new HashMap<String, ContextualEntry>();
            for (String limitedToContext : limitedToContexts) {
                Set<Entry<String, ContextualEntry>> entrySet = entriesByContext.entrySet();
                for (Entry<String, ContextualEntry> entry : entrySet) {
                    String key = entry.getKey();
                    ContextualEntry contextualEntry = entry.getValue();

                    String newContext = getCompatibleContext(limitedToContext, key);

                    if (newContext != null) {
                        ContextualEntry newEntree = new ContextualEntry(newContext, this);
                        newEntree.children = contextualEntry.children;

                        transformed.put(newContext, newEntree);
                    }
                }
            }

            // Entries are replaced only if at least one non-empty limit exists. A single "" limit
            // (the default parent) keeps the entries as built.
            if (limitedToContexts.size() > 1
                    || limitedToContexts.size() == 1 && limitedToContexts.get(0).length() > 0) {
                entriesByContext.clear();
                entriesByContext.putAll(transformed);
            }
        }

        /**
         * Finds a compatible context between the limited context and an entry context
         * 
         * @param limitedToContext Limited context
         * @param context Entry context to compare
         * @return Compatible context or <code>null</code>
         */
        private String getCompatibleContext(final String limitedToContext, final String context) {
            // An entry without context fits any limit and takes that limit's path.
            if (context.length() == 0) {
                return limitedToContext;
            }

            // This is a plain string suffix test. Limit "a/b" accepts entry context "b" and "a/b".
            if (limitedToContext.endsWith(context)) {
                return limitedToContext;
            }

            return null;
        }

        /**
         * Creates the clones of the definition depending on the context limits
         * 
         * @param defs Definitions
         */
        public void createClones(final List<DefinitionEntries> defs) {
            for (ContextualEntry entry : entriesByContext.values()) {
                entry.createClone(defs);
            }
        }

        /**
         * Adds a child in the right entry based on the service contribution
         * 
         * @param parentPath Parent path
         * @param child Child
         */
        public void process(final String parentPath, final IDelegateItemProvider child) {
            // The context is the parent path minus its last segment: "a/b/c" gives "a/b". "c" and
            // "/c" give "", since index 0 is not above 0.
            int index = parentPath.lastIndexOf(PATH_SEPARATOR);
            String context = index > 0 ? parentPath.substring(0, index) : "";
            ContextualEntry entryForPath = entriesByContext.get(context);

            if (entryForPath == null) {
                entryForPath = new ContextualEntry(context, this);
                entriesByContext.put(context, entryForPath);
            }

            entryForPath.addChild(child);
        }

        @Override
        public String toString() {
            StringBuffer result = new StringBuffer();
            result.append("\n\n\nDefinition:");
            result.append(definition);
            result.append("\n\t");
            result.append(limitedToContexts);

            Collection<ContextualEntry> values = entriesByContext.values();
            for (ContextualEntry entree : values) {
                result.append(entree.toString());
            }
            return result.toString();
        }
    }

    /**
     * Exception that occurs if a definition is wrongly defined
     */
    class InvalidTreeDefinition extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Contextual entry
     */
    class ContextualEntry {

        /**
         * Parent definition
         */
        protected DefinitionEntries parent = null;

        /**
         * Context
         */
        protected String context = null;

        /**
         * Children
         */
        protected List<IDelegateItemProvider> children = new ArrayList<IDelegateItemProvider>();

        /**
         * Clone definition based on the state of the parent definition
         */
        protected IDelegateItemProvider clone = null;

        /**
         * Constructor
         * 
         * @param theContext Context
         * @param theParent Parent delegate definition entry
         */
        public ContextualEntry(final String theContext, final DefinitionEntries theParent) {
            super();
            this.context = theContext;
            this.parent = theParent;
        }

        /**
         * Adds a definition child
         * 
         * @param child Definition child
         */
        public void addChild(final IDelegateItemProvider child) {
            children.add(child);
        }

        /**
         * Creates the clone of the parent definition
         * 
         * @param defs Definitions
         */
        public void createClone(final List<DefinitionEntries> defs) {

            // An empty context puts the children directly under the definition. A later put for
            // the same definition replaces the earlier list.
            if (context.length() == 0) {
                // No context: the children belong to the definition itself
                delegateToChildDelegates.put(parent.getDefinition(), children);
                return;
            }

            // Each non-empty context gets its own clone, so one definition can carry different
            // children depending on where it appears.
            IDelegateItemProvider clone = (IDelegateItemProvider) parent.getDefinition()
                    .clone(null, null);
            // The clone is its own definition, so lookups through getDefinition() on it find the
            // children mapped to the clone below, not those of the original.
            clone.setDefinition(clone);

            delegateToChildDelegates.put(clone, children);

            // Gets the id of the target definition
            int index = context.lastIndexOf(PATH_SEPARATOR);
            // The target is the last segment: "a/b" gives "b". Without a separator, or with a
            // trailing one, the whole context is used.
            String targetId =
                    (index >= 0 && index + 1 < context.length()) ? context.substring(index + 1)
                            : context;

            // Finds the definition related to the id
            for (DefinitionEntries definitionEntries : defs) {
                if (targetId.equals(definitionEntries.getDefinition().getID())) {
                    Collection<ContextualEntry> values =
                            definitionEntries.getEntriesByContext().values();
                    for (ContextualEntry contextualEntry : values) {
                        if (isCompatible(contextualEntry.context, context)) {
                            // In the target's fitting entries, the original definition is swapped
                            // for the clone. Only the first definition with the matching ID is
                            // handled.
                            if (contextualEntry.children.remove(parent.getDefinition())) {
                                contextualEntry.children.add(clone);
                            }
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public String toString() {
            return new StringBuilder("\n\n\tContext: ").append(context).append("\n\tChildren: ")
                    .append(children).toString();
        }

        /**
         * Returns <code>true</code> if the entry context is compatible with the context of the child
         * definition path
         * 
         * @param entryContext Entry context
         * @param childContext Context of the child definition path
         * @return <code>true</code> if the context paths are compatible, <code>false</code>
         *         otherwise
         */
        public boolean isCompatible(final String entryContext, final String childContext) {
            // Drops the last segment of childContext and tests entryContext as a string suffix of
            // the rest. Child "a/b" gives "a", which "x/a" ends with. A child without a separator
            // gives "", which every entry ends with.
            int index = childContext.lastIndexOf(PATH_SEPARATOR);
            String c =
                    (index >= 0 && index < childContext.length()) ? childContext.substring(0, index)
                            : "";

            if (entryContext.endsWith(c)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Comparator
     */
    public static Comparator<IDelegateItemProvider> COMPARATOR =
            new Comparator<IDelegateItemProvider>() {
                @Override
                public int compare(final IDelegateItemProvider o1, final IDelegateItemProvider o2) {
                    // Sorting is ascending by priority, and a class without @Tree counts as 0.
                    // Collections.sort is stable, so equal priorities keep their previous order.
                    Tree annotation1 = o1.getClass().getAnnotation(Tree.class);
                    Tree annotation2 = o2.getClass().getAnnotation(Tree.class);
                    int priority1 = annotation1 == null ? 0 : annotation1.priority();
                    int priority2 = annotation2 == null ? 0 : annotation2.priority();

                    return priority1 > priority2 ? 1 : (priority1 == priority2 ? 0 : -1);
                }
            };

    /**
     * Instance
     */
    protected static DynamicManager instance = null;

    /**
     * Are the delegate definitions well referenced?
     */
    protected static boolean isResolved = false;

    /**
     * Delegate to its child delegates
     */
    protected static Map<IDelegateItemProvider, List<IDelegateItemProvider>> delegateToChildDelegates =
            new HashMap<IDelegateItemProvider, List<IDelegateItemProvider>>();

    /**
     * Class to the delegates that extend them
     */
    protected static Map<Class<?>, List<IDelegateItemProvider>> classToDelegates =
            new HashMap<Class<?>, List<IDelegateItemProvider>>();

    /**
     * Classes that have been learned
     */
    protected static Set<Class<?>> learningSet = new HashSet<Class<?>>();

    /**
     * Resolved IDs to definitions
     */
    protected static Map<String, IDelegateItemProvider> resolvedIdToDelegates =
            new HashMap<String, IDelegateItemProvider>();

    /**
     * Getter
     * 
     * @return Instance of the dynamic manager
     */
    public static DynamicManager getInstance() {
        log.debug("Getting instance of dynamic manager ...");
        if (instance == null) {
            instance = new DynamicManager();
        }
        return instance;
    }

    /**
     * Returns the child delegate item providers of the delegate according to the delegating item
     * provider
     * 
     * @param delegating The delegating item provider
     * @param parent The delegate item provider
     * @return List of the child delegate item providers of the delegate item provider
     */
    public List<IDelegateItemProvider> getChildDelegateItemProviders(
            final IDelegatingItemProvider delegating, final IDelegateItemProvider parent) {

        List<IDelegateItemProvider> unfilteredChildren = null;

        // Resolution rebuilds the shared static maps, so it runs under the lock.
        synchronized (this) {
            resolve();
            // Lookup goes through getDefinition(), so a clone resolves to its own context-specific
            // children.
            unfilteredChildren = delegateToChildDelegates.get(parent.getDefinition());
        }

        List<IDelegateItemProvider> result = new ArrayList<IDelegateItemProvider>();

        if (unfilteredChildren != null) {
            for (IDelegateItemProvider delegate : unfilteredChildren) {
                // The definitions are filtered depending on the activity and the delegating class
                // of the requester
                if (!isFilteredByActivity(delegate) && !isFilteredOut(delegating, delegate)) {
                    result.add(delegate);
                }
            }
        }

        Collections.sort(result, COMPARATOR);

        return result;
    }

    /**
     * Returns <code>true</code> if the delegate is filtered out by the workbench activities
     * 
     * @param delegate Delegate
     * @return <code>true</code> if the delegate is filtered by an activity
     */
    protected boolean isFilteredByActivity(final IDelegateItemProvider delegate) {
        // The delegate is presented to the workbench activity filter as a contribution with its
        // bundle's symbolic name and its ID. The plugin id is null when the class loader is not a
        // BundleReference.
        IPluginContribution pluginContribution = new IPluginContribution() {

            @Override
            public String getPluginId() {
                String pluginId = null;

                ClassLoader loader = delegate.getClass().getClassLoader();
                if (loader instanceof BundleReference) {
                    BundleReference bundleReference = (BundleReference) loader;
                    pluginId = bundleReference.getBundle().getSymbolicName();
                }

                return pluginId;
            }

            @Override
            public String getLocalId() {
                return delegate.getID();
            }
        };

        return WorkbenchActivityHelper.filterItem(pluginContribution);
    }

    /**
     * Returns <code>true</code> if the delegate is not allowed for the delegating class
     * 
     * @param delegating Delegating item provider
     * @param delegate Delegate
     * @return <code>true</code> if the delegate is filtered out
     */
    protected boolean isFilteredOut(final IDelegatingItemProvider delegating,
            final IDelegateItemProvider delegate) {
        // Expects @Tree on the delegate class. serviceChanged registers only annotated delegates.
        Tree annotation = delegate.getClass().getAnnotation(Tree.class);

        if (annotation.onlyDelegatings().length == 0 && annotation.allButDelegatings().length == 0) {
            return false;
        }

        List<Class<? extends IDelegatingItemProvider>> onlyDelegatings =
                Arrays.asList(annotation.onlyDelegatings());
        // onlyDelegatings takes precedence, and allButDelegatings is read only when it is empty.
        // Both compare the exact class of the delegating, so subclasses do not match.
        if (onlyDelegatings.size() > 0) {
            if (onlyDelegatings.contains(delegating.getClass())) {
                return false;
            }
        } else {
            List<Class<? extends IDelegatingItemProvider>> allButDelegatings =
                    Arrays.asList(annotation.allButDelegatings());
            if (allButDelegatings.size() > 0) {
                if (!allButDelegatings.contains(delegating.getClass())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the root delegate item provider of an object
     * 
     * @param delegating Delegating item provider
     * @param element Object that needs a parent
     * @return Root delegate item provider or <code>null</code>
     */
    public IDelegateItemProvider getRootDelegateItemProvider(
            final IDelegatingItemProvider delegating, final Object element) {
        IDelegateItemProvider result = null;

        synchronized (this) {
            // Looks first in the cache for a delegate item provider matching the delegating class
            List<IDelegateItemProvider> delegates = classToDelegates.get(element.getClass());

            if (delegates != null) {

                for (IDelegateItemProvider delegate : delegates) {
                    if (isFilteredOut(delegating, delegate)) {
                        continue;
                    }

                    result = delegate;
                    break;
                }

                // If a delegate item provider has already been found, no need to do more
                if (result != null) {
                    return result;
                }
            }

            // If the delegate item provider has not been found yet, then tries to find the most
            // adequate class according to the object class
            Class<?> currentMostAdequate = null;
            Set<Class<?>> redefinedClasses = classToDelegates.keySet();

            // Keeps the most specific registered class the element is an instance of. Among
            // unrelated matches, the first in HashMap iteration order stays.
            for (Class<?> redefinedClass : redefinedClasses) {
                if (redefinedClass.isInstance(element)) {
                    if (currentMostAdequate == null
                            || currentMostAdequate.isAssignableFrom(redefinedClass)) {
                        currentMostAdequate = redefinedClass;
                    }
                }
            }

            if (currentMostAdequate != null) {
                // The element's exact class gets its own learned list. It is recorded in
                // learningSet so a later registration for a supertype can forget it.
                List<IDelegateItemProvider> list = classToDelegates.get(element.getClass());

                if (list == null) {
                    list = new ArrayList<IDelegateItemProvider>();
                    classToDelegates.put(element.getClass(), list);

                    // Remember the result
                    learningSet.add(element.getClass());
                }

                List<IDelegateItemProvider> candidates =
                        classToDelegates.get(currentMostAdequate);

                // Additions are collected first and applied after the loop. When the most adequate
                // class is the element's own class, list and candidates are the same list.
                List<IDelegateItemProvider> toAdd = new ArrayList<IDelegateItemProvider>();

                for (IDelegateItemProvider candidate : candidates) {

                    if (!list.contains(candidate)) {
                        toAdd.add(candidate);
                    }

                    // The result is the first unfiltered candidate. Later candidates are still
                    // copied into the learned list.
                    if (isFilteredOut(delegating, candidate) || result != null) {
                        continue;
                    }

                    result = candidate;
                }

                list.addAll(toAdd);
            }
        }

        return result;
    }

    @Override
    public void serviceChanged(final ServiceEvent event) {
        ServiceReference serviceReference = event.getServiceReference();
        Bundle bundle = serviceReference.getBundle();
        try {
            // getService increases the bundle's use count. On REGISTERED it is kept, so the
            // delegate stays usable. Other event types release it below.
            Object service = bundle.getBundleContext().getService(serviceReference);
            if (service instanceof IDelegateItemProvider) {
                IDelegateItemProvider delegate = (IDelegateItemProvider) service;
                Tree annotation = delegate.getClass().getAnnotation(Tree.class);

                if (annotation != null) {
                    // Event types other than REGISTERED and UNREGISTERING change nothing here.
                    switch (event.getType()) {
                        case ServiceEvent.REGISTERED:
                            log.debug(new StringBuilder("Registering service: ").append(service)
                                    .toString());
                            register(delegate);
                            log.debug(new StringBuilder("Registered service: ").append(service)
                                    .toString());
                            break;
                        case ServiceEvent.UNREGISTERING:
                            unregister(delegate);
                            break;
                    }
                }
            }
            // Only a registered delegate stays in use, until it is unregistering
            if (event.getType() != ServiceEvent.REGISTERED) {
                bundle.getBundleContext().ungetService(serviceReference);
            }

        } catch (Exception e) {
            // Failures are logged, not rethrown, so the listener keeps receiving events.
            Activator.getDefault().getLog().log(new Status(Status.ERROR,
                    Activator.PLUGIN_ID, "Could not handle the service event of "
                            + serviceReference, e));
        }
    }

    /**
     * Registers the delegate of a service registration
     */
    protected void register(final IDelegateItemProvider delegate) {
        synchronized (this) {
            // Any registration invalidates the child map. It is rebuilt on the next
            // getChildDelegateItemProviders.
            isResolved = false;
            Tree annotation = delegate.getClass().getAnnotation(Tree.class);
            String[] parents = annotation.parents();
            Class<?>[] extendedClasses = annotation.extendedClasses();

            // A delegate is mapped by class only if it has no parents or one of them is
            // Tree.DEFAULT. Otherwise it is reached only through parent paths.
            if (parents.length == 0) {
                registerClassExtensions(delegate, extendedClasses);
            } else {
                for (String parent : parents) {
                    if (Tree.DEFAULT.equals(parent)) {
                        registerClassExtensions(delegate, extendedClasses);
                        break;
                    }
                }
            }

            // keeps the delegate in a map
            resolvedIdToDelegates.put(delegate.getID(), delegate);
        }
    }

    /**
     * Registers the delegate given the class extensions that are associated with it.
     * 
     * @param delegate Delegate
     * @param extendedClasses Extended classes
     */
    protected void registerClassExtensions(final IDelegateItemProvider delegate,
            final Class<?>[] extendedClasses) {
        if (extendedClasses.length > 0) {
            for (Class<?> extendedClass : extendedClasses) {
                // There can have a new definition with a priority that is modifying the current
                // decision. Then, the learned classes are forgotten if they match the extended
                // class.
                Set<Class<?>> learnedClassesRemoved = new HashSet<Class<?>>();
                // Learned entries of subclasses of the new extended class are dropped, so the next
                // lookup recomputes them with the new delegate. Registering for Object forgets
                // every learned class. Explicitly registered classes are not in learningSet and
                // keep their lists.
                for (Class<?> classMayBeToForget : learningSet) {

                    if (extendedClass.isAssignableFrom(classMayBeToForget)) {
                        classToDelegates.remove(classMayBeToForget);
                        learnedClassesRemoved.add(classMayBeToForget);
                    }
                }
                learningSet.removeAll(learnedClassesRemoved);

                // Register the delegate
                List<IDelegateItemProvider> list = classToDelegates.get(extendedClass);
                if (list == null) {
                    list = new ArrayList<IDelegateItemProvider>();
                    classToDelegates.put(extendedClass, list);
                }
                // Registration order decides which of several eligible delegates
                // getRootDelegateItemProvider picks first.
                list.add(delegate);
            }
        } else {
            Activator
                    .getDefault()
                    .getLog()
                    .log(new Status(Status.WARNING, Activator.PLUGIN_ID,
                            "The delegate " + delegate
                                    + " neither has parent nor extended class. It is ignored."));
        }
    }

    /**
     * Resolves the delegate item providers if they have not yet been.
     */
    protected void resolve() {
        // Callers hold the lock. All context limits must be applied before any clone is made,
        // because createClone reads other definitions' entries under their re-keyed contexts.
        if (isResolved == false) {
            log.debug("Resolving.");
            delegateToChildDelegates.clear();
            List<DefinitionEntries> defs = createDefinitionEntries();

            for (DefinitionEntries definitionEntries : defs) {
                try {
                    definitionEntries.applyContextLimits();
                } catch (InvalidTreeDefinition e) {
                    // The definition is kept with its entries unchanged.
                    log.error(new StringBuilder("Invalid definition ")
                            .append(definitionEntries.definition).append("! ").append(e).toString());
                }
            }

            for (DefinitionEntries definitionEntries : defs) {
                definitionEntries.createClones(defs);
            }

            isResolved = true;
        }
    }

    /**
     * Creates the definition entries based on the resolved delegates
     * 
     * @return Definition entries
     */
    protected List<DefinitionEntries> createDefinitionEntries() {
        List<DefinitionEntries> result = new ArrayList<DefinitionEntries>();
        Map<String, DefinitionEntries> definitionEntriesById =
                new HashMap<String, DefinitionEntries>();

        // Process each delegate
        Collection<IDelegateItemProvider> definitions = resolvedIdToDelegates.values();

        for (IDelegateItemProvider definition : definitions) {
            // A missing ID is only logged. The definition still goes on and is keyed under null.
            if (definition.getID() == null) {
                log.error(new StringBuilder("The following class should define an ID: ")
                        .append(definition.getClass().getName()).toString());
            }
        }

        for (IDelegateItemProvider definition : definitions) {
            List<String> parentPaths = getParentPaths(definition);

            for (String parentPath : parentPaths) {
                // "a/b" splits into ["a", "b"] and "" into [""]. Only paths made of separators
                // alone, like "/", give no segments.
                String[] segments = parentPath.split(PATH_SEPARATOR);

                if (segments.length > 0) {
                    // Get the definition entries of the definition itself
                    DefinitionEntries defEntriesToRestrict =
                            definitionEntriesById.get(definition.getID());

                    if (defEntriesToRestrict == null) {
                        defEntriesToRestrict = new DefinitionEntries(definition);
                        definitionEntriesById.put(definition.getID(), defEntriesToRestrict);
                        result.add(defEntriesToRestrict);
                    }

                    // Store the paths in which the definition is allowed to be instantiated
                    if (parentPath.equals(Tree.DEFAULT)) {
                        // Tree.DEFAULT becomes the "" limit, which applyContextLimits does not
                        // restrict on its own.
                        defEntriesToRestrict.limitedToContexts.add("");
                    } else {
                        defEntriesToRestrict.limitedToContexts.add(parentPath);
                    }

                    // The last ID is the parent definition
                    String targetDefinitionId = segments[segments.length - 1];
                    IDelegateItemProvider targetDefinition =
                            resolvedIdToDelegates.get(targetDefinitionId);

                    if (targetDefinition == null) {
                        continue;
                    }

                    // Get the entries related to the parent definition
                    DefinitionEntries definitionEntries =
                            definitionEntriesById.get(targetDefinitionId);
                    if (definitionEntries == null) {
                        definitionEntries = new DefinitionEntries(targetDefinition);
                        definitionEntriesById.put(targetDefinitionId, definitionEntries);
                        result.add(definitionEntries);
                    }

                    // Set the parent path in case it is limited to a context
                    definitionEntries.process(parentPath, definition);
                }
            }
        }

        return result;
    }

    /**
     * Applies the context filter on the definitions
     * 
     * @param definitions Definitions
     * @param context Context object
     * @return Filtered list of the definitions
     */
    protected List<IDelegateItemProvider> filterDefinitions(
            final List<IDelegateItemProvider> definitions, final IDelegateItemProvider context) {
        // Builds a path of IDs from context upward and keeps a definition when that path ends with
        // one of its parent paths. For context c below b below a, parent path "a/b/c" matches.
        // Definitions without parent paths are always kept.
        List<IDelegateItemProvider> result = new ArrayList<IDelegateItemProvider>();
        if (definitions == null) {
            return result;
        }
        StringBuffer relativeContextPath = new StringBuffer();
        int segmentCount = 0;

        for (IDelegateItemProvider definition : definitions) {
            List<String> parentPaths = getParentPaths(definition);

            if (parentPaths.size() == 0) {
                result.add(definition);
                continue;
            }

            boolean addToResult = false;
            IDelegateItemProvider currentParent = context;
            relativeContextPath.setLength(0);
            segmentCount = 0;

            for (String parentPath : parentPaths) {
                String[] ids = parentPath.split(PATH_SEPARATOR);
                // segmentCount carries over between parent paths, so only segments still missing
                // are prepended.
                int segmentsToAdd = ids.length - segmentCount;

                // The walk stops at a parent that is not a delegate, so the built path can be
                // shorter than the parent path.
                for (int segment = 0; segment < segmentsToAdd && currentParent != null; segment++) {
                    String id = currentParent.getID();

                    if (segmentCount > 0) {
                        relativeContextPath.insert(0, PATH_SEPARATOR);
                    }
                    relativeContextPath.insert(0, id);

                    Object parent = currentParent.getParent();
                    currentParent =
                            (parent instanceof IDelegateItemProvider) ? (IDelegateItemProvider) parent
                                    : null;

                    segmentCount++;
                }

                if (relativeContextPath.toString().endsWith(parentPath)) {
                    addToResult = true;
                    break;
                }
            }

            if (addToResult) {
                result.add(definition);
            }
        }

        return result;
    }

    /**
     * Gets the paths to which the definition is limited
     * 
     * @param definition Definition
     * @return Path list
     */
    protected List<String> getParentPaths(final IDelegateItemProvider definition) {
        List<String> parentPaths = new ArrayList<String>();

        if (definition != null) {
            // Expects @Tree on the definition class.
            Tree annotation = definition.getClass().getAnnotation(Tree.class);
            String[] parents = annotation.parents();
            if (parents != null && parents.length > 0) {
                for (String parent : parents) {
                    // formats the parent path to a document path
                    if (parent.startsWith("{")) {
                        // "{a,b}" becomes "a/b". Braces are dropped by position, so a leading "{"
                        // is expected to come with a trailing "}".
                        parent = parent.substring(1, parent.length() - 1);
                        parent = parent.replace(",", PATH_SEPARATOR);
                    }
                    parentPaths.add(parent);
                }
            } else {
                return parentPaths;
            }
        }
        return parentPaths;
    }

    /**
     * If the delegate is resolved, removes it.
     * 
     * @param delegate Delegate to remove
     */
    protected void unregister(final IDelegateItemProvider delegate) {
        synchronized (this) {
            // remove the resolved item
            if (resolvedIdToDelegates.remove(delegate.getID()) != null) {
                // The delegate definitions are not resolved anymore
                isResolved = false;
            }

            // and the delegate from the classes it extends, learned ones included
            Iterator<List<IDelegateItemProvider>> lists = classToDelegates.values().iterator();
            while (lists.hasNext()) {
                List<IDelegateItemProvider> list = lists.next();
                // Every occurrence of the delegate is removed, in learned lists too. A list left
                // empty is dropped, so lookups treat that class as unmapped.
                if (list.removeAll(Collections.singleton(delegate)) && list.isEmpty()) {
                    lists.remove();
                }
            }
        }
    }

    @Override
    public void delegatingRegistered(final IDelegatingItemProvider item) {
        // Nothing to do
    }

    @Override
    public void delegatingUnregistered(final IDelegatingItemProvider item) {
        // Nothing to do
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(super.toString());
        buffer.append("\nRoot class delegates:");

        List<IDelegateItemProvider> rootProviders = new ArrayList<IDelegateItemProvider>();
        // A delegate mapped to several classes, learned ones included, is printed once per class.
        Set<Entry<Class<?>, List<IDelegateItemProvider>>> entrySet = classToDelegates.entrySet();
        for (Entry<Class<?>, List<IDelegateItemProvider>> entry : entrySet) {
            buffer.append("\n");
            buffer.append(entry.getKey());
            buffer.append(" -> ");
            buffer.append(entry.getValue());
            rootProviders.addAll(entry.getValue());
        }

        buffer.append("\n\nChild delegates:");
        printChildren(rootProviders, buffer, 0);

        return buffer.toString();
    }

    /**
     * Prints the tree of the child delegates
     * 
     * @param providers List of delegate item providers
     * @param buffer Buffer to be used
     * @param level Current level
     */
    private void printChildren(final List<IDelegateItemProvider> providers,
            final StringBuffer buffer, final int level) {
        StringBuffer indent = new StringBuffer();
        for (int i = 0; i < level; i++) {
            indent.append("\t");
        }

        for (IDelegateItemProvider provider : providers) {
            buffer.append("\n");
            buffer.append(indent);
            buffer.append(provider);

            // Recursion ends only where a provider has no child list.
            List<IDelegateItemProvider> list = delegateToChildDelegates.get(provider);
            if (list != null) {
                printChildren(list, buffer, level + 1);
            }
        }
    }
}

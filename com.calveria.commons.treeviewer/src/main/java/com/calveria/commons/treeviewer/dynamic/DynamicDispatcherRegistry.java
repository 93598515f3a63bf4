package com.calveria.commons.treeviewer.dynamic;

import com.calveria.commons.treeviewer.IDelegateItemProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.viewers.Viewer;

/**
 * Placeholder for referencing the existing dispatchers for the given viewer.
 * The {@link #register(Viewer, DynamicDispatcherRegistry)} method MUST be
 * called to populate this registry!
 * 
 *
 */
public class DynamicDispatcherRegistry {
    /**
     * The registry by viewers (viewer -> registry map).
     * Weak references are used for the viewers!
     */
    protected static Map<Viewer, DynamicDispatcherRegistry> registryByViewer = //
    new WeakHashMap<Viewer, DynamicDispatcherRegistry>();

    /**
     * Registers the registry for the given viewer.
     * 
     * @param pViewer
     *            The viewer to be registered.
     * @param pRegistry
     *            The registry to register.
     */
    public static void register(Viewer pViewer, DynamicDispatcherRegistry pRegistry) {
        // Viewers are weak keys, so an entry disappears once its viewer is no longer strongly
        // reachable. Registering again for the same viewer replaces the earlier registry.
        registryByViewer.put(pViewer, pRegistry);
    }

    /**
     * Gets the registry for the given viewer and unregisters it!
     * 
     * @param pViewer
     *            The viewer.
     * 
     * @return The corresponding registry, or null if none has
     *         been registered before.
     */
    public static DynamicDispatcherRegistry unregister(Viewer pViewer) {
        // Returns null when nothing was registered for the viewer.
        return registryByViewer.remove(pViewer);
    }

    /**
     * Gets the registry for the given viewer.
     * 
     * @param pViewer
     *            The viewer to get the registry for it.
     * 
     * @return The corresponding registry, or <code>null</code> if none has been
     *         found.
     */
    public static DynamicDispatcherRegistry getDynamicDispatcherRegistry(Viewer pViewer) {
        return registryByViewer.get(pViewer);
    }

    /**
     * The registered dispatchers...by index.
     */
    protected Map<Integer, IDynamicDispatcher> dispatcherByIndex = new HashMap<Integer, IDynamicDispatcher>();

    /**
     * The registered dispatchers, in parallel of the indexed ones.
     */
    protected Map<IDelegateItemProvider, IDynamicDispatcher> dispatcherByDelegate = //
    new WeakHashMap<IDelegateItemProvider, IDynamicDispatcher>();

    /**
     * Builds a new registry.
     */
    public DynamicDispatcherRegistry() {
        super();
    }

    /**
     * Gets the dispatcher for the given index.
     * 
     * @param pIndex
     *            The index of the dispatcher to be fetched.
     * @return The dispatcher registered with the given index, or null.
     */
    public IDynamicDispatcher get(int pIndex) {
        if (dispatcherByIndex == null) {
            return null;
        }
        // The index is boxed for the lookup. The result is null when nothing is registered at that
        // index.
        return dispatcherByIndex.get(pIndex);
    }

    /**
     * Gets the index that has been used for the given dispatcher.
     * 
     * @param pDispatcher
     *            The dispatcher to found out its index.
     * @return The corresponding index (-1 if not found for some reason!).
     */
    public int getIndex(IDynamicDispatcher pDispatcher) {
        int result = -1;
        // Lookup is by identity (==) and walks every entry. If the same dispatcher sits under
        // several indexes, the one returned depends on HashMap iteration order.
        for (Map.Entry<Integer, IDynamicDispatcher> next : dispatcherByIndex.entrySet()) {
            if (pDispatcher == next.getValue()) {
                result = next.getKey();
                break;
            }
        }
        return result;
    }

    /**
     * Gets the dispatcher for the given delegate item provider.
     * 
     * @param pDelegate
     *            The delegate item provider corresponding to the dispatcher to
     *            be found.
     * @return The delegate's dispatcher, or null.
     */
    public IDynamicDispatcher getDelegateDispatcher(IDelegateItemProvider pDelegate) {
        if (dispatcherByDelegate == null) {
            return null;
        }
        // Delegates are weak keys, so a pairing vanishes once its delegate is no longer strongly
        // reachable.
        return dispatcherByDelegate.get(pDelegate);
    }

    /**
     * @param pIndex
     *            the index to set
     * @param pDispatcher
     *            the dispatcher to set
     */
    public void register(Integer pIndex, IDynamicDispatcher pDispatcher) {
        // Replaces any dispatcher already at this index. The delegate map is not updated here, so
        // callers keep the two maps in step.
        dispatcherByIndex.put(pIndex, pDispatcher);
    }

    /**
     * @param pIndex
     *            the indexed dispacher to unregister
     * @return the corresponding dispathcer
     */
    public IDynamicDispatcher unregister(Integer pIndex) {
        return dispatcherByIndex.remove(pIndex);
    }

    /**
     * @param pDelegate
     *            the delegate to set
     * @param pDispatcher
     *            the dispatcher to set
     */
    public void register(IDelegateItemProvider pDelegate, IDynamicDispatcher pDispatcher) {
        // Replaces any dispatcher already paired with this delegate. The indexed map is not
        // updated.
        dispatcherByDelegate.put(pDelegate, pDispatcher);
    }

    /**
     * @param pDelegate
     *            the delegate to unregister
     * @return the corresponding dispathcer
     */
    public IDynamicDispatcher unregister(IDelegateItemProvider pDelegate) {
        return dispatcherByDelegate.remove(pDelegate);
    }

}

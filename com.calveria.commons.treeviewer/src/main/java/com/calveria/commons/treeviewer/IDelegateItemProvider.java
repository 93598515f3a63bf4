package com.calveria.commons.treeviewer;

import com.calveria.commons.treeviewer.dynamic.IDynamicDispatcher;

import java.util.List;

import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Event;

/**
 * An interface for item providers.
 * 
 * @see IWrapper
 */
public interface IDelegateItemProvider extends IWrapper,
		ITreePathContentProvider,
        ITreePathLabelProvider,
        IContextProvider, IColorProvider, IFontProvider,
        ILabelProvider {

	/* Information about the delegate item provider */

	/**
	 * Returns the unique identifier for this delegate item provider.
	 * 
	 * @return the unique identifier for this delegate item provider.
	 */
	String getID();

	/**
	 * Indicates wheter this delegate item provider contributes children to
	 * parent delegates.
	 * 
	 * @return whether this delegate item provider contributes children to
	 *         parent delegates.
	 */
	boolean contributesChildren();

	/**
	 * Get a list of all classes for which this delegate item provider provides a
	 * delegate wrapper.
	 * 
	 * @return a list of the classes that this delegate item provider provides a
	 *         delegate wrapper.
	 */
	List<Class<?>> getExtends();

	/**
	 * Temporary method.
	 * Registers additional delegates that can be viewed when a wrapper has been
	 * constructed.
	 * 
	 * @param delegate
	 *            the newly constructed delegate to register
	 */
	@Deprecated
	void registerChildDelegateItemProviders(IDelegateItemProvider delegate);

	/**
	 * Initializes a clone with its category value and parent.
	 * 
	 * @param category
	 *            the category to initialize the clone with.
	 */
	void initClone(Object category, Object parent);

	/**
	 * Returns the delegating item provider that this delegate is part of.
	 * 
	 * @return the delegating item provider that this delegate is part
	 *         of.
	 */
	IDelegatingItemProvider getDelegatingItemProvider();

	/**
	 * TreeViewerUtil casts wrappers to this type and calls
	 * getDelegatingItemProvider().getViewer(), so this must be set before a wrapper's path is
	 * computed or it is refreshed.
	 */
	void setDelegatingItemProvider(IDelegatingItemProvider delegatingTreeContentProvider);

	/* Delegate Item Provider actions */

	/**
	 * The delegate item provider may or may not be capable to return the
	 * dynamic dispatcher.
	 */
	IDynamicDispatcher getDynamicDispatcher();

	/**
	 * @param dynamicDispatcher
	 *            a dynamic dispatcher.
	 */
	void setDynamicDispatcher(IDynamicDispatcher dynamicDispatcher);

	/**
	 * Returns a list of elements whose marker indicate the existence of errors. 
	 * 
	 * @return a list of elements whose marker indicate the existence of errors
	 */
	List<Object> getMarkedDescendants();

	List<IAction> getActions(Object element);

	boolean performDrop(DropTargetEvent event, Object context, Object reference);

	boolean validateDrop(Object context, int operation, TransferData transferType);

	void keyPressed(KeyEvent e, Object context);

	void keyReleased(KeyEvent e, Object context);

	void paintItem(Event event, Object context);

	void doubleClick(DoubleClickEvent event, Object context);

	IWrapper clone(Object category, Object parent);

	/**
	 * The overload without a delegating item provider leaves it to be set afterwards with
	 * setDelegatingItemProvider before TreeViewerUtil is used on the clone.
	 */
	IWrapper clone(Object category, Object parent, IDelegatingItemProvider delegatingItemProvider);

	IDelegateItemProvider getDefinition();

	void setDefinition(IDelegateItemProvider definition);

	/**
	 * Returns whether the elements are sorted alphabetically.
	 * 
	 * @return <code>true</code> if the elements are sorted alphabetically,
	 *         <code>false</code> otherwise.
	 */
	boolean isSortedAlphabetically();

	/**
	 * Same signature as IWrapper.dispose(), so a single implementation satisfies both interfaces.
	 */
	void dispose();
}

/*
 * Builds the master part of a master/details editor. It replaces the parent's layout with a
 * two-column grid, adds a bordered composite holding a TableViewer, and gives the viewer its label
 * and content providers. Each provider is created once through an overridable factory method. The
 * label provider comes from the customizer of the property owner's editing domain when there is
 * one. A private listener watches the viewer and reacts only to single-element selections from it.
 * The initializeFields, doRefreshField and doInputChanged hooks have empty bodies.
 */
package com.calveria.commons.emf.ui.generic.fields;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.util.PropertyBindingUtil;

import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Master/details field; only the master table is created so far and it has no input yet.
 */
public class GenericMasterDetailsField extends AbstractGenericField {
	private TableViewer tableViewer;

	private ILabelProvider labelProvider;

	private IContentProvider contentProvider;

	protected GenericMasterDetailsField(Object object, EStructuralFeature feature, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer customizer) {
		super(object, feature, widgetFactory, customizer);
	}

	protected GenericMasterDetailsField(Object object, IProperty property, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer customizer) {
		super(object, property, widgetFactory, customizer);
	}

	protected GenericMasterDetailsField(IPropertyBinding propertyBinding, IWidgetFactory widgetFactory,
			IPropertyBindingCustomizer customizer) {
		super(propertyBinding, widgetFactory, customizer);
	}

	@Override
	protected void doCreateContent(Composite parent) {
		// master part
		doCreateMasterBlock(parent);
	}

	private void doCreateMasterBlock(Composite parent) {
		// composite layout
		GridLayout layout = new GridLayout(2, true);
		// Overwrites whatever layout the caller set on parent with two equal-width columns. The
		// bordered composite takes the first cell and fills it in both directions.
		parent.setLayout(layout);

		Composite composite = new Composite(parent, SWT.BORDER);
		composite.setLayout(new GridLayout());
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);

		// list widget
		tableViewer = new TableViewer(composite);
		tableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

		// label and content providers
		tableViewer.setLabelProvider(getLabelProvider());
		// Both providers are set here, before initializeViewer calls setInput, because a JFace
		// structured viewer requires a content provider before it is given input.
		tableViewer.setContentProvider(getContentProvider());

		initializeViewer();
	}

	private void initializeViewer() {
		tableViewer.setInput(getInputElement());
		tableViewer.addSelectionChangedListener(new MasterBlockSelectionListener());
	}

	private Object getInputElement() {
		return null;
	}

	/**
	 * Creates the provider once and reuses it. The default ArrayContentProvider expects an array
	 * or a collection as input.
	 */
	protected IContentProvider getContentProvider() {
		if (contentProvider == null) {
			contentProvider = createContentProvider();
		}
		return contentProvider;
	}

	protected IContentProvider createContentProvider() {
		return new ArrayContentProvider();
	}

	/**
	 * Final, so the caching stays fixed and only createLabelProvider can be overridden.
	 */
	protected final ILabelProvider getLabelProvider() {
		if (labelProvider == null) {
			labelProvider = createLabelProvider();
		}
		return labelProvider;
	}

	/**
	 * Finds the editing domain of the property owner and asks that domain's customizer for a label
	 * provider for the owner. If there is no domain, a plain LabelProvider is used, which shows
	 * each element's toString.
	 */
	protected ILabelProvider createLabelProvider() {

		Object contextObject = fPropertyBinding.getPropertyOwner();
		TransactionalEditingDomain editingDomain = WorkspaceEditingDomainUtil.getEditingDomain(contextObject);
		if (editingDomain != null) {
			return PropertyBindingUtil.getPropertyBindingCustomizer(editingDomain).getLabelProvider(contextObject);
		}
		return new LabelProvider();
	}

	@Override
	protected void doInputChanged() {
	}

	@Override
	protected void doRefreshField(IPropertyBinding propertyBinding) {
	}

	@Override
	protected void initializeFields() {
	}

	@Override
	public boolean isAccessible() {
		return false;
	}

	private class MasterBlockSelectionListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			if (shouldHandleSelectionEvent(event)) {
				getPropertyBinding();
			}
		}

		private boolean shouldHandleSelectionEvent(SelectionChangedEvent event) {
			// Ignores events that arrive before the viewer exists or that come from another
			// provider. Only a structured selection of exactly one element passes, so empty and
			// multiple selections are dropped.
			if (tableViewer == null || event.getSelectionProvider() != tableViewer) {
				return false;
			} else if (event.getSelection() instanceof IStructuredSelection) {
				IStructuredSelection sSelection = (IStructuredSelection) event.getSelection();
				// Check that unique selection
				if (sSelection.size() == 1) {
					return true;
				}
			}
			return false;
		}
	}
}

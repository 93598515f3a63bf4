/*
 * A wizard that creates a new object value for a property. Its pages, initialization, finish,
 * cancel and exit all come from a delegate that a registry looks up by property owner, property
 * and binding customizer. While the pages are open, the automatic-validation preference is
 * switched off and its earlier value is remembered. Finish or cancel restores it, and finish also
 * schedules a validation job on the property owner. The editing domain is resolved on the first
 * customizer lookup, which also registers an operation-history listener that refreshes selection
 * fields; dispose removes that listener. Field managers and field factories are cached per page in
 * two maps.
 */
package com.calveria.commons.emf.ui.generic.wizards;

import com.calveria.commons.emf.bindings.generic.BasicPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.Property;
import com.calveria.commons.emf.bindings.generic.util.PropertyBindingUtil;
import com.calveria.commons.emf.ui.generic.fields.IGenericField;
import com.calveria.commons.emf.ui.generic.fields.IGenericSelectionField;
import com.calveria.commons.emf.ui.generic.internal.Activator;
import com.calveria.commons.emf.ui.generic.internal.wizards.NewWizardsRegistry;
import com.calveria.commons.emf.ui.generic.manager.GenericFieldManager;
import com.calveria.commons.emf.ui.generic.util.GenericFieldFactory;
import com.calveria.commons.emf.ui.generic.util.IFieldFactory;
import com.calveria.commons.emf.ui.generic.wizards.delegates.IGenericNewWizardDelegate;
import com.calveria.commons.emf.ui.generic.wizards.pages.AbstractChooseTypeWizardPage;
import com.calveria.commons.emf.ui.generic.wizards.pages.IGenericNewWizardPage;
import com.calveria.ecl.pluglet.scripting.validation.CachingDiagnostician;

import java.util.HashMap;
import java.util.Map;

import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.artop.ecl.emf.validation.markers.ValidationMarkerManager;
import org.artop.ecl.platform.messages.PlatformMessages;
import org.artop.ecl.platform.ui.util.ExtendedPlatformUI;
import org.artop.ecl.platform.ui.widgets.WidgetFactory;
import org.artop.ecl.platform.ui.wizards.AbstractWizard;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.ui.provider.TransactionalAdapterFactoryLabelProvider;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard to create a new object. Its pages are provided by a wizard
 * delegate.
 */
public class GenericNewWizard extends AbstractWizard implements
		IGenericNewWizard {

	/*
	 * {@link TransactionalEditingDomain} to use for getting cached {@link IPropertyBindingCustomizer}
	 * IOperationHistoryListener attached to the EditingDomain history
	 */
	private TransactionalEditingDomain editingDomain;
	/**
	 * This field is assigned only in the same branch that assigns editingDomain. A non-null value
	 * therefore means the listener has been added to that domain's operation history, which
	 * dispose relies on.
	 */
	private IOperationHistoryListener operationHistoryListener;
	
	/*
	 * field managers for each wizard pages belonging to this wizard
	 */
	private Map<IGenericNewWizardPage, GenericFieldManager> fieldManagers = new HashMap<IGenericNewWizardPage, GenericFieldManager>();
	
	/*
	 * field factories for each wizard pages belonging to this wizard
	 */
	private Map<IGenericNewWizardPage, IFieldFactory> fieldFactories = new HashMap<IGenericNewWizardPage, IFieldFactory>();
	
	/*
	 * new value of the property
	 */
	private Object newPropertyValue;
	
	/*
	 * wizard delegate providing the pages and performing finish, cancel and exit
	 */
	protected IGenericNewWizardDelegate wizardDelegate;
	
	/*
	 * automatic validation state stored before it is deactivated by this wizard
	 */
	private boolean currentAutomaticValidationState;

	/**
	 * The binding is split into its owner and property and then resolved the same way as the other
	 * constructors.
	 */
	public GenericNewWizard(IPropertyBinding propertyBinding) {
		this(propertyBinding.getPropertyOwner(), propertyBinding.getProperty());
	}

	public GenericNewWizard(Object propertyOwner, EStructuralFeature structuralFeature) {
		this(propertyOwner, new Property(structuralFeature));
	}

	/**
	 * getPropertyBindingCustomizer runs before wizardDelegate is assigned. That call resolves the
	 * editing domain from propertyOwner and registers the history listener, so an overriding
	 * createOperationHistoryListener runs while the object is still being constructed. If no
	 * editing domain is found, construction fails with a RuntimeException.
	 */
	public GenericNewWizard(Object propertyOwner, IProperty property) {
		wizardDelegate = NewWizardsRegistry.INSTANCE.getWizardDelegate(
				propertyOwner, property,
				getPropertyBindingCustomizer(propertyOwner));
	}

	@Override
	public void addPages() {
		// Pages are added in the order the delegate returns them.
		java.util.List<IWizardPage> pages = wizardDelegate.getPages();
		for (IWizardPage page : pages) {
			addPage(page);
		}
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		// Validation is switched off before the delegate is initialized. On success it stays off
		// until doPerformFinish or doPerformCancel restores it; the error branch below restores it
		// itself before throwing.
		desactivateAutomaticValidation();
		
		wizardDelegate.initialize();
		Object newObjectPropertyValue = wizardDelegate.getNewObjectPropertyValue();
		// A null new value is tolerated only when some page is an AbstractChooseTypeWizardPage.
		// Otherwise an error dialog names the binding's value type and wizard creation is aborted
		// with a RuntimeException.
		if(newObjectPropertyValue == null && !containsChooseTypeWizardPage()) {
			String title = Activator.INSTANCE.getString("_ERROR_UI_unableToCreateWizardForAbstractType_title");		
			String msg = Activator.INSTANCE.getString("_ERROR_UI_unableToCreateWizardForAbstractType_message");
			String message = NLS.bind(msg, wizardDelegate.getPropertyBinding().getValueType().getName());					
			MessageDialog.openError(ExtendedPlatformUI.getDisplay().getActiveShell(), title, message);
			reActivateAutomaticValidation();
			throw new RuntimeException(message);			
		}
		// The page controls are created only after the delegate has been initialized and checked.
		super.createPageControls(pageContainer);
	}

	/**
	 * The loop stops at the first matching page; an empty page list gives false.
	 */
	private boolean containsChooseTypeWizardPage() {
		boolean containsChooseTypePage = false;
		for(IWizardPage page : getPages()) {
			if(page instanceof AbstractChooseTypeWizardPage) {
				containsChooseTypePage = true;
				break;
			}
		}
		return containsChooseTypePage;
	}

	/**
	 * The default implementation is empty, so subclasses may override it to adjust the value.
	 */
	public void prepareNewObjectPropertyValue(Object newObjectPropertyValue) {
		// hook for sub classes to prepare the object property value
	}

	/**
	 * @return The {@link TransactionalEditingDomain} of this wizard, used to
	 *         get the cached customizer from {@link PropertyBindingUtil}. This
	 *         method is final because if subclasses accidentally override this
	 *         method, the cached {@link IPropertyBindingCustomizer} lookup will
	 *         fail.
	 */
	public final TransactionalEditingDomain getEditingDomain(Object propertyOwner) {
		// The domain is resolved once. On later calls the cached domain is returned whatever owner
		// is passed, so the argument matters only on the first call.
		if (editingDomain == null) {
			editingDomain = WorkspaceEditingDomainUtil
					.getEditingDomain(propertyOwner);
			// Nothing is cached when lookup fails, so a later call tries again.
			if (editingDomain == null) {
				throw new RuntimeException(NLS.bind(PlatformMessages.error_mustNotBeNull, "editingDomain")); //$NON-NLS-1$
			}

			// The listener is added to the operation history of the domain's command stack, which
			// must be an IWorkspaceCommandStack or the cast fails.
			operationHistoryListener = createOperationHistoryListener();
			if (operationHistoryListener == null) {
				throw new RuntimeException(NLS.bind(
						PlatformMessages.error_methodResultMustNotBeNull,
						"createOperationHistoryListner()")); //$NON-NLS-1$
			}

			((IWorkspaceCommandStack) editingDomain.getCommandStack())
					.getOperationHistory().addOperationHistoryListener(
							operationHistoryListener);
		}
		return editingDomain;
	}

	@Override
	public void dispose() {
		// editingDomain is non-null whenever the listener is set, because both are assigned
		// together.
		if (operationHistoryListener != null) {
			((IWorkspaceCommandStack) editingDomain.getCommandStack())
					.getOperationHistory().removeOperationHistoryListener(
							operationHistoryListener);
		}
		super.dispose();
	}

	/**
	 * DONE, UNDONE and REDONE events trigger a refresh, and every other event type is ignored. The
	 * refresh is posted with asyncExec so that the widgets are touched on the display thread,
	 * whichever thread sent the notification.
	 */
	protected IOperationHistoryListener createOperationHistoryListener() {
		return new IOperationHistoryListener() {
			@Override
			public void historyNotification(OperationHistoryEvent event) {
				switch (event.getEventType()) {
				case OperationHistoryEvent.UNDONE:
				case OperationHistoryEvent.REDONE:
				case OperationHistoryEvent.DONE:
					ExtendedPlatformUI.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							refreshPages();
						}
					});
					break;
				default:
					break;
				}
			}
		};
	}
	
	protected BasicPropertyBindingCustomizer createPropertyBindingCustomizer() {
		return new BasicPropertyBindingCustomizer();
	}

	/**
	 * @return The {@link IPropertyBindingCustomizer} of this wizard. This is
	 *         final because subclasses can't override this method.
	 */
	public final IPropertyBindingCustomizer getPropertyBindingCustomizer(Object propertyOwner) {
		return PropertyBindingUtil.getPropertyBindingCustomizer(getEditingDomain(propertyOwner));
	}

	@Override
	protected void doPerformCancel(IProgressMonitor monitor) throws CoreException {
		// Cancel order: the delegate cancels, the result is cleared so getNewPropertyValue returns
		// null, the delegate exits, and then the validation preference is restored.
		wizardDelegate.performCancel(monitor);
		newPropertyValue = null;
		wizardDelegate.performExit(monitor);
		reActivateAutomaticValidation();
	}

	@Override
	protected void doPerformFinish(IProgressMonitor monitor) throws CoreException {
		// The created value is captured right after the delegate finishes.
		wizardDelegate.performFinish(monitor);
		newPropertyValue = wizardDelegate.getNewObjectPropertyValue();
		// validate() returns early when the automatic-validation preference is off. Restoring the
		// preference first lets the validation job run if it was on before the wizard switched it
		// off.
		reActivateAutomaticValidation();
		validate();
		wizardDelegate.performExit(monitor);
	}

	public Object getNewPropertyValue() {
		return newPropertyValue;
	}

	@SuppressWarnings("deprecation")
	protected IFieldFactory createFieldFactory(Object propertyOwner, GenericFieldManager fieldManager,
			IPropertyBindingCustomizer propertyBindingCustomizer, TransactionalAdapterFactoryLabelProvider labelProvider) {
		return new GenericFieldFactory(propertyOwner, fieldManager, propertyBindingCustomizer,
				labelProvider, new WidgetFactory());
	}
	
	/**
	 * One factory is built per page on the first request. It uses the delegate's new object value
	 * at that moment as owner, along with the page's shared field manager, the customizer and the
	 * label provider.
	 */
	public final IFieldFactory getFieldFactory(IGenericNewWizardPage page) {
		Assert.isNotNull(page);

		// containsKey is checked rather than a null result, so a factory stored as null stays
		// cached and keeps being returned.
		if (!fieldFactories.containsKey(page)) {
			IFieldFactory fieldFactory = createFieldFactory(wizardDelegate.getNewObjectPropertyValue(),
					getFieldManager(page), getPropertyBindingCustomizer(wizardDelegate.getPropertyBinding().getPropertyOwner()), getLabelProvider());
			fieldFactories.put(page, fieldFactory);
		}
		return fieldFactories.get(page);
	}

	protected GenericFieldManager createFieldManager(IGenericNewWizardPage page) {
		return new GenericFieldManager(page);
	}

	/**
	 * One manager per page is created on demand and reused until it is removed.
	 */
	public final GenericFieldManager getFieldManager(IGenericNewWizardPage page) {
		Assert.isNotNull(page);

		if (!fieldManagers.containsKey(page)) {
			GenericFieldManager fieldManager = createFieldManager(page);
			fieldManagers.put(page, fieldManager);
		}
		return fieldManagers.get(page);
	}

	/**
	 * This returns true only if a non-null entry was removed; the next getFieldFactory for the
	 * page then builds a new factory.
	 */
	public boolean removeFieldFactory(IGenericNewWizardPage page) {
		Assert.isNotNull(page);

		if (fieldFactories.remove(page) != null) {
			return true;
		}
		return false;
	}

	public boolean removeFieldManager(IGenericNewWizardPage page) {
		Assert.isNotNull(page);

		if (fieldManagers.remove(page) != null) {
			return true;
		}
		return false;
	}

	/**
	 * The result is null when the customizer's label provider is not a
	 * TransactionalAdapterFactoryLabelProvider, and that null is passed on to createFieldFactory.
	 */
	protected final TransactionalAdapterFactoryLabelProvider getLabelProvider() {
		Object propertyOwner = wizardDelegate.getPropertyBinding().getPropertyOwner();
		ILabelProvider labelProvider = getPropertyBindingCustomizer(propertyOwner).getLabelProvider(propertyOwner);
		if (labelProvider instanceof TransactionalAdapterFactoryLabelProvider) {
			return (TransactionalAdapterFactoryLabelProvider) labelProvider;
		}
		return null;
	}
	
	/**
	 * Refreshes the selection fields of the generic pages, e.g. after an
	 * operation has been done, undone or redone.
	 */
	protected void refreshPages() {
		// Only generic pages that already have a cached field manager are visited. Of their
		// refreshable fields, only IGenericSelectionField instances are refreshed.
		for(IWizardPage page : getPages()) {
			if(page instanceof IGenericNewWizardPage) {
				GenericFieldManager fieldManager = fieldManagers.get(page);
				if(fieldManager != null && wizardDelegate.getPropertyBinding() != null) {
					for(IGenericField field : fieldManager.getRefreshableFields()) {
						if(field instanceof IGenericSelectionField) {
							field.refreshField();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Nothing happens when there is no binding, the owner is not an EObject, or automatic
	 * validation is off. Otherwise a workspace job validates the owner with a CachingDiagnostician
	 * and passes the diagnostic to the marker manager.
	 */
	protected final void validate() {
		//Destination of the validation
		final IPropertyBinding propertyBinding = wizardDelegate.getPropertyBinding();
		if(propertyBinding == null) {
			return;
		}
		final Object propertyOwner = propertyBinding.getPropertyOwner();
		// The instanceof test alone already rejects null.
		if(propertyOwner == null || !(propertyOwner instanceof EObject)) {
			return;
		}
		final EObject eObject = (EObject) propertyOwner;
		
		//Get the preference for automatic validation
		String plugin = "org.artop.ecl.emf.validation"; //$NON-NLS-1$
		String prefId = "automatic_validation_enablement"; //$NON-NLS-1$
		// A missing preference counts as false, so no validation job is scheduled.
		boolean automaticValidationEnabled = Platform.getPreferencesService().getBoolean(plugin, prefId, false, null);
		
		//Leave if automatic validation is disabled
		if(!automaticValidationEnabled) {
			return;
		}
		
		//Validation job
		WorkspaceJob job = new WorkspaceJob("Validate...") { //$NON-NLS-1$
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				
				CachingDiagnostician diagnostician = new CachingDiagnostician();
				Diagnostic diagnostic = diagnostician.validate(eObject);
				ValidationMarkerManager.getInstance().handleDiagnostic(diagnostic);
				
				return Status.OK_STATUS;
			}
		};
		
		//Get the resource where the validation should be done
		IResource resource = null;
		// Scheduling uses the workspace file behind the owner's resource, falling back to the
		// workspace root when there is no resource or no matching file.
		if(eObject.eResource() != null) {
			resource = WorkspaceSynchronizer.getFile(eObject.eResource());
		}
		if(resource == null) {
			resource = ResourcesPlugin.getWorkspace().getRoot();
		}
		
		//Schedule the job
		IResourceRuleFactory ruleFactory = resource.getWorkspace().getRuleFactory();
		// The job waits for the modify and create rules on that resource, so it cannot run
		// alongside conflicting workspace changes. BUILD priority makes it yield to more
		// interactive jobs.
		job.setRule(new MultiRule(new ISchedulingRule[] {ruleFactory.modifyRule(resource), ruleFactory.createRule(resource)}));
		job.setPriority(Job.BUILD);
		job.schedule();
	}
	
	/**
	 * The current state is remembered, and the preference is written and saved only when it was
	 * true; a false preference is left untouched.
	 */
	protected final void desactivateAutomaticValidation() {
		org.artop.ecl.emf.validation.Activator coreValidationActivator = org.artop.ecl.emf.validation.Activator.getDefault();
		String automaticValidationEnablement = "automatic_validation_enablement"; //$NON-NLS-1$
		//Store
		this.currentAutomaticValidationState = coreValidationActivator.getPluginPreferences().getBoolean(automaticValidationEnablement);
		if(this.currentAutomaticValidationState) {
			coreValidationActivator.getPluginPreferences().setValue(automaticValidationEnablement, false);
			coreValidationActivator.savePluginPreferences();
		}
	}
	
	/**
	 * The preference is set back to true only if it was true when stored. If validation was never
	 * switched off here, the remembered state is false and nothing is written; repeated calls just
	 * write true again.
	 */
	protected final void reActivateAutomaticValidation() {
		org.artop.ecl.emf.validation.Activator coreValidationActivator = org.artop.ecl.emf.validation.Activator.getDefault();
		String automaticValidationEnablement = "automatic_validation_enablement"; //$NON-NLS-1$
		//Restore
		if(this.currentAutomaticValidationState) {
			coreValidationActivator.getPluginPreferences().setValue(automaticValidationEnablement, true);
			coreValidationActivator.savePluginPreferences();
		}
	}
}

/*
 * Adapts one EMF structural feature of an owner object into a property binding, taking display
 * name, description, choices, sort flag and modifiability from the EMF.Edit item property
 * descriptor whose feature matches the value feature, and falling back to the Ecore feature and
 * its type when no descriptor is found. getValueOwner and getValueFeature default to the property
 * owner and property feature but can be overridden, so reads can be redirected while
 * getPropertyOwner and getPropertyFeature stay fixed. Values are read through getSingleValue and
 * getManyValues. Each write goes through a final wrapper that runs an overridable do* hook inside
 * a write transaction on the property owner's editing domain and maps the outcome to an IStatus.
 */
package com.calveria.commons.emf.bindings.generic;

import com.calveria.commons.emf.bindings.generic.util.EObjectUtil;
import com.calveria.commons.emf.bindings.generic.util.EcoreFormatUtil;
import com.calveria.ecl.pluglet.scripting.validation.CachingDiagnostician;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.artop.ecl.emf.util.CodeBlock;
import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.artop.ecl.emf.util.WorkspaceTransactionUtil;
import org.artop.ecl.emf.validation.markers.ValidationMarkerManager;
import org.artop.ecl.platform.messages.PlatformMessages;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.osgi.util.NLS;

/**
 * Abstract base implementation for arbitrary {@link IPropertyBinding} types using
 * {@link AdapterFactoryItemDelegator} to retrieve property descriptors from.
 */
abstract class AbstractGenericPropertyBinding implements IPropertyBinding {

	/**
	 * May be null, because the constructor does not assert it; most lookups then end in null,
	 * empty or default results.
	 */
	protected Object propertyOwner;
	/**
	 * Never null after construction; its feature and declared value type drive type resolution and
	 * the fallback display name.
	 */
	protected IProperty property;
	/**
	 * Never null after construction; supplies the item delegator, value labels, sort comparator
	 * and root EPackage.
	 */
	protected IPropertyBindingCustomizer customizer;


	AbstractGenericPropertyBinding(Object propertyOwner, IProperty property, IPropertyBindingCustomizer customizer) {
		Assert.isNotNull(property);
		Assert.isNotNull(customizer);

		this.propertyOwner = propertyOwner;
		this.property = property;
		this.customizer = customizer;
	}

	/**
	 * Finds the descriptor by identity between each descriptor's feature and getValueFeature(),
	 * casting that feature to EStructuralFeature. It returns null when there is no value owner, no
	 * delegator, no descriptor list or no match. The list is fetched again on each call, and
	 * several methods below call this more than once.
	 */
	protected final IItemPropertyDescriptor getPropertyDescriptor() {
		final Object valueOwner = getValueOwner();
		return new CodeBlock<IItemPropertyDescriptor>(getPropertyOwner()) {
			@Override
			public IItemPropertyDescriptor code() {
				if (valueOwner != null) {
					AdapterFactoryItemDelegator itemDelegator = customizer.getItemDelegator(valueOwner);
					if (itemDelegator != null) {
						List<IItemPropertyDescriptor> descriptors = itemDelegator.getPropertyDescriptors(valueOwner);
						if (descriptors != null) {
							for (IItemPropertyDescriptor descriptor : descriptors) {
								EStructuralFeature descriptorFeature = (EStructuralFeature) descriptor.getFeature(valueOwner);
								if (descriptorFeature == getValueFeature()) {
									return descriptor;
								}
							}
						}
					}
				}
				return null;
			}
		}.acceptNullContext().execRO();
	}

	public final Object getPropertyOwner() {
		return propertyOwner;
	}

	/**
	 * Overridable, and shared by every read and descriptor lookup; the write wrappers still use
	 * propertyOwner for the editing domain.
	 */
	public Object getValueOwner() {
		return propertyOwner;
	}

	public final EStructuralFeature getPropertyFeature() {
		return property.getFeature();
	}

	/**
	 * Overridable; descriptor matching, choices, value reads and primitive creation all key on
	 * this feature, not on getPropertyFeature().
	 */
	public EStructuralFeature getValueFeature() {
		return property.getFeature();
	}

	/**
	 * Picks the type in three steps: a data-typed feature wins, then the property's declared value
	 * type mapped through the root EPackage, then the feature's own type. For example, a reference
	 * typed to an abstract class whose property declares a concrete subclass yields that
	 * subclass's classifier, which createNewObjectPropertyValue can then instantiate.
	 */
	public EClassifier getValueEType() {
		EStructuralFeature valueFeature = getValueFeature();
		if (valueFeature != null) {
			EClassifier eType = valueFeature.getEType();
			if (eType instanceof EDataType) {
				return eType;
			}
		}

		Class<?> valueType = property.getValueType();
		if (valueType != null) {
			// If getEClassifierFor returns null, null is returned here without trying the
			// feature's type below.
			return getEClassifierFor(property.getValueType());
		}

		return valueFeature != null ? valueFeature.getEType() : null;
	}

	/**
	 * The property's declared value type takes priority over the feature's instance class, so it
	 * also narrows the filtering done in getChoiceOfValues and getManyValues.
	 */
	public Class<?> getValueType() {
		if (property.getValueType() != null) {
			return property.getValueType();
		}

		EStructuralFeature valueFeature = getValueFeature();
		if (valueFeature != null) {
			return valueFeature.getEType().getInstanceClass();
		}

		return null;
	}

	public Object getValueKey() {
		return property.getValueKey();
	}

	public IProperty getProperty() {
		return property;
	}

	public String getDisplayName() {
		Object valueOwner = getValueOwner();
		IItemPropertyDescriptor propertyDescriptor = getPropertyDescriptor();
		if (valueOwner != null && propertyDescriptor != null) {
			return propertyDescriptor.getDisplayName(valueOwner);
		}
		// Used when no descriptor or owner is found; it is built from the property feature's name,
		// not from the value feature's name.
		return EcoreFormatUtil.format(EcoreFormatUtil.capName(getPropertyFeature().getName()), ' ', null, false, false);
	}

	public String getDescription() {
		Object valueOwner = getValueOwner();

		AdapterFactoryItemDelegator itemDelegator = customizer.getItemDelegator(getPropertyOwner());
		// The delegator is looked up for the property owner but asked for the label of the value
		// owner.
		String objectDisplayName = itemDelegator == null ? "NULL" : itemDelegator.getText(valueOwner);

		String featureDisplayName = getDisplayName();
		String defaultDescription = Activator.getPlugin().getString("_UI_PropertyDescriptor_description", //$NON-NLS-1$
			new Object[] { featureDisplayName, objectDisplayName });

		IItemPropertyDescriptor propertyDescriptor = getPropertyDescriptor();
		// The default description is computed in every case but is only used when no descriptor
		// text is available.
		String propertyDescription = valueOwner != null && propertyDescriptor != null ? propertyDescriptor.getDescription(valueOwner) : defaultDescription;
		String featureDocumentation = EcoreUtil.getDocumentation(getPropertyFeature());
		// Ecore documentation on the property feature takes precedence over any descriptor
		// description.
		return featureDocumentation != null ? featureDocumentation : propertyDescription;
	}

	public String getValueLabel(Object value) {
		return customizer.getValueLabel(getPropertyOwner(), getValueFeature(), value);
	}

	public boolean isMultiLine() {
		Object valueOwner = getValueOwner();
		IItemPropertyDescriptor propertyDescriptor = getPropertyDescriptor();
		// Without a descriptor or owner the value counts as single-line.
		return propertyDescriptor != null && valueOwner != null ? propertyDescriptor.isMultiLine(valueOwner) : false;
	}

	public List<Object> getChoiceOfValues() {
		EStructuralFeature valueFeature = getValueFeature();

		// Cover the case of enums
		if (valueFeature != null && valueFeature.getEType() instanceof EEnum) {
			// Literal instances are returned in the enum's declaration order, and no null entry is
			// added.
			EEnum eEnum = (EEnum) valueFeature.getEType();
			List<Object> enumerators = new ArrayList<Object>();
			for (EEnumLiteral literal : eEnum.getELiterals()) {
				enumerators.add(literal.getInstance());
			}
			return enumerators;
		}

		// Cover the case of booleans
		if (valueFeature != null && (valueFeature.getEType().getInstanceClass() == Boolean.class || valueFeature.getEType().getInstanceClass() == Boolean.TYPE)) {
			List<Object> values = new ArrayList<Object>();
			// Null comes first so a tri-state choice (unset, true, false) is offered even for
			// primitive boolean features.
			values.add(null);
			values.add(true);
			values.add(false);
			return values;
		}

		Object valueOwner = getValueOwner();
		IItemPropertyDescriptor propertyDescriptor = getPropertyDescriptor();
		if (valueOwner != null && propertyDescriptor != null) {
			Collection<?> choiceOfValues = propertyDescriptor.getChoiceOfValues(valueOwner);
			if (choiceOfValues != null) {
				// For EObject owners the choices are limited to the owner's resource context;
				// other owners get an unfiltered copy of the descriptor's choices.
				if (valueOwner instanceof EObject) {
					List<Object> choiceOfValuesInOwnerContext = new ArrayList<Object>();
					Resource valueOwnerResource = ((EObject) valueOwner).eResource();
					// If the owner is not in a resource, nothing is added, so the result is an
					// empty list without the null entry.
					if (valueOwnerResource != null) {
						Class<?> valueType = getValueType();
						List<Resource> resourcesInOwnerContext = EcorePlatformUtil.getResources(valueOwnerResource);
						Assert.isNotNull(resourcesInOwnerContext);
						for (Object value : choiceOfValues) {
							// Values that are not instances of the resolved value type are dropped
							// first; when no value type is resolved, nothing is dropped here.
							if (valueType != null && !valueType.isInstance(value)) {
								continue;
							}
							if (value instanceof EObject) {
								Resource valueResource = ((EObject) value).eResource();
								// Only EObjects whose resource is among the resources returned for
								// the owner's resource are kept. Example: choices [a in r1, b in
								// r2, "x"], context {r1}, no value type → a and "x" stay.
								if (resourcesInOwnerContext.contains(valueResource)) {
									choiceOfValuesInOwnerContext.add(value);
								}
							} else {
								choiceOfValuesInOwnerContext.add(value);
							}
						}
					}
					// A single-valued feature with any remaining choice gets a null entry so the
					// value can be cleared; continuing the example, the result is [a, "x", null].
					if (choiceOfValuesInOwnerContext.size() > 0 && !valueFeature.isMany() && !choiceOfValuesInOwnerContext.contains(null)) {
						choiceOfValuesInOwnerContext.add(null);
					}
					return choiceOfValuesInOwnerContext;
				} else {
					return new ArrayList<Object>(choiceOfValues);
				}
			}
		}
		return Collections.emptyList();
	}

	public Comparator<Object> getSortComparator() {
		return customizer.getSortComparator(getValueFeature());
	}

	public boolean isSortChoices() {
		Object valueOwner = getValueOwner();
		IItemPropertyDescriptor propertyDescriptor = getPropertyDescriptor();
		// Without a descriptor or owner, choices default to sorted.
		return propertyDescriptor != null && valueOwner != null ? propertyDescriptor.isSortChoices(valueOwner) : true;
	}

	public boolean canModifyProperty() {
		// Stays true when there is no value owner, and when there is no descriptor and the feature
		// is not a reference.
		boolean canModify = true;
		Object valueOwner = getValueOwner();
		if (valueOwner != null) {
			IItemPropertyDescriptor propertyDescriptor = getPropertyDescriptor();
			if (propertyDescriptor != null) {
				// The descriptor's answer is used as is and overrides the container-reference rule
				// below.
				canModify = propertyDescriptor.canSetProperty(valueOwner);
			} else if (property.getFeature() instanceof EReference) {
				// Without an item property descriptor, every EReference
				// except a container reference is assumed to be modifiable.
				canModify = !((EReference) property.getFeature()).isContainer();
			}
		}
		return canModify;
	}

	/**
	 * Validates the property owner in a workspace job and reports the result as validation markers,
	 * provided that automatic validation is enabled in the preferences.
	 */
	@Deprecated
	protected void validate() {

		// Owners that are not EObjects, including null, are ignored.
		if (this.propertyOwner == null || !(propertyOwner instanceof EObject)) {
			return;
		}

		final EObject eObject = (EObject) propertyOwner;

		String plugin = "org.artop.ecl.emf.validation";
		String prefId = "automatic_validation_enablement";
		// A missing preference reads as false, so validation runs only when it has been explicitly
		// enabled.
		boolean automaticValidationEnabled = Platform.getPreferencesService().getBoolean(plugin, prefId, false, null);

		if (!automaticValidationEnabled) {
			return;
		}

		WorkspaceJob job = new WorkspaceJob("Validate...") {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				// The diagnostician is created on the job thread and validates the captured owner
				// whenever the job runs, not at scheduling time.
				CachingDiagnostician diagnostician = new CachingDiagnostician();
				Diagnostic diagnostic = diagnostician.validate(eObject);

				ValidationMarkerManager.getInstance().handleDiagnostic(diagnostic);

				return Status.OK_STATUS;
			}
		};

		IResource resource = null;
		if (eObject.eResource() != null) {
			// Only resources backed by a workspace file yield a file here; otherwise the workspace
			// root is used below.
			resource = WorkspaceSynchronizer.getFile(eObject.eResource());
		}

		if (resource == null) { // No resource
			resource = ResourcesPlugin.getWorkspace().getRoot();
		}

		IResourceRuleFactory ruleFactory = resource.getWorkspace().getRuleFactory();
		// The combined modify and create rule makes this job wait for, and block, other jobs
		// holding rules that conflict on the same file, or on the whole workspace when the root is
		// used.
		job.setRule(new MultiRule(new ISchedulingRule[] { ruleFactory.modifyRule(resource), ruleFactory.createRule(resource) }));
		job.setPriority(Job.BUILD);
		job.schedule();
	}

	public Object createNewObjectPropertyValue() {
		EClassifier valueEType = getValueEType();
		// Only concrete, non-interface EClasses are created through their package's factory; other
		// classifiers fall through to reflection.
		if ((valueEType instanceof EClass) && !((EClass) valueEType).isInterface() && !((EClass) valueEType).isAbstract()) {
			return valueEType.getEPackage().getEFactoryInstance().create((EClass) valueEType);
		}

		Class<?> valueType = getValueType();
		if (valueType != null) {
			try {
				// Reflective creation needs an accessible no-argument constructor; the two
				// instantiation failures both give null.
				return valueType.newInstance();
			} catch (InstantiationException e) {
				return null;
			} catch (IllegalAccessException e) {
				return null;
			}
		}

		return null;
	}

	public Object createNewPrimitivePropertyValue(String literalValue) {
		EStructuralFeature valueFeature = getValueFeature();
		if (valueFeature != null) {
			EClassifier classifier = valueFeature.getEType();
			if (classifier instanceof EDataType) {
				// The literal is parsed by the data type's package factory, so its format rules
				// apply; reference features and unresolved features give null.
				return classifier.getEPackage().getEFactoryInstance().createFromString((EDataType) classifier, literalValue);
			}
		}
		return null;
	}

	protected EClassifier getEClassifierFor(Class<?> valueType) {
		// The root package is looked up for the property owner even when the value owner differs.
		EPackage rootEPackage = customizer.getRootEPackage(this.propertyOwner);
		if (rootEPackage == null) {
			String msg = NLS.bind(PlatformMessages.error_mustNotBeNull, "rootEPackage");
			// A missing root package is logged as an error rather than thrown, and null is
			// returned.
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Unexpected error", new RuntimeException(msg)));
			return null;
		}
		return EObjectUtil.getEClassifierFor(rootEPackage, valueType);
	}

	protected final Object getSingleValue() {
		return new CodeBlock<Object>(getPropertyOwner()) {
			@Override
			public Object code() {
				Object valueOwner = getValueOwner();
				IItemPropertyDescriptor propertyDescriptor = getPropertyDescriptor();
				if (valueOwner != null && propertyDescriptor != null) {
					Object value = propertyDescriptor.getPropertyValue(valueOwner);
					// With a descriptor, only a PropertyValueWrapper result is unwrapped; any
					// other result from the descriptor leads to null.
					if (value instanceof ItemPropertyDescriptor.PropertyValueWrapper) {
						ItemPropertyDescriptor.PropertyValueWrapper wrapper = (ItemPropertyDescriptor.PropertyValueWrapper) value;
						return wrapper.getEditableValue(valueOwner);
					}
				} else {
					EStructuralFeature valueFeature = getValueFeature();
					if (valueOwner instanceof EObject && valueFeature != null) {
						// Without a descriptor the feature is read directly; a non-EObject owner
						// or null feature gives null.
						return ((EObject) valueOwner).eGet(valueFeature);
					}
				}
				return null;
			}
		}.acceptMissingEditingDomain().execRO();
	}

	/**
	 * Default hook that always cancels, so setSingleValue reports CANCEL until a subclass
	 * overrides it.
	 */
	protected void doSetPropertyValue(Object newValue) throws OperationCanceledException {
		throw new OperationCanceledException(PlatformMessages.error_caseNotYetSupported);
	}

	/**
	 * The label is built from the display name with its spaces removed; for example, a display
	 * name "Short Name" gives "Set ShortName". That label is both the transaction label and the
	 * status message.
	 */
	protected final IStatus setSingleValue(final Object newValue) {
		String operationLabel = "Set " + getDisplayName().replaceAll(" ", "");

		final Runnable runnable = new Runnable() {
			public void run() {
				doSetPropertyValue(newValue);
			}
		};
		try {
			// The transaction runs on the editing domain of propertyOwner, not of getValueOwner().
			WorkspaceTransactionUtil.executeInWriteTransaction(WorkspaceEditingDomainUtil.getEditingDomain(propertyOwner), runnable, operationLabel);
		} catch (OperationCanceledException e) {
			// A cancel thrown by the hook becomes a CANCEL status instead of propagating.
			return new Status(IStatus.CANCEL, Activator.getPlugin().getSymbolicName(), operationLabel);
		} catch (ExecutionException ex) {
			// Execution failures are rethrown unchecked, so callers get either an exception or an
			// OK or CANCEL status.
			throw new RuntimeException(ex);
		}

		return new Status(IStatus.OK, Activator.getPlugin().getSymbolicName(), operationLabel);
	}

	/**
	 * Requires a non-null, many-valued value feature, which the asserts enforce. The result is a
	 * new list, so changing it does not change the model.
	 */
	protected final List<Object> getManyValues() {
		Assert.isNotNull(getValueFeature());
		Assert.isTrue(getValueFeature().isMany());
		List<Object> values = new ArrayList<Object>();

		Object valueOwner = getValueOwner();
		IItemPropertyDescriptor propertyDescriptor = getPropertyDescriptor();
		if (valueOwner != null && propertyDescriptor != null) {
			Object objects = propertyDescriptor.getPropertyValue(valueOwner);
			// The wrapper's editable value replaces the wrapper only when it is an EList;
			// otherwise the wrapper is kept and, not being an EList, yields an empty result.
			if (objects instanceof ItemPropertyDescriptor.PropertyValueWrapper) {
				Object editableValue = ((ItemPropertyDescriptor.PropertyValueWrapper) objects).getEditableValue(valueOwner);
				if (editableValue instanceof EList<?>) {
					objects = editableValue;
				}
			}

			if (objects instanceof EList<?>) {
				Class<?> valueType = getValueType();

				for (Object object : (List<?>) objects) {
					// Each element is unwrapped as well before the type filter is applied.
					if (object instanceof ItemPropertyDescriptor.PropertyValueWrapper) {
						ItemPropertyDescriptor.PropertyValueWrapper wrapper = (ItemPropertyDescriptor.PropertyValueWrapper) object;
						object = wrapper.getEditableValue(valueOwner);
					}
					// Elements that are not instances of the resolved value type are skipped, with
					// no error.
					if (valueType != null && !valueType.isInstance(object)) {
						continue;
					}
					values.add(object);
				}
			}
		} else {
			EStructuralFeature valueFeature = getValueFeature();
			if (valueOwner instanceof EObject && valueFeature != null) {
				// Without a descriptor the list is read directly from the owner and filtered by
				// type in the same way.
				Object objects = ((EObject) valueOwner).eGet(valueFeature);
				if (objects instanceof EList<?>) {
					Class<?> valueType = getValueType();
					for (Object valueObject : (List<?>) objects) {
						if (valueType != null && !valueType.isInstance(valueObject)) {
							continue;
						}
						values.add(valueObject);
					}
				}
			}
		}
		return values;
	}

	/**
	 * Default hook that always cancels. The index is passed through unchanged, and its range is
	 * not checked here.
	 */
	protected void doAddPropertyValue(Object newValue, int index) throws OperationCanceledException {
		throw new OperationCanceledException(PlatformMessages.error_caseNotYetSupported);
	}

	/**
	 * Same transaction and status handling as setSingleValue, with the label prefix "Add ".
	 */
	protected final IStatus addManyValue(final Object newValue, final int index) {
		String operationLabel = "Add " + getDisplayName().replaceAll(" ", "");

		final Runnable runnable = new Runnable() {
			public void run() {
				doAddPropertyValue(newValue, index);
			}
		};
		try {
			WorkspaceTransactionUtil.executeInWriteTransaction(WorkspaceEditingDomainUtil.getEditingDomain(propertyOwner), runnable, operationLabel);
		} catch (OperationCanceledException e) {
			return new Status(IStatus.CANCEL, Activator.getPlugin().getSymbolicName(), operationLabel);
		} catch (ExecutionException ex) {
			throw new RuntimeException(ex);
		}

		return new Status(IStatus.OK, Activator.getPlugin().getSymbolicName(), operationLabel);
	}

	/**
	 * Default hook that always cancels; overrides receive the caller's list and index as given.
	 */
	protected void doAddAllPropertyValues(List<Object> newValues, int index) throws OperationCanceledException {
		throw new OperationCanceledException(PlatformMessages.error_caseNotYetSupported);
	}

	/**
	 * Same transaction and status handling as setSingleValue, with the label prefix "Add all ".
	 */
	protected final IStatus addAllManyValues(final List<Object> newValues, final int index) {
		String operationLabel = "Add all " + getDisplayName().replaceAll(" ", "");

		final Runnable runnable = new Runnable() {
			public void run() {
				doAddAllPropertyValues(newValues, index);
			}
		};
		try {
			WorkspaceTransactionUtil.executeInWriteTransaction(WorkspaceEditingDomainUtil.getEditingDomain(propertyOwner), runnable, operationLabel);
		} catch (OperationCanceledException e) {
			return new Status(IStatus.CANCEL, Activator.getPlugin().getSymbolicName(), operationLabel);
		} catch (ExecutionException ex) {
			throw new RuntimeException(ex);
		}

		return new Status(IStatus.OK, Activator.getPlugin().getSymbolicName(), operationLabel);
	}

	/**
	 * Default hook that always cancels; newPosition is not validated here.
	 */
	protected void doMovePropertyValue(Object value, int newPosition) throws OperationCanceledException {
		throw new OperationCanceledException(PlatformMessages.error_caseNotYetSupported);
	}

	/**
	 * Same transaction and status handling as setSingleValue, with the label prefix "Move ".
	 */
	protected final IStatus moveManyValue(final Object value, final int newPosition) {
		String operationLabel = "Move " + getDisplayName().replaceAll(" ", "");

		final Runnable runnable = new Runnable() {
			public void run() {
				doMovePropertyValue(value, newPosition);
			}
		};
		try {
			WorkspaceTransactionUtil.executeInWriteTransaction(WorkspaceEditingDomainUtil.getEditingDomain(propertyOwner), runnable, operationLabel);
		} catch (OperationCanceledException e) {
			return new Status(IStatus.CANCEL, Activator.getPlugin().getSymbolicName(), operationLabel);
		} catch (ExecutionException ex) {
			throw new RuntimeException(ex);
		}

		return new Status(IStatus.OK, Activator.getPlugin().getSymbolicName(), operationLabel);
	}

	/**
	 * Default hook that always cancels; how a value that is not present is handled is left to
	 * overrides.
	 */
	protected void doRemovePropertyValue(Object oldValue) throws OperationCanceledException {
		throw new OperationCanceledException(PlatformMessages.error_caseNotYetSupported);
	}

	/**
	 * Same transaction and status handling as setSingleValue, with the label prefix "Remove ".
	 */
	protected final IStatus removeManyValue(final Object oldValue) {
		String operationLabel = "Remove " + getDisplayName().replaceAll(" ", "");

		final Runnable runnable = new Runnable() {
			public void run() {
				doRemovePropertyValue(oldValue);
			}
		};
		try {
			WorkspaceTransactionUtil.executeInWriteTransaction(WorkspaceEditingDomainUtil.getEditingDomain(propertyOwner), runnable, operationLabel);
		} catch (OperationCanceledException e) {
			return new Status(IStatus.CANCEL, Activator.getPlugin().getSymbolicName(), operationLabel);
		} catch (ExecutionException ex) {
			throw new RuntimeException(ex);
		}

		return new Status(IStatus.OK, Activator.getPlugin().getSymbolicName(), operationLabel);
	}

	/**
	 * Default hook that always cancels; overrides receive the caller's list as given.
	 */
	protected void doRemoveAllPropertyValues(List<Object> oldValues) throws OperationCanceledException {
		throw new OperationCanceledException(PlatformMessages.error_caseNotYetSupported);
	}

	/**
	 * Same transaction and status handling as setSingleValue, with the label prefix "Remove all ".
	 */
	protected final IStatus removeAllManyValues(final List<Object> oldValues) {
		String operationLabel = "Remove all " + getDisplayName().replaceAll(" ", "");

		final Runnable runnable = new Runnable() {
			public void run() {
				doRemoveAllPropertyValues(oldValues);
			}
		};
		try {
			WorkspaceTransactionUtil.executeInWriteTransaction(WorkspaceEditingDomainUtil.getEditingDomain(propertyOwner), runnable, operationLabel);
		} catch (OperationCanceledException e) {
			return new Status(IStatus.CANCEL, Activator.getPlugin().getSymbolicName(), operationLabel);
		} catch (ExecutionException ex) {
			throw new RuntimeException(ex);
		}

		return new Status(IStatus.OK, Activator.getPlugin().getSymbolicName(), operationLabel);
	}
}

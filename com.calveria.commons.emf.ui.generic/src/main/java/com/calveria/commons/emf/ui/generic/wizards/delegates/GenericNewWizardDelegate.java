package com.calveria.commons.emf.ui.generic.wizards.delegates;

import com.calveria.ab.common.PlatformLogUtil;
import com.calveria.commons.emf.bindings.generic.DelegatingSinglePropertyBinding;
import com.calveria.commons.emf.bindings.generic.IManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.bindings.generic.Property;
import com.calveria.commons.emf.bindings.generic.registry.PropertyBindingRegistry;
import com.calveria.commons.emf.ui.generic.internal.Activator;
import com.calveria.commons.emf.ui.generic.manager.GenericFieldManager;
import com.calveria.commons.emf.ui.generic.messages.GenericWizardsMessages;
import com.calveria.commons.emf.ui.generic.util.IFieldFactory;
import com.calveria.commons.emf.ui.generic.wizards.GenericNewWizard;
import com.calveria.commons.emf.ui.generic.wizards.IGenericNewWizard;
import com.calveria.commons.emf.ui.generic.wizards.pages.GenericNewWizardPage;
import com.calveria.commons.emf.ui.generic.wizards.pages.IGenericNewWizardPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.artop.ecl.emf.properties.PropertyFilter;
import org.artop.ecl.emf.util.EObjectUtil;
import org.artop.ecl.platform.messages.PlatformMessages;
import org.artop.ecl.platform.ui.fields.StringField;
import org.artop.ecl.platform.ui.widgets.WidgetFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class GenericNewWizardDelegate implements IGenericNewWizardDelegate {
    /**
     * Stores the PropertyFilters used to create page's contents.
     */
    private Map<Integer, PropertyFilter> propertyFilters;
    /**
     * Keyed by page index. getPropertyFilter consults these only when createPropertyFilter returns
     * null for that page.
     */
    private Map<Integer, PropertyFilter> defaultPropertyFilters = new HashMap<Integer, PropertyFilter>();

    /**
     * The owner of the new object property value to create.
     */
    private Object propertyOwner;

    /**
     * The property used to retrieve new object property value with its
     * feature.
     */
    private IProperty property;

    /**
     * Property binding used to handle new object creation (see with its
     * property).
     */
    protected IPropertyBinding propertyBinding;

    /**
     * Property binding customizer.
     */
    protected IPropertyBindingCustomizer customizer;

    /**
     * Property item descriptor cache.
     */
    protected IItemPropertyDescriptor propertyDescriptor;

    /**
     * The new object property value (see with its property).
     */
    private Object newObjectPropertyValue;

    /**
     * The associated new wizard page.
     */
    protected IGenericNewWizardPage newWizardPage;

    /**
     * The field in which a new primitive property value is entered, or
     * <code>null</code> for a new object.
     */
    private StringField primitiveValueField;

    /**
     * Creates an instance of <code>GenericNewWizardDelegate</code> with a given
     * property owner, a given property and a property binding customizer.<br>
     * <br>
     * Please note the property will be used to retrieve the property value to
     * create (with its property feature). Also note that the given property
     * binding customizer is used to retrieve the property binding that handle
     * properties on the new object property value (with its property).<br>
     * This constructor fails if either <code>property</code> or
     * <code>customizer</code> are <code>null</code>.
     * 
     * @param propertyOwner
     *            the owner of the new object property value to create.
     * @param property
     *            the property of the new object property value (with its
     *            feature).
     * @param customizer
     *            a property binding customizer used to retrieve the property
     *            binding used to handle properties on the new object property
     *            value (with its property value key).
     */
    public GenericNewWizardDelegate(Object propertyOwner,
    		IProperty property,
            IPropertyBindingCustomizer customizer) {
        // propertyOwner is not checked and may be null; it is passed to the registry as is.
        Assert.isNotNull(property);
        Assert.isNotNull(customizer);
        propertyFilters = new HashMap<Integer, PropertyFilter>();
        defaultPropertyFilters = new HashMap<Integer, PropertyFilter>();
        this.propertyOwner = propertyOwner;
        this.property = property;
        this.customizer = customizer;
    }

    /**
     * Helper method used to create the property binding that will handle the
     * new object property value.
     */
    private void createPropertyBinding() {
        // removeNewObjectFromContext() removes this binding from the registry again.
        propertyBinding = PropertyBindingRegistry.INSTANCE
                .getPropertyBinding(propertyOwner, property, customizer);
    }

    /**
     * Indicates if the new object property value is of abstract or interface
     * type.
     * 
     * @return <code>true</code> if the new object property value is of
     *         abstract or interface type, <code>false</code> otherwise.
     */
    protected final boolean isAbstractType() {
        boolean isAbstract = false;
        // Creates the binding lazily, so this check has that side effect. createPageContent and
        // getNewObjectPropertyValue rely on it before using propertyBinding.
        if (propertyBinding == null) {
            createPropertyBinding();
        }
        // Only an EClass can be abstract; data types and other classifiers count as concrete.
        EClassifier valueEType = propertyBinding.getValueEType();
        if (valueEType instanceof EClass) {
            isAbstract = ((EClass) valueEType).isInterface() || ((EClass) valueEType).isAbstract();
        }
        return isAbstract;
    }

    /**
     * Extension point used to perform any additional initialization which is in
     * particular called before the real new object property value is added in
     * the context.<br>
     * Override this method in order to hook code that should be executed before
     * the new object property value is added in the context.
     */
    protected void init() {
    	// nothing to perform by default
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * Please note the property binding is first created (if not already)
     * before delegating to {@link #init()} method.
     */
    @Override
    public final void initialize() {
        if (propertyBinding == null) {
            createPropertyBinding();
        }
        // For abstract or interface types nothing is created: init() is skipped and no value is
        // added to the context.
        if (!isAbstractType()) {
            // Runs while the binding exists but before the new value is added to the context.
            init();

			addNewObjectToContext();
			// newWizardPage is only set by getPages(). If that has not run, the wizard is not
			// asked to prepare the value.
			IWizard wizard = (newWizardPage != null) ? newWizardPage.getWizard() : null;
			if (wizard instanceof IGenericNewWizard) {
				((IGenericNewWizard) wizard).prepareNewObjectPropertyValue(newObjectPropertyValue);
			}
		}
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * Please note this default implementation uses the new object property
     * value managed by the property binding and adds it according to the new
     * object property.
     */
    @Override
    public void addNewObjectToContext() {
		Object newObjectPropertyValue = getNewObjectPropertyValue();
		if (newObjectPropertyValue != null) {
			// Checked before the ISinglePropertyBinding branch because its value feature decides:
			// on a many-valued feature the value is added, not set.
			if (propertyBinding instanceof DelegatingSinglePropertyBinding) {
				EStructuralFeature feature = ((DelegatingSinglePropertyBinding) propertyBinding).getValueFeature();
				// With no value feature, nothing is added and nothing is logged.
				if (feature != null) {

					if (!feature.isMany()) {
						((DelegatingSinglePropertyBinding) propertyBinding).setPropertyValue(newObjectPropertyValue);
					} else {
						((DelegatingSinglePropertyBinding) propertyBinding).addPropertyValue(newObjectPropertyValue);
					}
				}
			} else if (propertyBinding instanceof ISinglePropertyBinding) {
				((ISinglePropertyBinding) propertyBinding).setPropertyValue(newObjectPropertyValue);
			} else if (propertyBinding instanceof IManyPropertyBinding) {
				((IManyPropertyBinding) propertyBinding).addPropertyValue(newObjectPropertyValue);
			}
		} else {
			// Reached for abstract value types or when the binding creates no value. The failure
			// is only logged, and propertyBinding must be non-null here.
			String msg = NLS.bind(Activator.INSTANCE.getString("_ERROR_unableToAddNewObjectInContext"), //$NON-NLS-1$
					new String[] { propertyBinding.getPropertyOwner().getClass().getSimpleName(),
							propertyBinding.getDisplayName() });
			PlatformLogUtil.logAsError(Activator.getPlugin(), new RuntimeException(msg));
		}
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * Please note this default implementation removes the new object from the
     * context using the property binding. The newly created property value is
     * disconnected from the editing domain and the property binding is removed
     * from the property binding registry.
     */
    @Override
    public void removeNewObjectFromContext() {
		// Mirrors addNewObjectToContext: a single feature is cleared to null, and a many-valued
		// one loses only the new value.
		if (propertyBinding instanceof DelegatingSinglePropertyBinding) {
			EStructuralFeature feature = ((DelegatingSinglePropertyBinding) propertyBinding).getValueFeature();
			if (feature != null) {

				if (!feature.isMany()) {
					((DelegatingSinglePropertyBinding) propertyBinding).setPropertyValue(null);
				} else {
					((DelegatingSinglePropertyBinding) propertyBinding)
							.removePropertyValue(getNewObjectPropertyValue());
				}
			}
		} else if (propertyBinding instanceof ISinglePropertyBinding) {
			((ISinglePropertyBinding) propertyBinding).setPropertyValue(null);
		} else if (propertyBinding instanceof IManyPropertyBinding) {
			((IManyPropertyBinding) propertyBinding).removePropertyValue(getNewObjectPropertyValue());
		}
        // Reads the field directly. The getter calls above may already have created a value if
        // none existed.
        if (newObjectPropertyValue instanceof EObject) {
            TransactionUtil.disconnectFromEditingDomain((EObject) newObjectPropertyValue);
        }
        // reset() then clears the field, so the next initialize() or isAbstractType() asks the
        // registry for a binding again.
        PropertyBindingRegistry.INSTANCE.removePropertyBinding(propertyBinding);
        newObjectPropertyValue = null;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * Please note this default implementation uses the value type of the
     * property binding to know if the new object property value type is either
     * of interface or abstract type or not.
     */
    @Override
    public boolean canCreatePageContent(int index) {
        // The page index is ignored: every page is creatable exactly when the value type is
        // concrete.
        return !isAbstractType();
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * Please note this default implementation creates nothing if the new
     * object property value type is of interface or abstract type. Otherwise,
     * it creates the property fields of the new object property value using
     * the property filter of the given page <code>index</code> (see
     * {@link #getPropertyFilter(int)}), or the field in which a new primitive
     * property value is entered.
     */
    @Override
    public void createPageContent(Composite parent, int index, IFieldFactory fieldFactory) {
        if (isAbstractType()) {
            return;
        }
        // A data type value gets one text field instead of property fields. That field's presence
        // makes performFinish convert the entered text into the value.
        if (propertyBinding.getValueEType() instanceof EDataType) {
            primitiveValueField = new StringField(new WidgetFactory(), false);
            primitiveValueField.setLabelText(propertyBinding.getDisplayName() + ":"); //$NON-NLS-1$
            // Spans getNumberOfControls columns, 3 by default.
            primitiveValueField.fillIntoGrid(parent, getNumberOfControls(index));
        } else {
            PropertyFilter propertyFilter = getPropertyFilter(index);
            Object newObj = getNewObjectPropertyValue();
            fieldFactory.createPropertyFields(parent, newObj, propertyFilter);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calveria.commons.emf.ui.generic.wizards.delegates.
     * IGenericNewWizardDelegate#getNewObjectPropertyValue()
     */
    @Override
    public Object getNewObjectPropertyValue() {
        // Created once and cached. removeNewObjectFromContext and performExit clear it, so the
        // next call creates a fresh value. Abstract types give null.
        if (newObjectPropertyValue == null && !isAbstractType()) {
            newObjectPropertyValue = propertyBinding.createNewObjectPropertyValue();
        }
        return newObjectPropertyValue;
    }

    /**
     * Helper method used to indicate a new object property value must be set.<br>
     * <br>
     * Please note the new object property value will be updated according to
     * the associated property.
     * 
     * @param newObjectPropertyValue
     *            the newly created object property value.
     */
    protected void updateNewObjectPropertyValue(Object newObjectPropertyValue) {
        if (propertyBinding instanceof ISinglePropertyBinding) {
            ((ISinglePropertyBinding) propertyBinding).setPropertyValue(newObjectPropertyValue);
        } else if (propertyBinding instanceof IManyPropertyBinding) {
            // Counts the elements before the placeholder. If the placeholder is absent, index ends
            // at the list size and oldPropertyValue stays null. The new value is then appended and
            // no move happens.
            int index = 0;
            Object oldPropertyValue = null;
            List<Object> propertyValues = ((IManyPropertyBinding) propertyBinding).getPropertyValues();
            // indexOf compares with equals, so it may find an earlier element equal to the
            // placeholder rather than the placeholder itself.
            int firstIndex = propertyValues.indexOf(this.newObjectPropertyValue);
            // the placeholder itself, not an equal value before it
            for (Object v : propertyValues) {
                if (v == this.newObjectPropertyValue) {
                    oldPropertyValue = v;
                    break;
                }
                index++;
            }
            ((IManyPropertyBinding) propertyBinding).removePropertyValue(oldPropertyValue);
            ((IManyPropertyBinding) propertyBinding).addPropertyValue(newObjectPropertyValue, index);
            // Example: values [q, a, p], where q equals the placeholder p, give firstIndex 0 and
            // index 2. If removal takes the first equal element q, the list becomes [a, p, new],
            // and this move restores [p, a, new].
            if (oldPropertyValue != null && firstIndex < index) {
                // the equal value before the placeholder was removed: the placeholder value takes its place
                ((IManyPropertyBinding) propertyBinding).movePropertyValue(oldPropertyValue, firstIndex);
            }
        }
        // The field is replaced last because the loop above must still match the old placeholder
        // by identity.
        this.newObjectPropertyValue = newObjectPropertyValue;
    }

    @Override
    public int getNumberOfControls(int index) {
        // The number of grid columns the primitive value field spans.
        return 3;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * Please note this default implementation returns <code>-1</code>.
     */
    @Override
    public int getNumberOfGenericNewWizardPages() {
        return -1;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * Please note this default implementation returns the page description
     * message of {@link GenericWizardsMessages} bound to the simple name of the
     * value type of the new object property value, or to '?' if there is no
     * property binding.
     */
    @Override
    public String getPageDescription(int index) {
        // '?' appears before the binding exists, or after reset() or performExit() has cleared it.
        String valueTypeName = propertyBinding != null ? propertyBinding.getValueType().getSimpleName()
                : "?"; //$NON-NLS-1$
        return NLS.bind(GenericWizardsMessages.generic_wizardPage_desc, valueTypeName);
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * Please note this default implementation returns the page title message
     * of {@link GenericWizardsMessages} bound to the simple name of the value
     * type of the new object property value, or to '?' if there is no property
     * binding.
     */
    @Override
    public String getPageTitle(int index) {
        String valueTypeName = propertyBinding != null ? propertyBinding.getValueType().getSimpleName()
                : "?"; //$NON-NLS-1$
        return NLS.bind(GenericWizardsMessages.generic_wizardPage_title, valueTypeName);
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * Please note this default implementation returns the wizard title message
     * of {@link GenericWizardsMessages} bound to the simple name of the value
     * type of the new object property value, or to '?' if there is no property
     * binding.
     */
    @Override
    public String getWizardDialogTitle(int index) {
        String valueTypeName = propertyBinding != null ? propertyBinding.getValueType().getSimpleName()
                : "?"; //$NON-NLS-1$
        return NLS.bind(GenericWizardsMessages.generic_wizard_title, valueTypeName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calveria.commons.emf.ui.generic.wizards.delegates.
     * IGenericNewWizardDelegate#getPages()
     */
    @Override
    public List<IWizardPage> getPages() {
        List<IWizardPage> pages = new ArrayList<IWizardPage>();
        // Each call builds a new page and replaces newWizardPage, which initialize() uses to reach
        // the wizard.
        newWizardPage = new GenericNewWizardPage(this);
        pages.add(newWizardPage);
        return pages;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * Please note this default implementation always returns
     * <code>false</code>. You should override this method to customize the
     * state of a property handled by the wizard page as a mandatory one or not.
     */
    @Override
    public boolean isMandatory(int pageIndex, IProperty property) {
        return false;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * Please note this default implementation returns an OK status. Override
     * this method in order to customize wizard finish/next custom validation
     * for instance.
     */
    @Override
    public IStatus performCustomValidation() {
        // An OK status with a null message.
        return new Status(IStatus.OK, Activator.getPlugin().getSymbolicName(), null);
    }

    @Override
    public boolean performCancel(IProgressMonitor monitor) {
        // Cancelling takes the new value back out of the context and drops the binding.
        reset();
        return true;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * Please note this default implementation sets the new primitive property
     * value from the text entered for it, if any.
     */
    @Override
    public boolean performFinish(IProgressMonitor monitor) {
        // Set once createPageContent has built a primitive field; otherwise finishing does nothing
        // here.
        if (primitiveValueField != null) {
            String text = ((Text) primitiveValueField.getTextControl()).getText();
            // The binding converts the text, and updateNewObjectPropertyValue puts the result
            // where the placeholder value was.
            updateNewObjectPropertyValue(propertyBinding.createNewPrimitivePropertyValue(text));
        }
        return true;
    }

    @Override
    public boolean performExit(IProgressMonitor monitor) {
        // Unlike reset(), this leaves the new value where initialize() added it and only drops the
        // references.
        propertyBinding = null;
        newObjectPropertyValue = null;
        return true;
    }

	/**
	 * Resets (clean) the new value created corresponding to the property
	 * binding to "reuse" it again.
	 */
    @Override
    public void reset() {
        // Without a binding nothing has been added, so there is nothing to remove.
        if (propertyBinding != null) {
            removeNewObjectFromContext();
        }
        propertyBinding = null;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * Please note this default implementation simply stores the given property
     * filter.
     */
    @Override
    public void setDefaultPropertyFilter(int pageIndex, PropertyFilter defaultPropertyFilter) {
        // Replaces any earlier default for that page, but has no effect once a filter for the page
        // is cached.
        defaultPropertyFilters.put(pageIndex, defaultPropertyFilter);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calveria.commons.emf.ui.generic.wizards.delegates.
     * IGenericNewWizardDelegate#setPreviousPage(int,
     * org.eclipse.jface.wizard.IWizardPage)
     */
    @Override
    public void setPreviousPage(int index, IWizardPage previousPage) {
    }

    /**
     * Helper method used to get the property filter of the new object property
     * value to create.<br>
     * <br>
     * Please note this default implementation <b>ONLY</b> returns
     * <code>null</code>. This method must be overridden in order to return the
     * real property value filter corresponding to a given page containing the
     * controls.
     * 
     * @param pageIndex
     *            the index of the associated page.
     * @return <b>ONLY</b> the <code>null</code> property filter.
     */
    protected PropertyFilter createPropertyFilter(int pageIndex) {
    	return null;
    }

    /**
     * Helper method used to get the property filter of a given page. The filter
     * is created by {@link #createPropertyFilter(int)}, or taken from the
     * default property filters otherwise, and then cached.
     * 
     * @param pageIndex
     *            the page to be created.
     * @return a property filter.
     * @see #createPropertyFilter(int)
     */
	protected final PropertyFilter getPropertyFilter(int pageIndex) {
		PropertyFilter propertyFilter = null;
		// Only non-null filters are cached, so a page without one calls createPropertyFilter again
		// on each call.
		if (!propertyFilters.containsKey(pageIndex)) {
			propertyFilter = createPropertyFilter(pageIndex);

			// Get the default one
			if (propertyFilter == null) {
				propertyFilter = defaultPropertyFilters.get(pageIndex);
			}
			
			// Store in cache
			if (propertyFilter != null) {
				propertyFilters.put(pageIndex, propertyFilter);
			}
		}
		// null when neither createPropertyFilter nor the defaults supply a filter for the page.
		propertyFilter = propertyFilters.get(pageIndex);
		return propertyFilter;
	}

    /**
     * Gets the value key of the property binding if it exists, of the
     * property otherwise.
     * 
     * @return The value key, or <code>null</code>.
     */
    protected Object getValueKey() {
        Object valueKey = null;
        if (propertyBinding != null) {
            // Once a binding exists, its key takes precedence over the property's own key.
            valueKey = propertyBinding.getValueKey();
        } else if (property != null) {
            valueKey = property.getValueKey();
        }
        return valueKey;
    }

    /**
     * Helper method used to set the type of the value property.
     * 
     * @param valueType
     *            the type of the value to be set.
     */
    protected final void setValueType(Class<?> valueType) {
        // The property is replaced, not changed. A binding already created keeps the old property,
        // so call this before initialize().
        this.property = new Property(this.property.getFeature(),
                valueType, this.property.getValueKey());
    }

    /**
     * Helper method used to set the value key of the value property.
     * 
     * @param valueKey
     *            the key of the value to be set.
     */
    protected final void setValueKey(Object valueKey) {
        // As with setValueType, only bindings created afterwards see the new key.
        this.property = new Property(this.property.getFeature(), this.property.getValueType(),
                valueKey);
    }
    
    /**
	 * Gets the property associated to this delegate.
	 * 
	 * @return the property associated to this delegate.
	 */
    protected final IProperty getProperty() {
        return property;
    }

    @Override
    public IPropertyBinding getPropertyBinding() {
        return propertyBinding;
    }

    /**
     * Helper method used to get the field manager that will be used to keep
     * track of the controls handled by this delegate.
     * 
     * @param page
     *            the page the field manager must be retrieved from.
     * @return the field manager of the given wizard page.
     */
    protected final GenericFieldManager getFieldManager(IGenericNewWizardPage page) {
        GenericFieldManager fieldManager = null;
        // page must not be null.
        Assert.isNotNull(page);
        IWizard wizard = page.getWizard();
        // Only a GenericNewWizard qualifies, not any IGenericNewWizard; otherwise an error is
        // logged and null is returned.
        if (wizard instanceof GenericNewWizard) {
            fieldManager = ((GenericNewWizard) wizard).getFieldManager(page);
        } else {
            String msg = NLS.bind(PlatformMessages.error_mustBeInstanceOf, "wizard", GenericNewWizard.class.getName()); //$NON-NLS-1$
            PlatformLogUtil.logAsError(Activator.getPlugin(), new RuntimeException(msg));
        }
        return fieldManager;
    }

    /**
     * Helper method used to get the property binding corresponding to a given
     * feature name, a given feature type and a given key used to retrieve
     * value objects. <br>
     * <br>
     * Please note the binding is on the new object property value.
     * 
     * @param featureName
     *            the structural feature name to bind on.
     * @param valueType
     *            the type of the value managed by the structural feature to
     *            bind on.
     * @param valueKey
     *            the key used to retrieve value objects.
     * @return the property binding corresponding to a given feature name and a
     *         given value type, <code>null</code> if the owner has no such
     *         feature.
     */
    protected final IPropertyBinding getPropertyBinding(EObject propertyOwner, String featureName,
            Class<?> valueType, Object valueKey) {
        IPropertyBinding propertyBinding = null;
        // null when the owner has no feature of that name, in which case the method returns null.
        EStructuralFeature feature = EObjectUtil.getEStructuralFeature(propertyOwner, featureName);
        if (feature != null) {
            IProperty property = new Property(feature, valueType, valueKey);
            // Bound to the given owner rather than this delegate's owner, but with this delegate's
            // customizer.
            propertyBinding = PropertyBindingRegistry.INSTANCE.getPropertyBinding(propertyOwner,
            		property, customizer);
        }
        return propertyBinding;
    }

    /**
     * Helper method used to get the property binding corresponding to a given
     * feature name and a given feature type. <br>
     * <br>
     * Please note the binding is on the new object property value.
     * 
     * @param featureName
     *            the structural feature name to bind on.
     * @param valueType
     *            the type of the value managed by the structural feature to
     *            bind on.
     * @return the property binding corresponding to a given feature name and a
     *         given value type, <code>null</code> if the owner has no such
     *         feature.
     */
    protected final IPropertyBinding getPropertyBinding(EObject propertyOwner, String featureName, Class<?> valueType) {
        return getPropertyBinding(propertyOwner, featureName, valueType, null);
    }

    /**
     * Helper method used to get the property binding corresponding to a given
     * feature name and a given key used to retrieve value objects. <br>
     * <br>
     * Please note the binding is on the new object property value.
     * 
     * @param featureName
     *            the structural feature name to bind on.
     * @param valueKey
     *            the key used to retrieve value objects.
     * @return the property binding corresponding to a given feature name with
     *         bounds a given value key, <code>null</code> if the owner has no
     *         such feature.
     */
    protected final IPropertyBinding getPropertyBinding(EObject propertyOwner, String featureName, Object valueKey) {
        // A Class argument selects the valueType overload above, because Class<?> is more specific
        // than Object. Cast it to Object to use a Class as the value key.
        return getPropertyBinding(propertyOwner, featureName, null, valueKey);
    }

    /**
     * Helper method used to get the property binding corresponding to a given
     * feature name. <br>
     * <br>
     * Please note the binding is on the new object property value.
     * 
     * @param featureName
     *            the structural feature name to bind on.
     * @return the property binding corresponding to a given feature name, <code>null</code> if the
     *         owner has no such feature.
     */
    protected final IPropertyBinding getPropertyBinding(EObject propertyOwner, String featureName) {
        return getPropertyBinding(propertyOwner, featureName, null, null);
    }
}

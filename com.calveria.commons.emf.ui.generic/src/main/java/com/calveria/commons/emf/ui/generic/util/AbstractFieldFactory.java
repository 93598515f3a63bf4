/*
 * Builds editor fields for the properties of a model object and registers each one with a
 * GenericFieldManager. createPropertyFields lists the features of an input, either from the EClass
 * of an EObject's editable value or from its item property descriptors. It applies an optional
 * PropertyFilter and calls createPropertyField for each feature. That method gets a binding from
 * PropertyBindingRegistry and picks a combo, list or string field from the value's classifier and
 * multiplicity. Subclasses supply only the concrete widgets, through the four abstract create
 * methods; the dispatch and registration methods are final.
 */
package com.calveria.commons.emf.ui.generic.util;

import com.calveria.commons.emf.bindings.generic.DelegatingSinglePropertyBinding;
import com.calveria.commons.emf.bindings.generic.IManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.ISinglePropertyBinding;
import com.calveria.commons.emf.bindings.generic.Property;
import com.calveria.commons.emf.bindings.generic.registry.PropertyBindingRegistry;
import com.calveria.commons.emf.ui.generic.adapters.GenericListAdapter;
import com.calveria.commons.emf.ui.generic.fields.GenericListButtonsField;
import com.calveria.commons.emf.ui.generic.fields.GenericStringField;
import com.calveria.commons.emf.ui.generic.fields.IGenericComboField;
import com.calveria.commons.emf.ui.generic.manager.GenericFieldManager;

import java.util.List;

import org.artop.ecl.emf.properties.PropertyFilter;
import org.artop.ecl.emf.util.CodeBlock;
import org.artop.ecl.platform.ui.widgets.IWidgetFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * Abstract implementation of fields factory when data property are feature.<br>
 * 
 */
public abstract class AbstractFieldFactory implements IFieldFactory {

    /**
     * Widget factory for customizing controls.
     */
    private IWidgetFactory widgetFactory;

    /**
     * Input.
     */
    protected Object input;

    /**
     * Reference to the property binding customizer.
     */
    protected IPropertyBindingCustomizer customizer;

    /**
     * Field manager.
     */
    protected GenericFieldManager fieldManager;

    /**
     * Property labels provider.
     */
    protected ILabelProvider labelProvider;

    /**
     * Property filter.
     */
    protected PropertyFilter propertyFilter;

    /**
     * Protected constructor.<br>
     * 
     * @param input
     * @param fieldManager
     * @param customizer
     * @param  widgetFactory
     */
    protected AbstractFieldFactory(Object input, GenericFieldManager fieldManager, IPropertyBindingCustomizer customizer,
            ILabelProvider labelProvider, IWidgetFactory widgetFactory) {
        // Passes a null property filter, so createPropertyFields(parent, object) then creates a
        // field for every feature.
        this(input,fieldManager,customizer,labelProvider,widgetFactory,null);
    }
    
    /**
     * Protected constructor.<br>
     * 
     * @param input
     * @param fieldManager
     * @param customizer
     * @param  widgetFactory
     * @param  propertyFilter
     */
    protected AbstractFieldFactory(Object input, GenericFieldManager fieldManager, IPropertyBindingCustomizer customizer,
            ILabelProvider labelProvider, IWidgetFactory widgetFactory,PropertyFilter propertyFilter) {
        // Every collaborator except the filter is required; a null filter means every feature is
        // accepted.
        Assert.isNotNull(input);
        Assert.isNotNull(fieldManager);
        Assert.isNotNull(customizer);
        Assert.isNotNull(labelProvider);
        Assert.isNotNull(widgetFactory);
        this.input = input;
        this.fieldManager = fieldManager;
        this.customizer = customizer;
        this.labelProvider = labelProvider;
        this.widgetFactory = widgetFactory;
        this.propertyFilter = propertyFilter;
    }

    /** [inheritDoc] */
    public void createPropertyField(Composite parent, Object propertyOwner, IProperty property) {
        // Assert fails on any null argument before the binding lookup is done.
        Assert.isNotNull(parent);
        Assert.isNotNull(propertyOwner);
        Assert.isNotNull(property);

        // Get a mappable property to adapt the tree of data
        IPropertyBinding propertyBinding = PropertyBindingRegistry.INSTANCE.getPropertyBinding(propertyOwner, property, customizer);
        // Delegating bindings take their own path because their multiplicity is read from the
        // value feature, not from the binding's interface type.
        if (propertyBinding instanceof DelegatingSinglePropertyBinding) {
            createPropertyFieldFromDelegating(parent, propertyOwner, (DelegatingSinglePropertyBinding) propertyBinding);
        } else {
            createPropertyFieldFromBinding(parent, propertyOwner, propertyBinding);
        }
    }

    /** [inheritDoc] */
    public void createPropertyFields(Composite parent, final Object object) {
        // Uses the filter given at construction, which may be null.
        this.createPropertyFields(parent,object,this.propertyFilter);
    }

    /** [inheritDoc] */
    public void createPropertyFields(Composite parent, final Object object,final PropertyFilter propertyFilter) {
        Assert.isNotNull(parent);
        // The feature walk runs inside a CodeBlock built for object and started by execRO after
        // acceptNullContext. Parent, object and propertyFilter must stay effectively final because
        // the anonymous block reads them.
        new CodeBlock.ReturnVoid(object) {
          public void block() {
            if (object instanceof EObject) {
              // Features come from the class of the editable value returned by the item delegator,
              // but each field is still created with object as its owner.
              EObject eObjectValue = (EObject) customizer.getItemDelegator(object).getEditableValue(object);
              for (EStructuralFeature feature : eObjectValue.eClass().getEAllStructuralFeatures()) {
            	// The filter is tested against object, not against the editable value; with a null
            	// filter no feature is skipped.
            	if(propertyFilter!=null && !propertyFilter.accept(object,feature))
            		continue;
            	createPropertyField(parent, object, new Property(feature));
              }
            } else {
              // Inputs that are not EObjects rely on their item property descriptors; a null
              // descriptor list creates no fields.
              List<IItemPropertyDescriptor> propertyDescriptors = customizer.getItemDelegator(object).getPropertyDescriptors(object);
              if (propertyDescriptors != null) {
                for (IItemPropertyDescriptor propertyDescriptor : propertyDescriptors) {
                  Object feature = propertyDescriptor.getFeature(object);
                  // Descriptors whose feature is not an EStructuralFeature are skipped, so a
                  // descriptor with a custom feature object produces no field.
                  if (feature instanceof EStructuralFeature && (propertyFilter==null || propertyFilter.accept(object,(EStructuralFeature)feature))) {
                	  createPropertyField(parent, object, new Property((EStructuralFeature) feature));
                  }
                }
              }// else delegation could not resolve the feature
            }
          }
        }.acceptNullContext().execRO();
    }

    /**
     * Chooses a field from the bound value's classifier. EClass and EEnum values get a combo for a
     * single value or a list field for many values. Serializable data types get a string field, a
     * primitive list, or a combo for Boolean. Non-serializable data types and any other classifier
     * create nothing.
     */
    protected final void createPropertyFieldFromBinding(Composite parent, Object propertyOwner, IPropertyBinding propertyBinding) {
        EClassifier classifier = propertyBinding.getValueEType();

        // Enum values go through the same combo or list path as object references.
        if (classifier instanceof EClass || classifier instanceof EEnum) {
        	if(propertyBinding instanceof IManyPropertyBinding){
        		createObjectTypeManyField(parent,(IManyPropertyBinding)propertyBinding);
        	}else{
        		// A binding that is not an IManyPropertyBinding is cast to ISinglePropertyBinding,
        		// so the binding must be one of these two kinds.
        		createObjectTypeSingleField(parent,(ISinglePropertyBinding)propertyBinding);
        	}
        } else if (classifier instanceof EDataType) {
            EDataType eDataType = (EDataType) classifier;
            // Only serializable data types get a field; for example, a non-serializable data type
            // adds nothing to the form.
            if (eDataType.isSerializable()) {
            	if(propertyBinding instanceof IManyPropertyBinding){
            		createPrimitiveTypeManyField(parent,(IManyPropertyBinding)propertyBinding);
	            } else if(eDataType.getInstanceClass()==Boolean.class || eDataType.getInstanceClass()==Boolean.TYPE){
	            	createObjectTypeSingleField(parent,(ISinglePropertyBinding)propertyBinding);
	            }else{
	        		createPrimitiveTypeSingleField(parent,(ISinglePropertyBinding)propertyBinding);
	        	}
            }
		}
    }
    
    /**
     * Uses the same dispatch as createPropertyFieldFromBinding, but multiplicity comes from
     * getValueFeature().isMany(). The delegating binding is handed to both the single and the many
     * creators, so its type must satisfy both binding interfaces.
     */
    protected final void createPropertyFieldFromDelegating(Composite parent, Object propertyOwner, DelegatingSinglePropertyBinding delegatingPropertyBinding) {
        EClassifier classifier = delegatingPropertyBinding.getValueEType();

        if (classifier instanceof EClass || classifier instanceof EEnum) {
        	if(delegatingPropertyBinding.getValueFeature().isMany()){
        		createObjectTypeManyField(parent,delegatingPropertyBinding);
        	}else{
        		createObjectTypeSingleField(parent,delegatingPropertyBinding);
        	}
        } else if (classifier instanceof EDataType) {
            EDataType eDataType = (EDataType) classifier;
            if (eDataType.isSerializable()) {
            	if(delegatingPropertyBinding.getValueFeature().isMany()){
            		createPrimitiveTypeManyField(parent,delegatingPropertyBinding);
	            } else if(eDataType.getInstanceClass()==Boolean.class || eDataType.getInstanceClass()==Boolean.TYPE){
	            	createObjectTypeSingleField(parent,delegatingPropertyBinding);
	            }else{
	        		createPrimitiveTypeSingleField(parent,delegatingPropertyBinding);
	        	}
            }
		}
    }

    protected final void createObjectTypeManyField(Composite parent,IManyPropertyBinding propertyBinding){
        // A button mask of 0 is given to both the adapter and the field, so no IButtonTypes flags
        // are set for object lists.
        Integer buttonTypes = 0;
        IWidgetFactory widgetFactory = getWidgetFactory();
        GenericListAdapter listAdapter = createListAdapter(propertyBinding, labelProvider, buttonTypes);
        GenericListButtonsField listButtonsField = createListButtonsField(propertyBinding, widgetFactory, customizer, listAdapter, labelProvider, buttonTypes);
        // The two-argument addField registers the field as refreshable, attaches the manager's
        // listeners, and creates the field's controls under parent.
        fieldManager.addField(parent, listButtonsField);
    }

    protected final void createObjectTypeSingleField(Composite parent,ISinglePropertyBinding propertyBinding){
        IGenericComboField comboField = createComboField(propertyBinding, getWidgetFactory(), customizer);
        fieldManager.addField(parent, comboField);
        // Called after addField, which has already run createContent on the field; the drop-down
        // then shows ten items.
        comboField.setVisibleItemCount(10);
    }

    protected final void createPrimitiveTypeManyField(Composite parent,IManyPropertyBinding propertyBinding){
        // Primitive lists combine NEW and REMOVE with a bitwise OR, and null is passed in place of
        // a list adapter.
        int buttonTypes = IButtonTypes.NEW | IButtonTypes.REMOVE;
        GenericListButtonsField listButtonsField = createListButtonsField(propertyBinding, getWidgetFactory(), customizer, null,labelProvider, buttonTypes);
        fieldManager.addField(parent, listButtonsField);
    }

    protected final void createPrimitiveTypeSingleField(Composite parent,ISinglePropertyBinding propertyBinding){
    	GenericStringField stringField = createStringField(propertyBinding, getWidgetFactory(), customizer);
        fieldManager.addField(parent, stringField);
    }

    
    /**
     * Subclass hooks: each returns a concrete field or adapter for a binding, and the final
     * creators above call them and register the result.
     */
    protected abstract IGenericComboField createComboField(ISinglePropertyBinding propertyBinding, IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer);

    /**
     * buttonTypes is the same mask that is later passed to createListButtonsField for the same
     * binding.
     */
    protected abstract GenericListAdapter createListAdapter(IManyPropertyBinding propertyBinding,ILabelProvider labelProvider,Integer buttonTypes);
    
    protected abstract GenericListButtonsField createListButtonsField(IManyPropertyBinding propertyBinding,IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer, GenericListAdapter listAdapter,ILabelProvider labelProvider,Integer buttonTypes);
    
    protected abstract GenericStringField createStringField(ISinglePropertyBinding propertyBinding,IWidgetFactory widgetFactory, IPropertyBindingCustomizer customizer);
    
    /**
     * Returns the widget factory used for customizing controls.
     */
	protected final IWidgetFactory getWidgetFactory() {
		// Set once in the constructor and never null after it; subclasses reach the private field
		// only through this getter.
		return widgetFactory;
	}

	/** [inheritDoc] */
	public final GenericFieldManager getFieldManager() {
		return fieldManager;
	}

}

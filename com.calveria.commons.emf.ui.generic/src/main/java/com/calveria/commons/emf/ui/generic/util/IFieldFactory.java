/*
 * Contract for building SWT property fields for an object inside a composite, backed by a
 * GenericFieldManager. Fields can be built for all properties, for the properties a PropertyFilter
 * passes, or for one given IProperty.
 */
package com.calveria.commons.emf.ui.generic.util;

import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.ui.generic.manager.GenericFieldManager;

import org.artop.ecl.emf.properties.PropertyFilter;
import org.eclipse.swt.widgets.Composite;

public interface IFieldFactory {
	GenericFieldManager getFieldManager();

    void createPropertyFields(Composite composite, Object object);
    void createPropertyFields(Composite composite, Object object, PropertyFilter propertyFilter);
    void createPropertyField(Composite composite, Object object, IProperty property);
}

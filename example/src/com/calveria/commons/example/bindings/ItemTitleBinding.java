package com.calveria.commons.example.bindings;

import com.calveria.commons.emf.bindings.generic.GenericSinglePropertyBinding;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingForOwnerType;

/**
 * The binding of the title of every item type, contributed as a typeBinding: one binding whose
 * owner is set before each use.
 */
public class ItemTitleBinding extends GenericSinglePropertyBinding implements IPropertyBindingForOwnerType {

	public ItemTitleBinding(Object propertyOwner, IProperty property, IPropertyBindingCustomizer customizer) {
		super(propertyOwner, property, customizer);
	}

	/**
	 * One instance serves every owner, so each use must set its owner first; a stale owner from
	 * the previous use otherwise stays in place.
	 */
	public void setPropertyOwner(Object owner) {
		this.propertyOwner = owner;
	}
}

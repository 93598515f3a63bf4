package com.calveria.commons.example.bindings;

import com.calveria.commons.emf.bindings.generic.GlobalManyPropertyBinding;
import com.calveria.commons.emf.bindings.generic.IProperty;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;

/**
 * The global binding of the items of a model (every Item in the model of its owner), contributed as
 * a globalBinding.
 */
public class ItemsBinding extends GlobalManyPropertyBinding {

	/**
	 * No owner is passed: as a globalBinding it is not built per owner object, unlike the
	 * typeBinding of item titles.
	 */
	public ItemsBinding(IProperty property, IPropertyBindingCustomizer customizer) {
		super(property, customizer);
	}
}

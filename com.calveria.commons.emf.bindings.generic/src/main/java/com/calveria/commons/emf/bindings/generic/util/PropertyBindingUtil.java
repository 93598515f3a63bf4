package com.calveria.commons.emf.bindings.generic.util;

import com.calveria.commons.emf.bindings.generic.BasicPropertyBindingCustomizer;
import com.calveria.commons.emf.bindings.generic.IPropertyBindingCustomizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * A class that provides utility functions to deal with properties bindings.
 *
 */
public class PropertyBindingUtil {
    /**
     * A method that allows to obtain the application's {@link IPropertyBindingCustomizer}. 
     * 
     * @param editingDomain the {@link TransactionalEditingDomain}.  
     * @return the {@link IPropertyBindingCustomizer}.
     */
	public static final IPropertyBindingCustomizer getPropertyBindingCustomizer(TransactionalEditingDomain editingDomain) {
        Assert.isNotNull(editingDomain);
        IPropertyBindingCustomizer customizer = null;
        // loadAdapter may activate the plug-in that supplies the adapter. If no registered adapter
        // yields the interface, a new BasicPropertyBindingCustomizer is created for each call, so
        // null is never returned.
        Object object = Platform.getAdapterManager().loadAdapter(editingDomain,
                IPropertyBindingCustomizer.class.getName());
        if (object instanceof IPropertyBindingCustomizer) {
        	customizer = (IPropertyBindingCustomizer) object;
        } else {
        	customizer = new BasicPropertyBindingCustomizer();
        }
        return customizer;
    }
}

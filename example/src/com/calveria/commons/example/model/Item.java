package com.calveria.commons.example.model;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/** An object of the example model's abstract class Item (see model/library.ecore). */
public abstract class Item extends DynamicEObjectImpl {
}

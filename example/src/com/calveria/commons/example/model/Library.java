package com.calveria.commons.example.model;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/** An object of the example model's class Library (see model/library.ecore). */
public class Library extends DynamicEObjectImpl {
}

package com.calveria.commons.example.model;

/** An object of the example model's class Magazine (see model/library.ecore). */
public class Magazine extends Item {
}

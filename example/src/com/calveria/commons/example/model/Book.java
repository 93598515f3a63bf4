package com.calveria.commons.example.model;

/** An object of the example model's class Book (see model/library.ecore). */
public class Book extends Item {
}

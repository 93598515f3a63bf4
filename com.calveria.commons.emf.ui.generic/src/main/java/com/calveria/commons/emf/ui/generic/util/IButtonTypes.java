/*
 * Bit flags that select which buttons a multi-row property shows; combine them with bitwise OR.
 */
package com.calveria.commons.emf.ui.generic.util;

/**
 * Types of Button for Multirow Property
 * 
 */
public interface IButtonTypes {
	int NEW = 0x2;
	int ADD = 0x4;
	int DUPLICATE = 0x8;
	int REMOVE = 0x10;
	int ORGANIZE = 0x20;
	int UP = 0x40;
	int DOWN = 0x80;
	int EDIT=0x100;
	
	/**
	 * ALL_BUTTONS works out to 0x1FE, with every flag bit from 0x2 to 0x100 set; bit 0x1 is not
	 * part of any flag.
	 */
	int ALL_BUTTONS = NEW | ADD | DUPLICATE | REMOVE | ORGANIZE | UP | DOWN
			| EDIT;
}

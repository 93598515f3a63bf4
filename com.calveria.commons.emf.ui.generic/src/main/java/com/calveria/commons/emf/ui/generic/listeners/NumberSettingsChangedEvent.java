/*
 * Holds a coefficient and a unit, both as strings, and is passed to INumberSettingsChangedListener
 * callbacks.
 */
package com.calveria.commons.emf.ui.generic.listeners;

@SuppressWarnings("javadoc")
public class NumberSettingsChangedEvent {

	private String coefficient;

	private String unit;
	
	
	/**
	 * Both values are stored as given, null included, and cannot be changed afterwards.
	 */
	public NumberSettingsChangedEvent(String coefficient,String unit){
		this.coefficient = coefficient;
		this.unit = unit;
	}
	
	public String getCoefficient() {
		return coefficient;
	}

	public String getUnit() {
		return unit;
	}

}

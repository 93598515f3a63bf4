/*
 * Stand-in for Artop ECL's IFieldListener, which is not served on Maven Central.
 */
package org.artop.ecl.platform.ui.fields;

public interface IFieldListener {

	void dialogFieldChanged(IField field);
}

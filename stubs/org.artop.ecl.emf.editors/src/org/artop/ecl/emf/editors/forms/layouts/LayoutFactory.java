/*
 * Stand-in for Artop ECL's form LayoutFactory, which is not served on Maven Central: the layouts of the
 * master part and of the details pages of a master/details block.
 */
package org.artop.ecl.emf.editors.forms.layouts;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class LayoutFactory {

	/**
	 * Returns a grid layout without margins for the master part.
	 */
	public static GridLayout createMasterGridLayout(boolean makeColumnsEqualWidth, int numColumns) {
		GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		return layout;
	}

	/**
	 * Returns a table wrap layout for a details page, with a left margin apart from the master part.
	 */
	public static TableWrapLayout createDetailsTableWrapLayout(boolean makeColumnsEqualWidth, int numColumns) {
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = numColumns;
		layout.makeColumnsEqualWidth = makeColumnsEqualWidth;
		layout.topMargin = 0;
		layout.bottomMargin = 0;
		layout.leftMargin = 5;
		layout.rightMargin = 0;
		return layout;
	}
}

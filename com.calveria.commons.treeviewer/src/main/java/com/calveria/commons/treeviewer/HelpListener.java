package com.calveria.commons.treeviewer;

import org.eclipse.swt.events.HelpEvent;

/**
 * A Control HelpListener for the IDelegateItemProvider treeViewer.
 * It does nothing on help requests.
 */

public class HelpListener implements org.eclipse.swt.events.HelpListener {
	
	/**
	 * {@inheritDoc}
	 */
	public void helpRequested(HelpEvent e) {
	}
}

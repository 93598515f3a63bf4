/*
 * Runs on its own thread and drains the queue that the resource change listener fills, passing
 * each cumulated marker delta to the structural tree singleton in arrival order.
 */
package com.calveria.commons.treeviewer.decorator;

import com.calveria.commons.treeviewer.Activator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Status;

/**
 * The consumer of MarkerDelta produced by ResourceChangeListener, which acts
 * as the blocking queue of this producer-consumer pair.
 *
 */
public class MarkerDeltaConsumer implements Runnable {

	protected static Log log = LogFactory.getLog(MarkerDeltaConsumer.class);

	/**
	 * The producer
	 */
	protected ResourceChangeListener markerDeltaBlockingQueue;

	public MarkerDeltaConsumer(ResourceChangeListener queue) {
		assert (queue != null);
		this.markerDeltaBlockingQueue = queue;
	}

	public void run() {
		while(true) {
			try {
				// take() blocks while the queue is empty, so the loop waits without polling.
				MarkerDelta delta = markerDeltaBlockingQueue.take();
				StructuralTree.getInstance().receiveCumulatedDelta(delta);
			} catch (InterruptedException e) {
				// When interrupted, the consumer logs an error and ends the thread; nothing
				// restarts it.
				Activator.getDefault().getLog().log(new Status(Status.ERROR, Activator.PLUGIN_ID,
						"Reception of marker delta interrupted !", e));
				return;
			}
		}
	}
}

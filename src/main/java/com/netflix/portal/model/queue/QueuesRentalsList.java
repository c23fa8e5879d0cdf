/*
 * Bundles a QueuesList with a RentalsList; the protected fields let subclasses such as
 * QueuesAggregatedList reach them directly.
 */
package com.netflix.portal.model.queue;

public class QueuesRentalsList {
	
	protected QueuesList dvdQueue;
	protected RentalsList rh;
	
	public QueuesRentalsList() {
	}

	public QueuesList getDvdQueue() {
		return dvdQueue;
	}

	public void setDvdQueue(QueuesList dvdQueue) {
		this.dvdQueue = dvdQueue;
	}

	public RentalsList getRh() {
		return rh;
	}

	public void setRh(RentalsList rh) {
		this.rh = rh;
	}

}

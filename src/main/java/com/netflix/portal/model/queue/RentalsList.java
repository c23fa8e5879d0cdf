package com.netflix.portal.model.queue;

import java.util.List;

/**
 * Model class for representing both shipped and received rental items
 */
public class RentalsList {
	/**
	 * List of shipped items
	 */
	private List<ShippedRentalItem> shipped;

	/**
	 * List of received items
	 */
	private List<ReceivedRentalItem> received;

	public List<ShippedRentalItem> getShipped() {
		return shipped;
	}

	public void setShipped(List<ShippedRentalItem> shipped) {
		this.shipped = shipped;
	}

	public List<ReceivedRentalItem> getReceived() {
		return received;
	}

	public void setReceived(List<ReceivedRentalItem> received) {
		this.received = received;
	}

	/**
	 * Both lists start as null, so this throws NullPointerException until both are set. Example: 2
	 * shipped and 3 received give 5.
	 */
	public int getCount() {
		return shipped.size() + received.size();
	}
}

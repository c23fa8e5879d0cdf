/*
 * Holds the disc rental items in one list; withDiscs stores the given list and returns the same
 * instance, so setting it can be chained.
 */
package com.netflix.portal.model.queue;

import java.util.List;

public class RentalItemsList {
	List<RentalItem> discRentals;

	public List<RentalItem> getDiscRentals() {
		return discRentals;
	}

	public void setDiscRentals(List<RentalItem> discRentals) {
		this.discRentals = discRentals;
	}
	
	public RentalItemsList withDiscs(List<RentalItem> discs) {
		setDiscRentals(discs);
		return this;
	}
}

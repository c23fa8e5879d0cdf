/*
 * Adds a QueueCustomerDetails to the DVD queue and rental bundle; it stays null until
 * setCustomerDetails runs.
 */
package com.netflix.portal.model.queue;

public class QueuesAggregatedList extends QueuesRentalsList {
	
	private QueueCustomerDetails customerDetails;
	
	public QueuesAggregatedList() {
	}

	
	public QueueCustomerDetails getCustomerDetails() {
		return customerDetails;
	}

	public void setCustomerDetails(QueueCustomerDetails customerDetails) {
		this.customerDetails = customerDetails;
	}

}

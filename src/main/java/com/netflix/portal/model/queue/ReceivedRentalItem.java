/*
 * Marks a rental that RentalItemDeserializer treats as received: one with a non-empty returned
 * date or a lost or bought incident. It adds no state, and both constructors hand every argument
 * straight to ShippedRentalItem.
 */
package com.netflix.portal.model.queue;

import com.netflix.portal.model.movie.FormatInfo.Format;

import java.util.Date;
import java.util.List;

public class ReceivedRentalItem extends ShippedRentalItem {

	public ReceivedRentalItem() {
	}

	public ReceivedRentalItem(int id, String name, Format format, String typename, Date shipped, String shippedText,
			Date returned, String returnedText, long queueLineId, List<Incident> incidents, List<RentalItem> associatedItems,
			boolean isMultiDiscTitle, boolean canReportProblem, String estimatedArrivalDate, boolean fromProfile) {
		super(id, name, format, typename, shipped, shippedText, returned, returnedText, queueLineId, incidents, associatedItems,
				isMultiDiscTitle, canReportProblem, estimatedArrivalDate, fromProfile);
	}

	/**
	 * The String-date form the deserializer uses; it passes null for returned when only a lost or
	 * bought incident qualifies the item.
	 */
	public ReceivedRentalItem(QueueBase derivedQueueBase, int id, String name, Format format, String typename, String shipped, String returned,
			long queueLineId, List<Incident> incidents, List<RentalItem> associatedItems, boolean isMultiDiscTitle,
			boolean canReportProblem, String estimatedArrivalDate, boolean fromProfile) {
		super(derivedQueueBase, id, name, format, typename, shipped, returned, queueLineId, incidents, associatedItems,
				isMultiDiscTitle, canReportProblem, estimatedArrivalDate, fromProfile);
	}
	
}

/*
 * Extends QueueBase with a rental's queue line id, format, incidents, associated items and two
 * flags. JsonDeserialize sends every Jackson read of a RentalItem, including the elements of
 * associatedItems, through RentalItemDeserializer, which may return a ShippedRentalItem or
 * ReceivedRentalItem instead. The copying constructor is the one that deserializer uses to carry
 * over fields first read into a QueueBase.
 */
package com.netflix.portal.model.queue;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.netflix.portal.model.movie.FormatInfo.Format;

import java.util.List;

@JsonDeserialize(using = RentalItemDeserializer.class)
public class RentalItem extends QueueBase {
	private List<Incident> incidents;
	/**
	 * Jackson names this property queue_line_id from getQueue_line_id, the same key the
	 * deserializer reads.
	 */
	private long queue_line_id;
	private Format format;
	private List<RentalItem> associatedItems;
	private boolean isMultiDiscTitle;
	private boolean canReportProblem;

	public RentalItem() {
	}

	/**
	 * Instantiates a new rental item.
	 *
	 * @param queueLineId the queue_line_id
	 */
	public RentalItem(int id, String name, Format format, String typename, long queueLineId, List<Incident> incidents,
			List<RentalItem> associatedItems, boolean isMultiDiscTitle, boolean canReportProblem) {
		// With no source QueueBase the boxarts start null and the rating, length and text fields
		// stay unset.
		super(id, name, typename);
		this.setQueue_line_id(queueLineId);
		this.format = format;
		this.incidents = incidents;
		this.associatedItems = associatedItems;
		this.isMultiDiscTitle = isMultiDiscTitle;
		this.canReportProblem = canReportProblem;
	}

	public RentalItem(QueueBase derivedQueueBase, int id, String name, Format format, String typename, long queueLineId,
			List<Incident> incidents, List<RentalItem> associatedItems, boolean isMultiDiscTitle, boolean canReportProblem) {
		// The super call copies only the MovieBase parts (boxarts, strackId, history, rentState),
		// so each QueueBase field is copied by hand below.
		super(derivedQueueBase, id, name, typename);
		super.setParentId(derivedQueueBase.getParentId());
		super.setTopTitleId(derivedQueueBase.getTopTitleId());
		super.setaRating(derivedQueueBase.getaRating());
		super.setcRating(derivedQueueBase.getcRating());
		super.setPrediction(derivedQueueBase.getPrediction());
		// setLength takes an int, so the source must carry a non-null length or unboxing throws
		// NullPointerException.
		super.setLength(derivedQueueBase.getLength());
		super.setMpaa(derivedQueueBase.getMpaa());
		super.setYear(derivedQueueBase.getYear());
		super.setDiscText(derivedQueueBase.getDiscText());
		super.setSeasonText(derivedQueueBase.getSeasonText());
		super.setValid(derivedQueueBase.isValid());
		this.setQueue_line_id(queueLineId);
		this.format = format;
		// Lists are kept as passed; the deserializer passes null for a list whose key is absent.
		this.incidents = incidents;
		this.associatedItems = associatedItems;
		this.isMultiDiscTitle = isMultiDiscTitle;
		this.canReportProblem = canReportProblem;
	}

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public List<Incident> getIncidents() {
		return incidents;
	}

	public void setIncidents(List<Incident> incidents) {
		this.incidents = incidents;
	}

	public long getQueue_line_id() {
		return queue_line_id;
	}

	public void setQueue_line_id(long queue_line_id) {
		this.queue_line_id = queue_line_id;
	}

	public List<RentalItem> getAssociatedItems() {
		return associatedItems;
	}

	public void setAssociatedItems(List<RentalItem> associatedItems) {
		this.associatedItems = associatedItems;
	}

	public boolean isMultiDiscTitle() {
		return isMultiDiscTitle;
	}

	public void setMultiDiscTitle(boolean isMultiDiscTitle) {
		this.isMultiDiscTitle = isMultiDiscTitle;
	}

	public boolean isCanReportProblem() {
		return canReportProblem;
	}

	public void setCanReportProblem(boolean canReportProblem) {
		this.canReportProblem = canReportProblem;
	}

}

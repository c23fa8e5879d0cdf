/*
 * Holds one title's disc activity for JSON output: dates and disc ids for shipping, returning,
 * adding to and saving to the queue, rating and review dates, queue and shipped formats, and three
 * counters. Every field starts null. Because of the NON_NULL rule, a field is left out of the
 * output until something sets it. The counters are meant to be built up with the increment
 * methods, which treat a missing count as zero, or to be assigned outright through their setters.
 */
package com.netflix.portal.model.movie;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class History {
	private Date shipDate;
	/**
	 * Kept apart from shipDate and never derived from it here, so callers that want both must set
	 * both.
	 */
	private String formattedShipDate;
	private Integer discIdShipped;
	private Date returnDate;
	private Integer discIdReturned;
	private Date addedToQueueDate;
	private Integer discIdAdded;
	private Date savedToQueueDate;
	private Integer discIdSaved;
	private Date ratedOnDate;
	private Date reviewedOnDate;
	private FormatInfo.Format queueFormat;
	private FormatInfo.Format shippedFormat;
	private Integer numShipped;
	private Integer numAdded;
	private Integer numSaved;

	public History() {
	}

	/**
	 * Sets only the ship and return dates; every other field, including the counters, stays null.
	 */
	public History(Date shipDate, Date returnDate) {
		this.shipDate = shipDate;
		this.returnDate = returnDate;
	}

	public Date getShipDate() {
		return shipDate;
	}

	public void setShipDate(Date shipDate) {
		this.shipDate = shipDate;
	}

	public void setFormattedShipDate(String formattedShipDate) {
		this.formattedShipDate = formattedShipDate;
	}

	public String getFormattedShipDate() {
		return formattedShipDate;
	}

	public Integer getDiscIdShipped() {
		return discIdShipped;
	}

	public void setDiscIdShipped(Integer discIdShipped) {
		this.discIdShipped = discIdShipped;
	}

	public Date getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(Date returnDate) {
		this.returnDate = returnDate;
	}

	public Integer getDiscIdReturned() {
		return discIdReturned;
	}

	public void setDiscIdReturned(Integer discIdReturned) {
		this.discIdReturned = discIdReturned;
	}

	public Date getAddedToQueueDate() {
		return addedToQueueDate;
	}

	public void setAddedToQueueDate(Date addedToQueueDate) {
		this.addedToQueueDate = addedToQueueDate;
	}

	public Integer getDiscIdAdded() {
		return discIdAdded;
	}

	public void setDiscIdAdded(Integer discIdAdded) {
		this.discIdAdded = discIdAdded;
	}

	public Date getSavedToQueueDate() {
		return savedToQueueDate;
	}

	public void setSavedToQueueDate(Date savedToQueueDate) {
		this.savedToQueueDate = savedToQueueDate;
	}

	public Integer getDiscIdSaved() {
		return discIdSaved;
	}

	public void setDiscIdSaved(Integer discIdSaved) {
		this.discIdSaved = discIdSaved;
	}

	public Date getRatedOnDate() {
		return ratedOnDate;
	}

	public void setRatedOnDate(Date ratedOnDate) {
		this.ratedOnDate = ratedOnDate;
	}

	public Date getReviewedOnDate() {
		return reviewedOnDate;
	}

	public void setReviewedOnDate(Date reviewedOnDate) {
		this.reviewedOnDate = reviewedOnDate;
	}

	public FormatInfo.Format getQueueFormat() {
		return queueFormat;
	}

	public void setQueueFormat(FormatInfo.Format queueFormat) {
		this.queueFormat = queueFormat;
	}

	public FormatInfo.Format getShippedFormat() {
		return shippedFormat;
	}

	public void setShippedFormat(FormatInfo.Format shippedFormat) {
		this.shippedFormat = shippedFormat;
	}

	public Integer getNumShipped() {
		return numShipped;
	}

	public void setNumShipped(Integer numShipped) {
		this.numShipped = numShipped;
	}

	/**
	 * Starts the count at 1 while it is still null, so three calls on a fresh History give 1, then
	 * 2, then 3; at Integer.MAX_VALUE the unboxed addition wraps to Integer.MIN_VALUE.
	 */
	public void incrementNumShipped() {
		if (numShipped == null)
			numShipped = 1;
		else
			numShipped += 1;
	}

	public Integer getNumAdded() {
		return numAdded;
	}

	public void setNumAdded(Integer numAdded) {
		this.numAdded = numAdded;
	}

	/**
	 * Same null-as-zero counting as incrementNumShipped, applied to the added count.
	 */
	public void incrementNumAdded() {
		if (numAdded == null)
			numAdded = 1;
		else
			numAdded += 1;
	}

	public Integer getNumSaved() {
		return numSaved;
	}

	public void setNumSaved(Integer numSaved) {
		this.numSaved = numSaved;
	}

	/**
	 * Same null-as-zero counting for the saved count; setNumSaved(null) resets it, so the next
	 * call yields 1.
	 */
	public void incrementNumSaved() {
		if (numSaved == null)
			numSaved = 1;
		else
			numSaved += 1;
	}
}

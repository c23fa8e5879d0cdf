/*
 * Models a rental item that has been shipped, adding to the RentalItem base the shipping and
 * return dates, an estimated arrival date and flags for profile and associate items. The shipping
 * and return dates are each kept twice, as a deprecated Date field and as a text field, and the
 * three constructors differ in which of these they fill. No constructor sets the associate flag,
 * so it stays false until setAssociateItem is called.
 */
package com.netflix.portal.model.queue;

import com.netflix.portal.model.movie.FormatInfo;

import java.util.Date;
import java.util.List;

/**
 * Model class for representing item which is waiting for arrival
 */
public class ShippedRentalItem extends RentalItem {
	/**
	 * Whether this is an associate item
	 */
	private boolean isAssociateItem = false;

	/**
	 * Date when the title was shipped
	 */
	@Deprecated
	private Date shipped;

	/**
	 * Date when the title was shipped, as text
	 */
	private String shippedDate;

	/**
	 * EDA - Estimated Date of Arrival
	 */
	private String estimatedArrivalDate;

	/**
	 * Indicates if an item is from a profile and not a main
	 */
	private boolean isFromProfile;

	/**
	 * date on which this item was returned
	 */
	private String returnedDate;
	
	/**
	 * Date when the title was returned
	 */
	@Deprecated
	private Date returned;

	/**
     * Default empty constructor
     */
	public ShippedRentalItem() {
		super();
	}

	/**
	 * Fills the shipped date in both Date and text form but leaves returned and returnedDate null;
	 * use the longer constructor or the setters for items already returned.
	 */
	public ShippedRentalItem(int id, String title, FormatInfo.Format format, String shortTitle, Date shipped, String shippedDate,
			long dateAdded, List<Incident> incidents, List<RentalItem> associates, boolean hasSeenFullSynopsis,
			boolean validCampaigns, String estimatedArrivalDate, boolean isFromProfile) {
		super(id, title, format, shortTitle, dateAdded, incidents, associates, hasSeenFullSynopsis, validCampaigns);
		this.shipped = shipped;
		this.shippedDate = shippedDate;
		this.estimatedArrivalDate = estimatedArrivalDate;
		this.isFromProfile = isFromProfile;
	}

	/**
	 * Same as the constructor above plus both forms of the return date, so every date field is
	 * filled from the arguments.
	 */
	public ShippedRentalItem(int id, String title, FormatInfo.Format format, String shortTitle, Date shipped, String shippedDate,
			Date returned, String returnedDate, long dateAdded, List<Incident> incidents, List<RentalItem> associates,
			boolean hasSeenFullSynopsis, boolean validCampaigns, String estimatedArrivalDate, boolean isFromProfile) {
		super(id, title, format, shortTitle, dateAdded, incidents, associates, hasSeenFullSynopsis, validCampaigns);
		this.shipped = shipped;
		this.shippedDate = shippedDate;
		this.estimatedArrivalDate = estimatedArrivalDate;
		this.isFromProfile = isFromProfile;
		this.returnedDate = returnedDate;
		this.returned = returned;
	}

	/**
	 * Passes the QueueBase item on to the superclass and sets only the text dates, so getShipped
	 * and getReturned return null for items built this way; the returnDate argument is stored in
	 * returnedDate.
	 */
	public ShippedRentalItem(QueueBase queueBaseItem, int id, String title, FormatInfo.Format format, String shortTitle, String shippedDate,
			String returnDate, long dateAdded, List<Incident> incidents, List<RentalItem> associates, boolean hasSeenFullSynopsis,
			boolean validCampaigns, String estimatedArrivalDate, boolean isFromProfile) {
		super(queueBaseItem, id, title, format, shortTitle, dateAdded, incidents, associates, hasSeenFullSynopsis, validCampaigns);
		this.shippedDate = shippedDate;
		this.estimatedArrivalDate = estimatedArrivalDate;
		this.isFromProfile = isFromProfile;
		this.returnedDate = returnDate;
	}

	public Date getShipped() {
		return shipped;
	}

	public void setShipped(Date shipped) {
		this.shipped = shipped;
	}

	public String getShippedDate() {
		return shippedDate;
	}

	public void setShippedDate(String shippedDate) {
		this.shippedDate = shippedDate;
	}

	public String getEstimatedArrivalDate() {
		return estimatedArrivalDate;
	}

	public void setEstimatedArrivalDate(String estimatedArrivalDate) {
		this.estimatedArrivalDate = estimatedArrivalDate;
	}

	/**
	 * Under JavaBeans naming, this getter and setFromProfile form the property fromProfile, not
	 * isFromProfile.
	 */
	public boolean isFromProfile() {
		return isFromProfile;
	}

	public void setFromProfile(boolean isFromProfile) {
		this.isFromProfile = isFromProfile;
	}

	public String getReturnedDate() {
		return returnedDate;
	}

	public void setReturnedDate(String returnedDate) {
		this.returnedDate = returnedDate;
	}

	public Date getReturned() {
		return returned;
	}

	public void setReturned(Date returned) {
		this.returned = returned;
	}

	/**
	 * Together with setAssociateItem this forms the bean property associateItem.
	 */
	public boolean isAssociateItem() {
		return isAssociateItem;
	}

	public void setAssociateItem(boolean isAssociateItem) {
		this.isAssociateItem = isAssociateItem;
	}

}

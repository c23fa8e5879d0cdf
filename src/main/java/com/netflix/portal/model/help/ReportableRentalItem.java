/*
 * Extends RentalItem with display-ready details about an item a customer may report. These are
 * ship, expected delivery and next ship dates, delivery address, return state, customer email, a
 * payment flag, and rent-to-buy price and title. Dates and price are kept as already formatted
 * strings, so no parsing or formatting happens here. Each field is independent state with a plain
 * getter and setter.
 */
package com.netflix.portal.model.help;

import com.netflix.portal.model.account.Address;
import com.netflix.portal.model.movie.FormatInfo;
import com.netflix.portal.model.queue.Incident;
import com.netflix.portal.model.queue.RentalItem;

import java.util.List;

public class ReportableRentalItem extends RentalItem {

	private String formattedShipDate;
	private String formattedExpectedDeliveryDate;
	private String formattedNextShipDay;
	private String customerEmailAddress;
	private boolean customerHasMopUsableForPurchase;
	private boolean returned;
	private Address deliveryAddress;
	private String rentToBuyPriceFormatted;
	/**
	 * Separate from the title passed to the RentalItem constructor; nothing here copies one into
	 * the other.
	 */
	private String rentalTitle;
	/**
	 * Reached through getIsRentable and setIsRentable, so bean tools such as Jackson name the
	 * property isRentable rather than rentable.
	 */
	private boolean isRentable;

	/**
	 * Leaves every field here null or false.
	 */
	public ReportableRentalItem(){}
	public ReportableRentalItem(int id, String title, FormatInfo.Format format, String category, long inserted, List<Incident> incidents, boolean blurayPlusDVD, boolean ownedByUser) {
		// Forwards to RentalItem with null in the seventh position, the one argument this
		// constructor does not take; blurayPlusDVD and ownedByUser come after it.
		super(id,title,format,category,inserted,incidents,null,blurayPlusDVD, ownedByUser);
	}


	
	public String getRentalTitle() {
		return rentalTitle;
	}


	public void setRentalTitle(String rentalTitle) {
		this.rentalTitle = rentalTitle;
	}


	public boolean isReturned() {
		return returned;
	}


	public void setReturned(boolean returned) {
		this.returned = returned;
	}


	public String getFormattedShipDate() {
		return formattedShipDate;
	}

	public void setFormattedShipDate(String formattedShipDate) {
		this.formattedShipDate = formattedShipDate;
	}
	
	public String getFormattedExpectedDeliveryDate() {
		return formattedExpectedDeliveryDate;
	}

	public void setFormattedExpectedDeliveryDate(
			String formattedExpectedDeliveryDate) {
		this.formattedExpectedDeliveryDate = formattedExpectedDeliveryDate;
	}

	public String getFormattedNextShipDay() {
		return formattedNextShipDay;
	}

	public void setFormattedNextShipDay(String formattedNextShipDay) {
		this.formattedNextShipDay = formattedNextShipDay;
	}

	public String getCustomerEmailAddress() {
		return customerEmailAddress;
	}

	public void setCustomerEmailAddress(String customerEmailAddress) {
		this.customerEmailAddress = customerEmailAddress;
	}
	
	public boolean isCustomerHasMopUsableForPurchase() {
		return customerHasMopUsableForPurchase;
	}

	public void setCustomerHasMopUsableForPurchase(
			boolean customerHasMopUsableForPurchase) {
		this.customerHasMopUsableForPurchase = customerHasMopUsableForPurchase;
	}
	
	public String getRentToBuyPriceFormatted() {
		return rentToBuyPriceFormatted;
	}

	public void setRentToBuyPriceFormatted(String rentToBuyPriceFormatted) {
		this.rentToBuyPriceFormatted = rentToBuyPriceFormatted;
	}
	
	public Address getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}
	
	/**
	 * Named with the Is prefix so it pairs with getIsRentable as one property.
	 */
	public void setIsRentable(boolean isRentable) { 
		this.isRentable = isRentable;
	}
	
	public boolean getIsRentable() {
		return isRentable;
	}

}

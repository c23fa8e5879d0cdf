/*
 * Holds account and shipping facts that accompany the queue lists: ownership and membership flags,
 * disc limits and counts, turns left and next-shipping text. It is a plain bean; values are stored
 * and returned as given, with no checks or derived fields. JsonInclude NON_NULL can only drop the
 * three reference fields, remainingTurnsLeft, nextShippingDayOfWeek and
 * formattedNextPeriodBeginDate, when null; every int and boolean is always written, as 0 or false
 * if never set.
 */
package com.netflix.portal.model.queue;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class QueueCustomerDetails {
	
	/**
	 * Jackson takes property names from the accessors, so isAccountOwner and setAccountOwner give
	 * accountOwner, and likewise for the other is-prefixed fields.
	 */
	private boolean isAccountOwner;
	private boolean isCurrentMember;
	private boolean isPendingCancelShipmentsHold;
	private int maxOut;
	private int maxTurns;
	/**
	 * An Integer rather than an int like maxTurns, so it can be left out of JSON when unset
	 * instead of reading as 0.
	 */
	private Integer remainingTurnsLeft;
	private int currentPeriod;
	private int bonusDiscs;
	private int atHomeDiscs;
	private int shippedDiscs;
	private boolean hubDoesShippingToday;
	/**
	 * This and formattedNextPeriodBeginDate are kept as preformatted text; nothing here parses
	 * them as a weekday or a date.
	 */
	private String nextShippingDayOfWeek;
	private boolean hubStillShippingToday;
	private String formattedNextPeriodBeginDate;
	private boolean hasProfiles;

	public boolean isAccountOwner() {
		return isAccountOwner;
	}

	public void setAccountOwner(boolean isAccountOwner) {
		this.isAccountOwner = isAccountOwner;
	}

	public boolean isCurrentMember() {
		return isCurrentMember;
	}

	public void setCurrentMember(boolean isCurrentMember) {
		this.isCurrentMember = isCurrentMember;
	}

	public boolean isPendingCancelShipmentsHold() {
		return isPendingCancelShipmentsHold;
	}

	public void setPendingCancelShipmentsHold(boolean isPendingCancelShipmentsHold) {
		this.isPendingCancelShipmentsHold = isPendingCancelShipmentsHold;
	}

	public int getMaxOut() {
		return maxOut;
	}

	public void setMaxOut(int maxOut) {
		this.maxOut = maxOut;
	}

	public int getMaxTurns() {
		return maxTurns;
	}

	public void setMaxTurns(int maxTurns) {
		this.maxTurns = maxTurns;
	}

	public Integer getRemainingTurnsLeft() {
		return remainingTurnsLeft;
	}

	public void setRemainingTurnsLeft(Integer remainingTurnsLeft) {
		this.remainingTurnsLeft = remainingTurnsLeft;
	}

	public int getCurrentPeriod() {
		return currentPeriod;
	}

	public void setCurrentPeriod(int currentPeriod) {
		this.currentPeriod = currentPeriod;
	}

	public int getBonusDiscs() {
		return bonusDiscs;
	}

	public void setBonusDiscs(int bonusDiscs) {
		this.bonusDiscs = bonusDiscs;
	}

	public int getAtHomeDiscs() {
		return atHomeDiscs;
	}

	public void setAtHomeDiscs(int atHomeDiscs) {
		this.atHomeDiscs = atHomeDiscs;
	}

	public int getShippedDiscs() {
		return shippedDiscs;
	}

	public void setShippedDiscs(int shippedDiscs) {
		this.shippedDiscs = shippedDiscs;
	}

	public boolean isHubDoesShippingToday() {
		return hubDoesShippingToday;
	}

	public void setHubDoesShippingToday(boolean hubDoesShippingToday) {
		this.hubDoesShippingToday = hubDoesShippingToday;
	}

	public String getNextShippingDayOfWeek() {
		return nextShippingDayOfWeek;
	}

	public void setNextShippingDayOfWeek(String nextShippingDayOfWeek) {
		this.nextShippingDayOfWeek = nextShippingDayOfWeek;
	}

	public boolean isHubStillShippingToday() {
		return hubStillShippingToday;
	}

	public void setHubStillShippingToday(boolean hubStillShippingToday) {
		this.hubStillShippingToday = hubStillShippingToday;
	}

	public String getFormattedNextPeriodBeginDate() {
		return formattedNextPeriodBeginDate;
	}

	public void setFormattedNextPeriodBeginDate(String formattedNextPeriodBeginDate) {
		this.formattedNextPeriodBeginDate = formattedNextPeriodBeginDate;
	}
	
	/**
	 * isHasProfiles yields the JSON property hasProfiles, since Jackson strips the is prefix.
	 */
	public boolean isHasProfiles() {
		return hasProfiles;
	}
	
	public void setHasProfiles(boolean hasProfiles) {
		this.hasProfiles = hasProfiles;
	}

}

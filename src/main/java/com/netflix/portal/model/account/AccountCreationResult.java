/*
 * Carries an account's state for display: membership status, contact, address and card, plan and
 * pricing, free-trial and bundle flags, test allocations and two identity cookies, all filled by
 * setters and read by getters. Jackson annotations shape its JSON form: null fields are left out,
 * listed properties come first in the given order, and the cookie fields are never written. The
 * list getters replace a null list with an empty one, which also changes the state that equals and
 * hashCode read.
 */
package com.netflix.portal.model.account;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Container for displaying account state
 * 
 */
@JsonPropertyOrder({ 
	"status", "email", "plan", "planPrice", "periodEndDate", "hasStreaming", "onFreeTrial",
	"freeTrialEligible", "masquerading", "address", "creditCard", "planInfo" } )
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountCreationResult {

	private Status status;
	private String email;
	private Address address;
	private CreditCard creditCard;
	private String giftStatus;
	private Long giftAmount;
	private boolean freeTrialEligible;
	private List<PlanInfo> planInfo; 
	private List<ABTestAllocation> abtests;
	// These primitive flags default to false. Unlike null object fields, they are always included
	// in JSON, because NON_NULL only drops nulls.
	private boolean isOnFreeTrial = false;
	private boolean isOnBundle = false;
	private boolean hasStreaming = false;
	private boolean isMasquerading = false;
	private Date freeTrialExpireDate;
	private String periodEndDate;
	private Integer plan;
	private Integer planPrice;
	
	// Kept out of JSON output by JsonIgnore, but still compared in equals and hashCode.
	@JsonIgnore
	private String netflixIdCookie;
	@JsonIgnore	
	private String secureNetflixIdCookie;

	public static enum Status {
		NEVER_MEMBER,
		FORMER_MEMBER,
		ACCOUNT_CREATED,
		ACTIVE_MEMBER,
		VISITOR,
		ERROR,
		/**
		 * When Jackson reads an unrecognized status name and its
		 * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE feature is on, it maps the name to UNKNOWN
		 * rather than failing.
		 */
		@JsonEnumDefaultValue
		UNKNOWN
	};

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public CreditCard getCreditCard() {
		return creditCard;
	}

	public void setCreditCard(CreditCard creditCard) {
		this.creditCard = creditCard;
	}
	
	public String getGiftStatus() {
		return giftStatus;
	}


	public void setGiftStatus(String giftStatus) {
		this.giftStatus = giftStatus;
	}


	public Long getGiftAmount() {
		return giftAmount;
	}


	public void setGiftAmount(Long giftAmount) {
		this.giftAmount = giftAmount;
	}

	public boolean isFreeTrialEligible() {
		return freeTrialEligible;
	}

	public void setFreeTrialEligible(boolean freeTrailEligible) {
		this.freeTrialEligible = freeTrailEligible;
	}
	
	public boolean isOnFreeTrial() {
		return isOnFreeTrial;
	}


	public void setOnFreeTrial(boolean isOnFreeTrial) {
		this.isOnFreeTrial = isOnFreeTrial;
	}

	public Date getFreeTrialExpireDate() {
		return freeTrialExpireDate;
	}

	public void setFreeTrialExpireDate(Date freeTrialEndDate) {
		this.freeTrialExpireDate = freeTrialEndDate;
	}	
	
	public boolean getHasStreaming() {
		return hasStreaming;
	}

	public void setHasStreaming(boolean streaming) {
		this.hasStreaming = streaming;
	}

	public Integer getPlan() {
		return plan;
	}

	public void setPlan(Integer plan) {
		this.plan = plan;
	}

	public Integer getPlanPrice() {
		return planPrice;
	}

	public void setPlanPrice(Integer planPrice) {
		this.planPrice = planPrice;
	}

	public String getPeriodEndDate() {
		return periodEndDate;
	}

	public void setPeriodEndDate(String periodEndDate) {
		this.periodEndDate = periodEndDate;
	}

	public boolean isMasquerading() {
		return isMasquerading;
	}

	public void setMasquerading(boolean isMasquerading) {
		this.isMasquerading = isMasquerading;
	}

	public List<PlanInfo> getPlanInfo() {
		// Writes the empty list back into the field, so after this call equals sees an empty list
		// where it saw null, and the two compare unequal. The returned list is immutable, so add
		// on it throws UnsupportedOperationException.
		if (planInfo == null) {
			planInfo = Collections.emptyList();
		}
		return planInfo;
	}

	public void setPlanInfo(List<PlanInfo> planInfo) {
		this.planInfo = planInfo;
	}

	public List<ABTestAllocation> getABtests() {
		// Does the same null-to-empty swap as getPlanInfo; abtests plays no part in equals or
		// hashCode.
		if (abtests == null) {
			abtests = Collections.emptyList();
		}
		return abtests;
	}

	public void setABtests(List<ABTestAllocation> abtests) {
		this.abtests = abtests;
	}

	public String getNetflixIdCookie() {
		return netflixIdCookie;
	}

	public void setNetflixIdCookie(String netflixIdCookie) {
		this.netflixIdCookie = netflixIdCookie;
	}

	public String getSecureNetflixIdCookie() {
		return secureNetflixIdCookie;
	}

	public void setSecureNetflixIdCookie(String secureNetflixIdCookie) {
		this.secureNetflixIdCookie = secureNetflixIdCookie;
	}

	// Compares only status, freeTrialEligible, planInfo, address, creditCard and both cookies;
	// email, plan, prices, dates, gift data and the other flags do not affect equality.
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		AccountCreationResult that = (AccountCreationResult) o;

		if (freeTrialEligible != that.freeTrialEligible)
			return false;
		if (status != that.status)
			return false;
		if (planInfo != null ? !planInfo.equals(that.planInfo) : that.planInfo != null)
			return false;
		if (address != null ? !address.equals(that.address) : that.address != null)
			return false;
		if (creditCard != null ? !creditCard.equals(that.creditCard) : that.creditCard != null)
			return false;
		if (netflixIdCookie != null ? !netflixIdCookie.equals(that.netflixIdCookie) : that.netflixIdCookie != null)
			return false;
		if (secureNetflixIdCookie != null ? !secureNetflixIdCookie.equals(that.secureNetflixIdCookie)
				: that.secureNetflixIdCookie != null)
			return false;

		return true;
	}

	// Mixes the same seven fields as equals with the multiply-by-31 scheme, so equal objects hash
	// alike. For example, with only freeTrialEligible true and the rest null, the value goes 0, 1,
	// 31, 961, 29791, 923521, 28629151.
	@Override
	public int hashCode() {
		int result = status != null ? status.hashCode() : 0;
		result = 31 * result + (freeTrialEligible ? 1 : 0);
		result = 31 * result + (planInfo != null ? planInfo.hashCode() : 0);
		result = 31 * result + (address != null ? address.hashCode() : 0);
		result = 31 * result + (creditCard != null ? creditCard.hashCode() : 0);
		result = 31 * result + (netflixIdCookie != null ? netflixIdCookie.hashCode() : 0);
		result = 31 * result + (secureNetflixIdCookie != null ? secureNetflixIdCookie.hashCode() : 0);
		return result;
	}

	public boolean isOnBundle() {
		return isOnBundle;
	}

	public void setOnBundle(boolean isOnBundle) {
		this.isOnBundle = isOnBundle;
	}


}

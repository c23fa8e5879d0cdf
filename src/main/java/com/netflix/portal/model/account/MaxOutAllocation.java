package com.netflix.portal.model.account;

import com.fasterxml.jackson.annotation.JsonGetter;

/**
 * 
 * This class represents a maxout allocation for a profile
 * of a subscriber.
 */
public class MaxOutAllocation{
	
	private String profileGUID;
	private int maxOut;
	/**
	 * Boolean rather than boolean, so null stands for unset; the two-argument constructor leaves
	 * it null.
	 */
	private Boolean hasPersonalizedLabel;
	
	public MaxOutAllocation () {	
	}

	public MaxOutAllocation(String profileGUID, int maxOut) {
		this.profileGUID = profileGUID;
		this.maxOut = maxOut;
	}

	/**
	 * Get the profile GUID for this allocation.  Profile GUID identifies
	 * the profile to which the allocation belongs.
	 * 
	 * @return
	 */
	public String getProfileGUID() {
		return profileGUID;
	}
	
	public void setProfileGUID(String profileGUID) {
		this.profileGUID = profileGUID;
	}

	/**
	 * Get the maxout value allocated to this particular profile.
	 * @return
	 */
	public int getMaxOut() {
		return maxOut;
	}

	/**
	 * Set the maxout value for this allocation.
	 * @param maxout
	 */
	public void setMaxOut(int maxout) {
		this.maxOut = maxout;
	}

	/**
	 * A has-prefixed method is not a bean getter, so without this annotation Jackson would not
	 * write the value.
	 */
	@JsonGetter("hasPersonalizedLabel")
	public Boolean hasPersonalizedLabel() {
		return hasPersonalizedLabel;
	}

	public void setHasPersonalizedLabel(Boolean hasPersonalizedLabel) {
		this.hasPersonalizedLabel = hasPersonalizedLabel;
	}
	
}

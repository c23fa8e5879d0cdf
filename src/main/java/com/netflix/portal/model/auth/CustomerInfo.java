/*
 * Holds a customer's account, profile and plan details for Jackson output, with null fields left
 * out by the class-level NON_NULL rule. Profiles, A/B test allocations and config start as empty
 * mutable collections so addProfile and addConfig can append without a null check, while holds,
 * uma and the boxed ids start null and are omitted until set. The plan is stored boxed:
 * getCurrentPlan unboxes it for Java callers, and the private currentPlanForJson getter feeds the
 * JSON instead. The nested Profile bean carries the per-profile fields that addProfile builds.
 */
package com.netflix.portal.model.auth;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.netflix.portal.model.account.ABTestAllocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * NON_NULL only drops null values; primitive fields such as maxOut or accountOwner are always
 * written, as 0 or false when unset.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CustomerInfo implements Serializable {
	
	private boolean accountOwner = false;	
	private int accountMaxOut;
	private int maxOut;
	private int maturityLevel;	
	private boolean termsOfUseCurrent = true;	
	private String guid;
	private String profileName;
	private String accountOwnerName;
	private String avatarURL;
	private String preferedMediaList;
	private Integer currentPlan;
	private int currentPeriod;
	private boolean hasStreaming = false;
	private boolean queueLowWarning = false;
	private Integer activeQueueCount;
	private boolean showIssueBanner = false;
	private String issueBannerMsg;
	/**
	 * Boxed and starting at false, so it is written unless setMasquerading(null) is called, which
	 * removes it from the JSON.
	 */
	private Boolean masquerading = false;
	private String masqueraderName;
	private List<Profile> profiles = new ArrayList<Profile>();
	private List<ABTestAllocation> abtests = new ArrayList<ABTestAllocation>();
	/**
	 * No default list, so holds is null and omitted from JSON until setHolds is called.
	 */
	private List<Hold> holds;
	/**
	 * A TreeMap keeps config keys sorted, so they are serialized in key order; addConfig
	 * overwrites the value of an existing key.
	 */
	private Map<String, String> config = new TreeMap<String, String>();
	private Long customerId;
	private UMA uma;

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public String getAccountOwnerName() {
		return accountOwnerName;
	}

	public void setAccountOwnerName(String accountOwnerName) {
		this.accountOwnerName = accountOwnerName;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getAvatarURL() {
		return avatarURL;
	}

	public void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}

	public String getPreferedMediaList() {
		return preferedMediaList;
	}

	public void setPreferedMediaList( String preferedMediaList ) {
		this.preferedMediaList = preferedMediaList;
	}

	/**
	 * Lacks a get or is prefix, so Jackson does not serialize it. It looks for the substring BR
	 * anywhere in preferedMediaList: "DD,BR" gives true, while null or "DD" gives false.
	 */
	public boolean hasBluRay() {
		return preferedMediaList != null && preferedMediaList.contains("BR");
	}

	/**
	 * Hidden from Jackson so the boxed getter below supplies currentPlan; unboxing here throws
	 * NullPointerException when no plan was set, so call setCurrentPlan first.
	 */
	@JsonIgnore
	public int getCurrentPlan() {
		return currentPlan;
	}

	/**
	 * Writes the boxed plan, so a null plan is left out of the JSON.
	 */
	@JsonGetter("currentPlan")
	private Integer currentPlanForJson() {
		return currentPlan;
	}

	public void setCurrentPlan( Integer currentPlan ) {
		this.currentPlan = currentPlan;
	}

	/**
	 * Returns an Integer boxed from a primitive int, so the value is never null and currentPeriod
	 * is always written, as 0 when unset.
	 */
	public Integer getCurrentPeriod() {
		return currentPeriod;
	}

	public void setCurrentPeriod( int currentPeriod ) {
		this.currentPeriod = currentPeriod;
	}

	public boolean isAccountOwner() {
		return accountOwner;
	}

	public void setAccountOwner( boolean accountOwner ) {
		this.accountOwner = accountOwner;
	}

	public int getAccountMaxOut() {
		return accountMaxOut;
	}

	public void setAccountMaxOut( int accountMaxOut ) {
		this.accountMaxOut = accountMaxOut;
	}

	public int getMaxOut() {
		return maxOut;
	}

	public void setMaxOut( int maxOut ) {
		this.maxOut = maxOut;
	}

	public int getMaturityLevel() {
		return maturityLevel;
	}

	public void setMaturityLevel( int maturityLevel ) {
		this.maturityLevel = maturityLevel;
	}

	public boolean isTermsOfUseCurrent() {
		return termsOfUseCurrent;
	}

	public void setTermsOfUseCurrent( boolean termsOfUseCurrent ) {
		this.termsOfUseCurrent = termsOfUseCurrent;
	}

	public boolean isHasStreaming() {
		return hasStreaming;
	}

	public void setHasStreaming(boolean hasStreaming) {
		this.hasStreaming = hasStreaming;
	}

	public boolean isQueueLowWarning() {
		return queueLowWarning;
	}

	public void setQueueLowWarning(boolean queueLowWarning) {
		this.queueLowWarning = queueLowWarning;
	}

	public Integer getActiveQueueCount() {
		return activeQueueCount;
	}

	public void setActiveQueueCount(Integer activeQueueCount) {
		this.activeQueueCount = activeQueueCount;
	}

	public boolean isShowIssueBanner() {
		return showIssueBanner;
	}

	public void setShowIssueBanner(boolean showIssueBanner) {
		this.showIssueBanner = showIssueBanner;
	}

	public String getIssueBannerMsg() {
		return issueBannerMsg;
	}

	public void setIssueBannerMsg(String issueBannerMsg) {
		this.issueBannerMsg = issueBannerMsg;
	}

	public Boolean isMasquerading() {
		return masquerading;
	}

	public void setMasquerading(Boolean masquerading) {
		this.masquerading = masquerading;
	}
	
	public String getMasqueraderName() {
		return masqueraderName;
	}
	
	public void setMasqueraderName(String name) {
		masqueraderName = name;
	}
	
	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}	
	
	public UMA getUma() {
		return uma;
	}

	public void setUma(UMA uma) {
		this.uma = uma;
	}

	public List<Hold> getHolds() {
		return holds;
	}

	public void setHolds(List<Hold> holds) {
		this.holds = holds;
	}

	/**
	 * Appends a new Profile with no duplicate check, so the same guid added twice yields two
	 * entries; it writes into whatever list setProfiles last installed.
	 */
	public void addProfile(String profileName
							, String guid
							, String avatarURL
							, int maxOut
							, boolean hasPersonalizedLabel
							, boolean isLockedProfile) {
		profiles.add(new Profile(profileName, guid, avatarURL, maxOut, hasPersonalizedLabel, isLockedProfile));
	}

	public List<Profile> getProfiles() {
		return profiles;
	}

	public void setProfiles(List<Profile> profiles) {
		this.profiles = profiles;
	}

	public List<ABTestAllocation> getABtests() {
		return abtests;
	}

	public void setABtests( List<ABTestAllocation> abtests ) {
		this.abtests = abtests;
	}

	public Map<String, String> getConfig() {
		return config;
	}

	public void setConfig( Map<String, String> config ) {
		this.config = config;
	}

	public void addConfig( String opt, String value ) {
		config.put( opt, value );
	}

	/**
	 * Serializable profile entry; the no-arg constructor lets it be built empty and filled through
	 * the setters.
	 */
	public static class Profile implements Serializable {
		private String profileName;
		private String guid;
		private String avatarURL;
		private int maxOut;
		private boolean hasPersonalizedLabel;
		private boolean isLockedProfile;
		
		public Profile() {}
		
		public Profile(String profileName
									, String guid
									, String avatarURL
									, int maxOut
									, boolean hasPersonalizedLabel
									, boolean isLockedProfile) {
			this.profileName = profileName;
			this.guid = guid;
			this.avatarURL = avatarURL;
			this.maxOut = maxOut;
			this.hasPersonalizedLabel = hasPersonalizedLabel;
			this.isLockedProfile = isLockedProfile;
		}

		public String getProfileName() {
			return profileName;
		}

		public void setProfileName( String profileName ) {
			this.profileName = profileName;
		}

		public String getGuid() {
			return guid;
		}

		public void setGuid( String guid ) {
			this.guid = guid;
		}

		public String getAvatarURL() {
			return avatarURL;
		}

		public void setAvatarURL( String avatarURL ) {
			this.avatarURL = avatarURL;
		}

		public int getMaxOut() {
			return maxOut;
		}

		public void setMaxOut( int maxOut ) {
			this.maxOut = maxOut;
		}

		/**
		 * Without a get or is prefix Jackson would not find this method, so the annotation names
		 * the property explicitly.
		 */
		@JsonGetter("hasPersonalizedLabel")
		public boolean hasPersonalizedLabel() {
			return hasPersonalizedLabel;
		}

		public void setHasPersonalizedLabel(boolean hasPersonalizedLabel) {
			this.hasPersonalizedLabel = hasPersonalizedLabel;
		}

		/**
		 * Pins the JSON name to isLockedProfile; by default Jackson would strip the is prefix and
		 * write lockedProfile.
		 */
		@JsonGetter("isLockedProfile")
		public boolean isLockedProfile() {
			return isLockedProfile;
		}

		public void setLockedProfile(boolean isLockedProfile) {
			this.isLockedProfile = isLockedProfile;
		}
	}
}

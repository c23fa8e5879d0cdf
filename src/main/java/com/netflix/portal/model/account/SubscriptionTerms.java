/*
 * Carries one account's subscription state as a mutable Jackson bean: membership and hold flags,
 * the current and next plan, prices held as display text, rental limits, discount descriptions and
 * the plans the account may switch to. Each getter returns its field as set, with two exceptions:
 * isLimitedMember is computed from maxTurns, and the two discount-description getters replace a
 * null list with an empty one on first read. No setter checks its input or relates one field to
 * another, so callers must keep the flags consistent themselves.
 */
package com.netflix.portal.model.account;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Jackson writes the properties named here first, in this order, and any property left out of the
 * list, such as downgradePlan, changeablePlans or the discount lists, after them.
 */
@JsonPropertyOrder({
	"currentMember", "inFreeTrial"
	, "planId", "nextPlanId"
	, "regularPrice"
    , "blueRaySurcharge", "currentPeriodPrice", "nextPeriodPrice", "nextPeriodBlueraySurcharge", "nexPeriod"
	, "maxOut", "maxTurns", "nextPeriodMaxOut"
    , "nextPerioudDiscountDescription", "canEstimateNextBillingDate", "remainingTurnsLeft"
    , "cancelling", "onHold", "onShippingHold", "shippingPaused", "onImmediateCancelHold", "onPurchaseHold"
	, "onGift", "onProratedUpgrade", "freeAccount", "onSpecialPlan", "endingSpecialPlan", "payingForBluray", "allowedToRemoveBluray", "allowedToChangePlan", "limitedMember"
	})
public class SubscriptionTerms {

	private boolean inFreeTrial;
	private boolean isCurrentMember;
	private boolean isCancelling;
	// The hold flags start false explicitly, which is also Java's default for a boolean field, so
	// a new instance reports none of these holds.
	private boolean isOnHold = false;
	private boolean isOnShippingHold = false;
	private boolean shippingPaused = false;
	private boolean isOnImmediateCancelHold = false;
	private boolean isOnPurchaseHold = false;
	private boolean isOnGift;
	private boolean onProratedUpgrade;
	private boolean freeAccount;

	private boolean isOnSpecialPlan = false;
	private boolean  isEndingSpecialPlan = false;
	private boolean  isPayingForBluray = false;
	private boolean  isAllowedToRemoveBluray = false;
	private boolean  isAllowedToChangePlan = false;
	// maxOut and maxTurns are primitives, so an unset value reads as 0; for maxTurns that 0 makes
	// isLimitedMember return true.
	private int maxOut;
	private int maxTurns;
	// Boxed so that an unknown remaining count can stay null and be told apart from zero.
	private Integer remainingTurnsLeft;

	// Prices are kept as ready-made strings; nothing in this class parses or adds them, so
	// currency and formatting come from whoever sets them.
	private String regularPrice;
	private String currentPeriodPrice;
	private String blueRaySurcharge;

	// The getter and setter pass the same Date object through, so changing it after setNextPeriod
	// or getNextPeriod also changes this bean.
	private Date nextPeriod;
	private int nextPeriodMaxOut;
	private String nextPeriodPrice;
	private String nextPeriodBlueraySurcharge;

	// Plan ids are boxed, so null means no plan id was set rather than plan 0.
	private Integer planId;
	private Integer nextPlanId;

    private PlanInfo downgradePlan;
    private boolean canEstimateNextBillingDate;

	private String nextPeriodDiscountDescription;
	// Both discount lists stay null until first read or set; their getters swap a null for an
	// empty list.
	private List<String> activeDiscountDescriptions;
	private List<String> pendingDiscountDescriptions;

	// Unlike the discount lists, this getter returns null when no plans were set, so callers must
	// check for it.
	private List<PlanInfo> changeablePlans;

	public boolean isInFreeTrial() {
		return inFreeTrial;
	}

	public void setInFreeTrial( boolean inFreeTrial ) {
		this.inFreeTrial = inFreeTrial;
	}

	public boolean isCurrentMember() {
		return isCurrentMember;
	}

	public void setCurrentMember( boolean isCurrentMember ) {
		this.isCurrentMember = isCurrentMember;
	}

	public boolean isCancelling() {
		return isCancelling;
	}
	
	public void setCancelling( boolean isCancelling ) {
		this.isCancelling = isCancelling;
	}
	
	public boolean isOnHold() {
		return isOnHold;
	}
	
	public void setOnHold( boolean isOnHold ) {
		this.isOnHold = isOnHold;
	}
	
	public boolean isOnShippingHold() {
		return isOnShippingHold;
	}

	public void setOnShippingHold( boolean isOnShippingHold ) {
		this.isOnShippingHold = isOnShippingHold;
	}

	public boolean isShippingPaused() {
	    return this.shippingPaused;
	}
	
	public void setShippingPaused( boolean shippingPaused ) {
		this.shippingPaused = shippingPaused;
	}

	public boolean isOnImmediateCancelHold() {
		return isOnImmediateCancelHold;
	}

	public void setOnImmediateCancelHold(boolean isOnImmediateCancelHold) {
		this.isOnImmediateCancelHold = isOnImmediateCancelHold;
	}

	public boolean isOnPurchaseHold() {
		return isOnPurchaseHold;
	}

	public void setOnPurchaseHold(boolean isOnPurchaseHold) {
		this.isOnPurchaseHold = isOnPurchaseHold;
	}

	public boolean isOnGift() {
		return isOnGift;
	}

	public void setOnGift( boolean isOnGift ) {
		this.isOnGift = isOnGift;
	}

	public boolean isOnProratedUpgrade() {
		return onProratedUpgrade;
	}

	public void setOnProratedUpgrade( boolean onProratedUpgrade ) {
		this.onProratedUpgrade = onProratedUpgrade;
	}

	public boolean isFreeAccount() {
		return freeAccount;
	}

	public void setFreeAccount( boolean freeAccount ) {
		this.freeAccount = freeAccount;
	}

	public boolean isOnSpecialPlan() {
		return isOnSpecialPlan;
	}

	public void setOnSpecialPlan(boolean onSpecialPlan) {
		this.isOnSpecialPlan = onSpecialPlan;
	}

	public boolean isEndingSpecialPlan() {
		return isEndingSpecialPlan;
	}

	public void setEndingSpecialPlan(boolean isEndingSpecialPlan) {
		this.isEndingSpecialPlan = isEndingSpecialPlan;
	}

	public boolean isPayingForBluray()
	{
		return isPayingForBluray;
	}

	public void setPayingForBluray(boolean payingForBluray)
	{
		this.isPayingForBluray = payingForBluray;
	}

	public boolean isAllowedToRemoveBluray()
	{
		return isAllowedToRemoveBluray;
	}

	public void setAllowedToRemoveBluray(boolean allowedToRemoveBluray)
	{
		this.isAllowedToRemoveBluray = allowedToRemoveBluray;
	}

	public boolean isAllowedToChangePlan()
	{
		return isAllowedToChangePlan;
	}

	public void setAllowedToChangePlan(boolean allowedToChangePlan)
	{
		this.isAllowedToChangePlan = allowedToChangePlan;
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

	public Integer getRemainingTurnsLeft(){
		return remainingTurnsLeft;
	}

	public void setRemainingTurnsLeft(Integer remainingTurnsLeft){
		this.remainingTurnsLeft = remainingTurnsLeft;
	}

	// Computed on each call rather than stored: true whenever maxTurns is below 1000. For example
	// maxTurns 4 gives true, 1000 gives false, and an instance whose maxTurns was never set (0)
	// gives true. Jackson exposes it as limitedMember, listed last in the property order.
	public boolean isLimitedMember() {
		return maxTurns < 1000;
	}

	public String getRegularPrice() {
		return regularPrice;
	}

	public void setRegularPrice(String regularPrice) {
		this.regularPrice = regularPrice;
	}

	public String getCurrentPeriodPrice() {
		return currentPeriodPrice;
	}

	public void setCurrentPeriodPrice(String currentPeriodPrice) {
		this.currentPeriodPrice = currentPeriodPrice;
	}

	public String getBlueRaySurcharge()
	{
		return blueRaySurcharge;
	}

	public void setBlueRaySurcharge(String blueRaySurcharge)
	{
		this.blueRaySurcharge = blueRaySurcharge;
	}

	public Date getNextPeriod() {
		return nextPeriod;
	}

	public void setNextPeriod(Date nextPeriod) {
		this.nextPeriod = nextPeriod;
	}

	public int getNextPeriodMaxOut() {
		return nextPeriodMaxOut;
	}

	public void setNextPeriodMaxOut(int nextPeriodMaxOut) {
		this.nextPeriodMaxOut = nextPeriodMaxOut;
	}

	public String getNextPeriodPrice() {
		return nextPeriodPrice;
	}

	public void setNextPeriodPrice(String nextPeriodPrice) {
		this.nextPeriodPrice = nextPeriodPrice;
	}

	public String getNextPeriodBlueraySurcharge()
	{
		return nextPeriodBlueraySurcharge;
	}

	public void setNextPeriodBlueraySurcharge(String nextPeriodBlueraySurcharge)
	{
		this.nextPeriodBlueraySurcharge = nextPeriodBlueraySurcharge;
	}

	public Integer getPlanId() {
		return planId;
	}

	public void setPlanId(Integer planId) {
		this.planId = planId;
	}

	public Integer getNextPlanId() {
		return nextPlanId;
	}

	public void setNextPlanId(Integer nextPlanId) {
		this.nextPlanId = nextPlanId;
	}

    public PlanInfo getDowngradePlan() {
        return downgradePlan;
    }

    public void setDowngradePlan(PlanInfo downgradePlan) {
        this.downgradePlan = downgradePlan;
    }

    public boolean isCanEstimateNextBillingDate() {
        return canEstimateNextBillingDate;
    }

    public void setCanEstimateNextBillingDate(boolean canEstimateNextBillingDate) {
        this.canEstimateNextBillingDate = canEstimateNextBillingDate;
    }

	public String getNextPeriodDiscountDescription() {
		return nextPeriodDiscountDescription;
	}

	public void setNextPeriodDiscountDescription( String nextPeriodDiscountDescription ) {
		this.nextPeriodDiscountDescription = nextPeriodDiscountDescription;
	}

	public List<String> getActiveDiscountDescriptions() {
		// The null check overwrites the field itself, so after the first read it stays an empty
		// list until a setter installs another. Collections.emptyList is immutable, so calling add
		// on the returned list throws UnsupportedOperationException.
		if (activeDiscountDescriptions == null) {
			activeDiscountDescriptions = Collections.emptyList();
		}
		
		return this.activeDiscountDescriptions;
	}

	public void setActiveDiscountDescriptions( List<String> lstActiveDiscountDescriptions ) {
		this.activeDiscountDescriptions = lstActiveDiscountDescriptions;
	}

	public List<String> getPendingDiscountDescriptions() {
		// Same lazy default as the active list: the field becomes an immutable empty list, so
		// callers must not try to add to what this returns.
		if (pendingDiscountDescriptions == null) {
			pendingDiscountDescriptions = Collections.emptyList();
		}
		
		return this.pendingDiscountDescriptions;
	}

	public void setPendingDiscountDescriptions( List<String> lstPendingDiscountDescriptions ) {
		this.pendingDiscountDescriptions = lstPendingDiscountDescriptions;
	}

	public List<PlanInfo> getChangeablePlans()
	{
		return changeablePlans;
	}

	public void setChangeablePlans(List<PlanInfo> changeablePlans)
	{
		this.changeablePlans = changeablePlans;
	}
}

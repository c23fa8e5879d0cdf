/*
 * Describes a plan change as a mutable bean: current and new plan ids, prices and Blu-ray
 * surcharges kept as strings, period dates, a change type string, flags for how the change
 * applies, and an optional ProratedAmount. Nothing here computes or checks these values. Whoever
 * builds the object decides how the flags and fields relate to each other.
 */
package com.netflix.portal.model.account;

public class PlanChangeInfo {
    private int currentPlanId;
    private int newPlanId;
    /**
     * Amounts are strings, so no numeric parsing or range check happens here; callers must convert
     * them before doing arithmetic.
     */
    private String currentPriceInCents;
    private String newPriceInCents;
    private String currentBluraySurcharge;
    private String newBluraySurcharge;
    /**
     * Dates are plain strings, with no format enforced by this class.
     */
    private String currentPeriodEndDate;
    private String nextPeriodStartDate;
    private String changeType;
    /**
     * These six flags are package-private rather than private, so code in the same package can
     * write them directly without the setters. Nothing keeps them consistent, so isImmediate and
     * isDeferred may both be true.
     */
    boolean isImmediate;
    boolean isDeferred;
    boolean isFreeUpgrade;
    boolean isProrated;
    boolean isBluRayAdd;
    boolean isBluRayRemove;
    /**
     * Null until setProratedAmount is called; callers must check before reading its amounts.
     */
    private ProratedAmount proratedAmount;

    public int getCurrentPlanId() {
        return currentPlanId;
    }

    public void setCurrentPlanId(int currentPlanId) {
        this.currentPlanId = currentPlanId;
    }

    public int getNewPlanId() {
        return newPlanId;
    }

    public void setNewPlanId(int newPlanId) {
        this.newPlanId = newPlanId;
    }

    public String getCurrentPriceInCents() {
        return currentPriceInCents;
    }

    public void setCurrentPriceInCents(String currentPriceInCents) {
        this.currentPriceInCents = currentPriceInCents;
    }

    public String getNewPriceInCents() {
        return newPriceInCents;
    }

    public void setNewPriceInCents(String newPriceInCents) {
        this.newPriceInCents = newPriceInCents;
    }

    public String getCurrentBluraySurcharge() {
        return currentBluraySurcharge;
    }

    public void setCurrentBluraySurcharge(String currentBluraySurcharge) {
        this.currentBluraySurcharge = currentBluraySurcharge;
    }

    public String getNewBluraySurcharge() {
        return newBluraySurcharge;
    }

    public void setNewBluraySurcharge(String newBluraySurcharge) {
        this.newBluraySurcharge = newBluraySurcharge;
    }

    public String getCurrentPeriodEndDate() {
        return currentPeriodEndDate;
    }

    public void setCurrentPeriodEndDate(String currentPeriodEndDate) {
        this.currentPeriodEndDate = currentPeriodEndDate;
    }

    public String getNextPeriodStartDate() {
        return nextPeriodStartDate;
    }

    public void setNextPeriodStartDate(String nextPeriodStartDate) {
        this.nextPeriodStartDate = nextPeriodStartDate;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }


    /**
     * The boolean getters and setters drop the is prefix of the field, so bean tools see
     * properties named immediate, deferred, freeUpgrade, prorated, bluRayAdd and bluRayRemove.
     */
    public boolean isImmediate() {
        return isImmediate;
    }

    public void setImmediate(boolean isImmediate) {
        this.isImmediate = isImmediate;
    }

    public boolean isDeferred() {
        return isDeferred;
    }

    public void setDeferred(boolean isDeferred) {
        this.isDeferred = isDeferred;
    }

    public boolean isFreeUpgrade() {
        return isFreeUpgrade;
    }

    public void setFreeUpgrade(boolean isFreeUpgrade) {
        this.isFreeUpgrade = isFreeUpgrade;
    }

    public boolean isProrated() {
        return isProrated;
    }

    public void setProrated(boolean isProrated) {
        this.isProrated = isProrated;
    }

    public boolean isBluRayAdd() {
        return isBluRayAdd;
    }

    public void setBluRayAdd(boolean isBluRayAdd) {
        this.isBluRayAdd = isBluRayAdd;
    }

    public boolean isBluRayRemove() {
        return isBluRayRemove;
    }

    public void setBluRayRemove(boolean isBluRayRemove) {
        this.isBluRayRemove = isBluRayRemove;
    }

    public ProratedAmount getProratedAmount() {
        return proratedAmount;
    }

    public void setProratedAmount(ProratedAmount proratedAmount) {
        this.proratedAmount = proratedAmount;
    }
    
}

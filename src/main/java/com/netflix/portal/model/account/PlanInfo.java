/*
 * Represents a plan as a value object: id, display name, maxOut, maxTurns, price and Blu-ray
 * details, built by one of three constructors or by setters. isLimitedPlan derives a flag from
 * maxTurns. equals and hashCode compare every field, using bit-exact rules for the two doubles.
 */
package com.netflix.portal.model.account;

/**
 * Value object represents a netflix plan
 * 
 */
public class PlanInfo {

	private long planId;
	
	private String displayName;

	private int maxOut;
	
	private int maxTurns;
	
	private double price;
	
	private boolean bluRayPlan;
	
	private double bluRaySurcharge;
	
	public long getPlanId() {
		return planId;
	}

	public void setPlanId(long planId) {
		this.planId = planId;
	}

	public PlanInfo() {
	}
	
	/**
	 * Leaves maxTurns at 0, bluRayPlan false and bluRaySurcharge 0.0, so a plan built this way
	 * reports isLimitedPlan as true.
	 */
	public PlanInfo(long planId, String displayName, int maxOut, double price) {
		this.planId = planId;
		this.displayName = displayName;
		this.maxOut = maxOut;
		this.price = price;
	}

    public PlanInfo(long planId, String displayName, int maxOut, int maxTurns, double price, boolean bluRayPlan,
            double bluRaySurcharge) {
        this.planId = planId;
        this.displayName = displayName;
        this.maxOut = maxOut;
        this.maxTurns = maxTurns;
        this.price = price;
        this.bluRayPlan = bluRayPlan;
        this.bluRaySurcharge = bluRaySurcharge;
    }

    public void setDisplayName(String displayName) {
		this.displayName = displayName;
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

    public void setPrice(double price) {
		this.price = price;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getMaxOut() {
		return maxOut;
	}

	public double getPrice() {
		return price;
	}

    public boolean isBluRayPlan() {
        return bluRayPlan;
    }

    public void setBluRayPlan(boolean bluRayPlan) {
        this.bluRayPlan = bluRayPlan;
    }

    public double getBluRaySurcharge() {
        return bluRaySurcharge;
    }

    public void setBluRaySurcharge(double bluRaySurcharge) {
        this.bluRaySurcharge = bluRaySurcharge;
    }

    /**
     * A plan is limited when maxTurns is below 1000: 999 gives true, 1000 gives false, and the
     * default 0 gives true.
     */
    public boolean isLimitedPlan() {
        return maxTurns < 1000 ? true: false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PlanInfo planInfo = (PlanInfo) o;

        if (planId != planInfo.planId)
            return false;
        if (maxOut != planInfo.maxOut)
            return false;
        if (maxTurns != planInfo.maxTurns)
            return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
        // the doubleToLongBits hashing below.
        if (Double.compare(planInfo.price, price) != 0)
            return false;
        if (bluRayPlan != planInfo.bluRayPlan)
            return false;
        if (Double.compare(planInfo.bluRaySurcharge, bluRaySurcharge) != 0)
            return false;
        if (displayName != null ? !displayName.equals(planInfo.displayName) : planInfo.displayName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Folds the 64-bit id into an int by xoring its high and low halves; for planId 5 the high
        // half is 0, so the start value is 5.
        result = (int) (planId ^ (planId >>> 32));
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + maxOut;
        result = 31 * result + maxTurns;
        // Hashes the exact bit pattern of the price, folded the same way as the id, so prices
        // equal under Double.compare give equal hashes.
        temp = Double.doubleToLongBits(price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (bluRayPlan ? 1 : 0);
        temp = Double.doubleToLongBits(bluRaySurcharge);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}

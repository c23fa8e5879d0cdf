/*
 * Holds one A/B test allocation as a mutable bean. It carries a test id, a cell id and two flags,
 * which are set through the constructors or setters with no validation or equality logic.
 */
package com.netflix.portal.model.account;

public class ABTestAllocation {

	private int testID;
	private int cellID;
	private boolean enabled;
	private boolean testEnabled;

	public ABTestAllocation() {
	}

	/**
	 * Leaves enabled and testEnabled at their default false; use the four-argument constructor or
	 * the setters to set them.
	 */
	public ABTestAllocation(int testID, int cellID) {
		this.testID = testID;
		this.cellID = cellID;
	}

	public ABTestAllocation(int testID, int cellID, boolean enabled, boolean testEnabled) {
		this.testID = testID;
		this.cellID = cellID;
		this.enabled = enabled;
		this.testEnabled = testEnabled;
	}

	public int getTestID() {
		return testID;
	}

	public void setTestID(int testID) {
		this.testID = testID;
	}

	public int getCellID() {
		return cellID;
	}

	public void setCellID(int cellID) {
		this.cellID = cellID;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isTestEnabled() {
		return testEnabled;
	}

	public void setTestEnabled(boolean testEnabled) {
		this.testEnabled = testEnabled;
	}
}

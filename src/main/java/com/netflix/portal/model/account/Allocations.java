package com.netflix.portal.model.account;

import java.util.ArrayList;
import java.util.List;

public class Allocations {

	List<MaxOutAllocation> allocations = new ArrayList<MaxOutAllocation>();

	/**
	 * Add an allocation
	 * @param alloc
	 */
	public void addAllocation(MaxOutAllocation alloc){
		allocations.add(alloc);
	}

	/**
	 * Add an allocation
	 * @param profileid
	 * @param maxout
	 */
	public void addAllocation(String profileid, int maxout){
		allocations.add(new MaxOutAllocation(profileid, maxout));
	}

	/**
	 * Get all allocations
	 * @return
	 */
	public List<MaxOutAllocation> getAllocations() {
		// Returns the held list itself, so changes made by callers show up here.
		return allocations;
	}

	public void setAllocations(
			List<MaxOutAllocation> allocations) {
		// Passing null makes later addAllocation calls throw NullPointerException.
		this.allocations = allocations;
	}

}

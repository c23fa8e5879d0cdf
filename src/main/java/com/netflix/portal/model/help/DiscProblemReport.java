/*
 * Holds the outcome of one disc problem report: the affected item, the problem type, whether a
 * replacement was asked for, and a Status. isValid treats a report as valid only when its status
 * is in ValidStatuses. The public constructor starts a report at UNKNOWN, and the shared FAILURE
 * instance starts at FAILURE.
 */
package com.netflix.portal.model.help;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.EnumSet;

public class DiscProblemReport {
	@JsonIgnore
	public static final DiscProblemReport FAILURE = new DiscProblemReport(Status.FAILURE);
	@JsonIgnore
	public static EnumSet<Status> ValidStatuses = EnumSet.of(Status.SUCCESS, Status.SUCCESS_NO_DATA); 

	private ProblemRentalItem disc;
	private DiscProblemType discProblemType; 
	private boolean discReplacementRequested;
	private Status status;

	public DiscProblemReport() {
		// A report built or deserialized without a status stays UNKNOWN and so is not valid.
		this(Status.UNKNOWN);
	}
	private DiscProblemReport(Status status) {
		setStatus(status);
	}
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public boolean isDiscReplacementRequested() {
		return discReplacementRequested;
	}
	
	public void setDiscReplacementRequested(boolean discReplacementRequested) {
		this.discReplacementRequested = discReplacementRequested;
	}
	
	public DiscProblemType getDiscProblemType() {
		return discProblemType;
	}
	
	public void setDiscProblemType(DiscProblemType discProblemType) {
		this.discProblemType = discProblemType;
	}
	public ProblemRentalItem getDisc() {
		return disc;
	}
	public void setDisc(ProblemRentalItem disc) {
		this.disc = disc;
	}
	@JsonIgnore
	public boolean isValid() {
		// A null status gives false, because EnumSet.contains returns false for null.
		return ValidStatuses.contains(getStatus());
	}
	public enum Status
	{
		INVALID_OR_MISSING_PARAMETER,
		JUST_SHIPPED,
		TOO_SOON_TO_REPORT,
		DUPLICATE, 
		FAILURE,
		SUCCESS, 
		SUCCESS_NO_DATA,
		@JsonEnumDefaultValue UNKNOWN
	}
}

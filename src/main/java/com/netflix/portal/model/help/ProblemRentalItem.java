/*
 * A rental item being reported as a problem. It adds to ReportableRentalItem the problem type, the
 * replacement status, a too-soon flag and the earliest report date as display text. Every field is
 * plain state set by callers, and nothing here derives one field from another.
 */
package com.netflix.portal.model.help;

import com.netflix.portal.model.movie.FormatInfo;
import com.netflix.portal.model.queue.Incident;

import java.util.List;

public class ProblemRentalItem extends ReportableRentalItem {

	private DiscProblemType discProblemType;
	private DiscReplacementStatus replacementStatus;
	private boolean tooSoonToReport;
	/**
	 * Already formatted for display; nothing here keeps it in step with tooSoonToReport.
	 */
	private String formattedMinReportDate;

	/**
	 * Leaves every added field null or false.
	 */
	public ProblemRentalItem() {

	}
	
	/**
	 * Passes every argument straight to ReportableRentalItem; the four added fields stay unset.
	 */
	public ProblemRentalItem(int id, String title, FormatInfo.Format format,
			String category, long inserted, List<Incident> incidents,
			boolean blurayPlusDVD, boolean ownedByUser) {
		super(id, title, format, category, inserted, incidents, blurayPlusDVD, ownedByUser);
	}

	public DiscProblemType getDiscProblemType() {
		return discProblemType;
	}
	public void setDiscProblemType(DiscProblemType discProblemType) {
		 this.discProblemType = discProblemType;
	}
	public DiscReplacementStatus getReplacementStatus() {
		return replacementStatus;
	}
	public void setReplacementStatus(DiscReplacementStatus replacementStatus) {
		 this.replacementStatus = replacementStatus;
	}
	public boolean isTooSoonToReport() {
		return tooSoonToReport;
	}

	public void setTooSoonToReport(boolean tooSoonToReport) {
		this.tooSoonToReport = tooSoonToReport;
	}
	
	public String getFormattedMinReportDate() {
		return formattedMinReportDate;
	}
	public void setFormattedMinReportDate(String formattedMinReportDate) {
		this.formattedMinReportDate = formattedMinReportDate;
	}

}

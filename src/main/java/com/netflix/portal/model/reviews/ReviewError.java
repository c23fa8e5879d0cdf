package com.netflix.portal.model.reviews;

/**
 * A review rule that the text breaks, such as REVIEW_TOO_SHORT.
 */
public class ReviewError {
	private String infoType;

	public String getInfoType() {
		return infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}
}

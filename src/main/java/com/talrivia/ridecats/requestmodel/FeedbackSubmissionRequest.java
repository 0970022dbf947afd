package com.talrivia.ridecats.requestmodel;

import java.io.Serializable;

/**
 * One feedback item, sent online or kept in user_db.feedback until the network returns. It travels
 * in Intents and Bundles, so it is Serializable. dateTime (epoch ms) is the key of the stored row.
 */
public class FeedbackSubmissionRequest implements Serializable {

	private String feedbackReqType;
	private String selectedRoute;
	private String subject;
	private String comment;
	private String category;
	/**
	 * Stored rows have no email column, so queued items keep this default; the submission URL
	 * encodes it and must not get null.
	 */
	private String fromEmailId = "";
	private long dateTime;

	public String getFeedbackReqType() {
		return feedbackReqType;
	}

	public void setFeedbackReqType(String feedbackReqType) {
		this.feedbackReqType = feedbackReqType;
	}

	public String getSelectedRoute() {
		return selectedRoute;
	}

	public void setSelectedRoute(String selectedRoute) {
		this.selectedRoute = selectedRoute;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getFromEmailId() {
		return fromEmailId;
	}

	public void setFromEmailId(String fromEmailId) {
		this.fromEmailId = fromEmailId;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
}

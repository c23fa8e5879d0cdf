package com.netflix.portal.model.queue;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * The answer of a queue change: what happened to the title, and both queues as they are now.
 */
public class QueueUpdateResult extends QueuesList {

	public enum Status {
		ADDED, SAVED, DELETED, MOVED, UPDATED, @JsonEnumDefaultValue
		UNKNOWN
	}

	private Status status;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}

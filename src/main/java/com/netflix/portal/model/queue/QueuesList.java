/*
 * Pairs an active and a saved list of QueueItem entries. Both are null after the no-arg
 * constructor, and the two-list constructor and the setters keep the caller's lists themselves
 * rather than copies.
 */
package com.netflix.portal.model.queue;

import java.util.List;

public class QueuesList {
	private List<QueueItem> activeQueue;
	private List<QueueItem> savedQueue;

	public QueuesList() {
	}

	public QueuesList(List<QueueItem> activeQueue, List<QueueItem> savedQueue) {
		this.activeQueue = activeQueue;
		this.savedQueue = savedQueue;
	}

	public List<QueueItem> getActiveQueue() {
		return activeQueue;
	}

	public void setActiveQueue(List<QueueItem> activeQueue) {
		this.activeQueue = activeQueue;
	}

	public List<QueueItem> getSavedQueue() {
		return savedQueue;
	}

	public void setSavedQueue(List<QueueItem> savedQueue) {
		this.savedQueue = savedQueue;
	}
}

/*
 * Extends QueueBase with a queue entry's position, chosen Format, wait message and the formats it
 * is available in, plus parent-level format lists and a parent name. JsonPropertyOrder fixes the
 * order of the listed properties at the start of the JSON object, and properties it does not list
 * follow. Both full constructors set id, name and type through QueueBase and differ only in how
 * the format arrives.
 */
package com.netflix.portal.model.queue;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.netflix.portal.model.movie.FormatInfo.Format;

import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonPropertyOrder(value = { "type", "id", "name", "aRating", "cRating", "prediction", "numRatings",
        "mpaa", "year", "length", "position", "valid", "waitMessage", "format", "availFormats", "boxarts" })
public class QueueItem extends QueueBase {
	private int position;
	private String waitMessage;
	private Format format;

	private List<Format> availFormats;
	private Map<Format, String> waitMessages;

	private List<Format> parentAvailFormats;
	// A Set, so each Format appears at most once, unlike the parentAvailFormats list.
	private Set<Format> parentNoWaitFormats;
	private String parentName;
	
	// A Boolean, so it stays null unless setIsTheHotness is called.
	private Boolean isTheHotness;

	public QueueItem() {
	}

	public QueueItem(int id, String name, String typename, Format type, int position) {
		super(id, name, typename);
		this.format = type;
		// position is stored as given, with no range or uniqueness check.
		this.position = position;
	}

	public QueueItem(int id, String name, String typename, String type, int position) {
		super(id, name, typename);
		// Format.valueOf needs the exact constant name; unknown text throws
		// IllegalArgumentException and null throws NullPointerException.
		this.format = Format.valueOf(type);
		this.position = position;
	}

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int pos) {
		this.position = pos;
	}

	public String getWaitMessage() {
		return waitMessage;
	}

	public void setWaitMessage(String waitMessage) {
		this.waitMessage = waitMessage;
	}

	public List<Format> getAvailFormats() {
		return availFormats;
	}

	public void setFormatAvail(List<Format> availFormats) {
		this.availFormats = availFormats;
	}

	public List<Format> getParentAvailFormats() {
		return parentAvailFormats;
	}

	public void setParentAvailFormats(List<Format> parentAvailFormats) {
		this.parentAvailFormats = parentAvailFormats;
	}

	public Map<Format, String> getWaitMessages() {
		return waitMessages;
	}

	public void setWaitMessages(Map<Format, String> waitMessages) {
		this.waitMessages = waitMessages;
	}

	public Set<Format> getParentNoWaitFormats() {
		return parentNoWaitFormats;
	}

	public void setParentNoWaitFormats(Set<Format> parentNoWaitFormats) {
		this.parentNoWaitFormats = parentNoWaitFormats;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public Boolean getIsTheHotness() {
		return isTheHotness;
	}

	public void setIsTheHotness(Boolean isTheHotness) {
		this.isTheHotness = isTheHotness;
	}
}

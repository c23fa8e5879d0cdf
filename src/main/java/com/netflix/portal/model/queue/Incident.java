package com.netflix.portal.model.queue;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * A problem reported on a rental, such as a damaged or lost disc.
 */
public class Incident {

	public enum Type {
		DAMAGED, MISLABELED, LOST_IN, LOST_OUT, LOST_UNKNOWN, BOUGHT, CUSTOMER_DISC, REPORTED_UNDELIVERED, @JsonEnumDefaultValue
		UNKNOWN
	}

	private Type type;

	public Incident() {
	}

	public Incident(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}

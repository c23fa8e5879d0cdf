/*
 * Three preference levels, with ids 1 to 3.
 */
package com.netflix.portal.model.taste;

public enum TastePreference {
	Never(1),
	Sometimes(2),
	Often(3);

	private int id;

	TastePreference(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Reverse of getId: null or any unknown id yields null, not an exception.
	 */
	public static TastePreference valueOf(Integer id) {
		if (id == null) {
			return null;
		}
		switch (id) {
			case 1:
				return Never;
			case 2:
				return Sometimes;
			case 3:
				return Often;
			default:
				return null;
		}
	}
}

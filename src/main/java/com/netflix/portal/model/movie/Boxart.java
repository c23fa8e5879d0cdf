/*
 * Fixed set of box-art image sizes, each with a path token and a pixel width and height. UNKNOWN
 * has zero size and is Jackson's fallback for unrecognised names.
 */
package com.netflix.portal.model.movie;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum Boxart {
	W150("150", 150, 214),
	S166("166", 166, 236),
	S197("197", 197, 281),
	GSD("gsd", 210, 270),
	GHD("ghd", 284, 405),
	HD1080("hd1080", 426, 607),
	W650("650", 650, 925),
	W1024("1024", 1024, 1459),
	
	/**
	 * Landscape sizes are wider than tall, e.g. 352 by 244, unlike the portrait sizes above such
	 * as 150 by 214.
	 */
	LAND352("land352", 352, 244),
	LAND528("land528", 528, 366),
	LAND704("land704", 704, 488),
	LAND1056("land1056", 1056, 732),
	
	KEYART("keyart", 1750, 840),
	KEYART_MOBILE("keyart-mobile", 600, 780),
	HEADSHOT("headshot", 212, 212),
	
	@JsonEnumDefaultValue
	UNKNOWN("unknown", 0, 0);
	
	private final String path;
	private final int width;
	private final int height;
	
	Boxart(String path, int width, int height) {
		this.path = path;
		this.width = width;
		this.height = height;
	}

	public String getPath() {
		return path;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

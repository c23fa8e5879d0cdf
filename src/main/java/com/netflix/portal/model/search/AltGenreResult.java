/*
 * A genre result whose full constructor changes the type from GENRE to ALTGENRE.
 */
package com.netflix.portal.model.search;

public class AltGenreResult extends GenreResult {

	public AltGenreResult() {
		super();
	}
	public AltGenreResult(int id, String name, String description) {
		super(id, name, description);
		setDataType(ResultType.ALTGENRE);
	}


}

/*
 * A search result for a genre with a description and an optional logo id; the full constructor
 * marks it GENRE, which AltGenreResult then overwrites.
 */
package com.netflix.portal.model.search;

public class GenreResult extends SearchResult {

    private String description;
    private Integer logoId;

    public GenreResult() {
        super();
    }
    public GenreResult(int id, String name, String description) {
        super(id, name, ResultType.GENRE);
        this.description = description;

    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
	public Integer getLogoId() {
		return logoId;
	}
	public void setLogoId(Integer logoId) {
		this.logoId = logoId;
	}
}

/*
 * Base type for every search result, holding an id, a name, the result type and optional parent,
 * top title and strack ids. Jackson reads the dataType property to choose which subclass to build,
 * and the subclass constructors set dataType so the value written out matches the class.
 */
package com.netflix.portal.model.search;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * On reading, the dataType value picks the subclass by name; a value with no mapping, such as
 * UNKNOWN, or a missing dataType gives a plain SearchResult through defaultImpl. EXISTING_PROPERTY
 * with visible true reuses the dataType field itself rather than adding a separate type property.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSubTypes({ @JsonSubTypes.Type(name = "MOVIES", value = MovieResult.class), @JsonSubTypes.Type(name = "TV", value = ShowResult.class),
		@JsonSubTypes.Type(name = "PEOPLE", value = PersonResult.class), @JsonSubTypes.Type(name = "GENRE", value = GenreResult.class),
		@JsonSubTypes.Type(name = "ALTGENRE", value = AltGenreResult.class),
		@JsonSubTypes.Type(name = "COLLECTION", value = CollectionResult.class) })
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "dataType", defaultImpl = SearchResult.class, visible = true)
public class SearchResult {

	/**
	 * Enum to represent type of results
	 *
	 */
	public enum ResultType {
		/**
		 * Enum text with no matching constant is read as UNKNOWN through JsonEnumDefaultValue,
		 * provided the mapper has READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE enabled.
		 */
		MOVIES, TV, PEOPLE, GENRE, ALTGENRE, COLLECTION, @JsonEnumDefaultValue
		UNKNOWN
	};

	private int id;
	private String name;
	private ResultType dataType;
	private Integer parentId;
	private Integer topTitleId;
    private String strackid;

	public SearchResult() {
		super();
	}

	public SearchResult(int id, String name, ResultType type) {
		super();
		this.id = id;
		this.name = name;
		dataType = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ResultType getDataType() {
		return dataType;
	}

	public void setDataType(ResultType dataType) {
		this.dataType = dataType;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
	public Integer getTopTitleId() {
		return topTitleId;
	}

	public void setTopTitleId(Integer topTitleId) {
		this.topTitleId = topTitleId;
	}

    // The field is strackid, but Jackson takes the name from these accessors, so the JSON property
    // is strackId.
    public String getStrackId() {
        return this.strackid;
    }

    public void setStrackId(String strackid) {
        this.strackid = strackid;
    }
}

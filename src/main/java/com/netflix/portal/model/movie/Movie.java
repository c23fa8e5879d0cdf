/*
 * Describes one catalog title (ratings, year, length, rental state, queue position, related and
 * similar titles, people, genres, formats, awards and history) and tells Jackson how to read and
 * write the title family. When JSON is read, the existing "type" property picks the concrete class
 * among Movie, Show, Series and SeriesDisc. That property stays visible, so its value also lands
 * in the type field. Input without it falls back to Movie. Movie keeps its own rentState and
 * history fields and overrides the base accessors for them, so for Movie instances those values
 * live here rather than in MovieBase.
 */
package com.netflix.portal.model.movie;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * Listed properties are written first, in this order; properties not listed, such as similars,
 * moods, genres, director and actor, follow after them.
 */
@JsonPropertyOrder(value =
	{"type", "id", "parentId", "name", "primaryGenre", "aRating", "cRating", "prediction", "numRatings", "mpaa", "year", 
	"length", "rentState", "rentStateDD", "queuePosition", "streamable", "trailerURL", "synopsis", "history", "format", 
	"boxarts", "awards", "relatedCollectionMovies", "relatedOrderedSet"})
@JsonSubTypes(value = {@JsonSubTypes.Type(value = Movie.class, name = "STANDALONEDISC"), @JsonSubTypes.Type(value = Show.class, name = "SHOW"),
		@JsonSubTypes.Type(value = Series.class, name = "SERIES"), @JsonSubTypes.Type(value = SeriesDisc.class, name = "SERIESDISC")})
@JsonTypeInfo(defaultImpl = Movie.class, use = JsonTypeInfo.Id.NAME, visible = true, property = "type", include = JsonTypeInfo.As.EXISTING_PROPERTY)
public class Movie extends MovieBase {
	private String primaryGenre;
	private Integer parentId;
	private Float aRating;
	private Float cRating;
	private Float prediction;
	private Integer numRatings;
	private String mpaa;
	private Integer year;
	private Integer length;
	private List<MovieBase> similars;
	private List<MovieBase> relatedCollectionMovies;
	private List<MovieBase> relatedOrderedSet;
	private RentState rentState;
	// A second rental state held beside rentState; the two are independent and are set separately.
	private RentState rentStateDD;
	private Integer queuePosition;
	private List<AltGenre> moods;
	private List<MovieBase> genres;
	private List<FormatInfo> format;
	private List<MovieBase> director;
	private List<MovieBase> actor;
	private String trailerURL;
	// Primitive, so it defaults to false and can never be null.
	private boolean streamable;
	private CommonSenseMedia commonSenseMedia;
	private History history;
	private String synopsis;
	private List<MovieBase> recommendedBy;
	private Integer topTitleId;
	private List<Award> awards;

	public Movie() {
	}

	public Movie(final int id, final String name) {
		super(id, name);
	}

	public Movie(final int id, final String name, final Type type) {
		super(id, name);
		this.type = type;
	}

	// Type.valueOf needs the exact constant name, e.g. "SERIES"; an unmatched string throws
	// IllegalArgumentException and null throws NullPointerException, so the UNKNOWN fallback does
	// not apply here.
	public Movie(final int id, final String name, final String type) {
		super(id, name);
		this.type = Type.valueOf(type);
	}

	// Passes a null name to the base constructor, so only id and boxarts are filled.
	public Movie(final int id, final List<Boxart> boxarts) {
		super(id, null, boxarts);
	}

	public Movie(final int id, final String name, final List<Boxart> boxarts) {
		super(id, name, boxarts);
	}

	// cRating comes before aRating in this parameter list. length is a primitive int boxed into
	// the Integer field, and type goes through the same Type.valueOf lookup as the String
	// constructor.
	public Movie(final int id, final String name, final Float cRating, final Float aRating, final Float prediction,
	             final int length, final String mpaa, final Integer year, final String type) {
		super(id, name);
		this.aRating = aRating;
		this.cRating = cRating;
		this.prediction = prediction;
		this.length = length;
		this.mpaa = mpaa;
		this.year = year;
		this.type = Type.valueOf(type);
	}

	public String getPrimaryGenre() {
		return primaryGenre;
	}

	public void setPrimaryGenre(String primaryGenre) {
		this.primaryGenre = primaryGenre;
	}

	public Integer getLength() {
		return length;
	}

	// Takes a primitive, so length can be set to any int but cannot be set back to null through
	// this setter; the getter still returns the boxed Integer.
	public void setLength(int length) {
		this.length = length;
	}

	public Integer getNumRatings() {
		return numRatings;
	}

	// Same primitive-parameter shape as setLength, so numRatings cannot be cleared to null here.
	public void setNumRatings(int numRatings) {
		this.numRatings = numRatings;
	}

	public String getMpaa() {
		return mpaa;
	}

	public void setMpaa(String mpaa) {
		this.mpaa = mpaa;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Float getaRating() {
		return aRating;
	}

	public void setaRating(Float aRating) {
		this.aRating = aRating;
	}

	public Float getcRating() {
		return cRating;
	}

	public void setcRating(Float cRating) {
		this.cRating = cRating;
	}

	public Float getPrediction() {
		return prediction;
	}

	public void setPrediction(Float prediction) {
		this.prediction = prediction;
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

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public List<MovieBase> getSimilars() {
		return similars;
	}

	public void setSimilars(List<MovieBase> similars) {
		this.similars = similars;
	}

	public List<MovieBase> getRelatedCollectionMovies() {
		return relatedCollectionMovies;
	}

	public void setRelatedCollectionMovies(List<MovieBase> relatedCollectionMovies) {
		this.relatedCollectionMovies = relatedCollectionMovies;
	}

	public List<MovieBase> getRelatedOrderedSet() {
		return relatedOrderedSet;
	}

	public void setRelatedOrderedSet(List<MovieBase> relatedOrderedSet) {
		this.relatedOrderedSet = relatedOrderedSet;
	}

	// Overrides the base accessor to read Movie's own field, so for a Movie the value is never
	// stored in MovieBase's private rentState.
	@Override
	public RentState getRentState() {
		return rentState;
	}

	// Must stay overridden together with the getter; otherwise a value written through one field
	// would be read back from the other.
	@Override
	public void setRentState(RentState rentState) {
		this.rentState = rentState;
	}

	public RentState getRentStateDD() {
		return rentStateDD;
	}

	public void setRentStateDD(RentState rentStateDD) {
		this.rentStateDD = rentStateDD;
	}

	public Integer getQueuePosition() {
		return queuePosition;
	}

	public void setQueuePosition(Integer queuePosition) {
		this.queuePosition = queuePosition;
	}

	public List<AltGenre> getMoods() {
		return moods;
	}

	public void setMoods(List<AltGenre> moods) {
		this.moods = moods;
	}

	public List<MovieBase> getGenres() {
		return genres;
	}

	public void setGenres(List<MovieBase> genres) {
		this.genres = genres;
	}

	public List<FormatInfo> getFormat() {
		return format;
	}

	public void setFormat(List<FormatInfo> format) {
		this.format = format;
	}

	public List<MovieBase> getDirector() {
		return director;
	}

	public void setDirector(List<MovieBase> director) {
		this.director = director;
	}

	public List<MovieBase> getActor() {
		return actor;
	}

	public void setActor(List<MovieBase> actor) {
		this.actor = actor;
	}

	public String getTrailerURL() {
		return trailerURL;
	}

	public void setTrailerURL(String trailerURL) {
		this.trailerURL = trailerURL;
	}

    public boolean isStreamable() {
        return streamable;
    }

    public void setStreamable(boolean streamable) {
        this.streamable = streamable;
    }

	public CommonSenseMedia getCommonSenseMedia() {
		return commonSenseMedia;
	}

	public void setCommonSenseMedia(CommonSenseMedia commonSenseMedia) {
		this.commonSenseMedia = commonSenseMedia;
	}

	// As with rentState, history lives in Movie's own field. The getter and setter are overridden
	// as a pair so that reads and writes use the same storage.
	@Override
	public History getHistory() {
		return history;
	}

	@Override
	public void setHistory(History history) {
		this.history = history;
	}

	public List<MovieBase> getRecommendedBy() {
		return recommendedBy;
	}

	public void setRecommendedBy(List<MovieBase> recommendedBy) {
		this.recommendedBy = recommendedBy;
	}

	public List<Award> getAwards() {
		return awards;
	}

	public void setAwards(List<Award> awards) {
		this.awards = awards;
	}

	// Constants map to JSON by name; UNKNOWN replaces an unrecognized name only when the mapper
	// enables READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, and otherwise such input fails.
	public static enum RentState {
		RENT, SAVE, AT_HOME, IN_QUEUE, UNAVAILABLE, SAVED, @JsonEnumDefaultValue UNKNOWN
	}
}

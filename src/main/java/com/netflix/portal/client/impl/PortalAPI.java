/*
 * Declares the HTTP endpoints of a portal service as a Retrofit interface. A Retrofit instance
 * generates the implementation, and each method builds one request from its annotations and
 * returns an unexecuted Call. Nothing is sent until the caller runs execute or enqueue, and each
 * Call runs only once, so a retry needs clone. Arguments marked @Query go into the URL, those
 * marked @Field into a form-encoded body, and response bodies are turned into the model types by
 * the instance's converter factory. Paths start with a slash, so they resolve against the host of
 * the base URL and replace any path the base URL carries.
 */
package com.netflix.portal.client.impl;

import com.netflix.portal.model.account.AccountCreationResult;
import com.netflix.portal.model.account.Allocations;
import com.netflix.portal.model.account.ProratedAmount;
import com.netflix.portal.model.auth.CustomerInfo;
import com.netflix.portal.model.auth.ServiceCode;
import com.netflix.portal.model.movie.Billboards;
import com.netflix.portal.model.movie.FormatInfo;
import com.netflix.portal.model.movie.GenreList;
import com.netflix.portal.model.movie.Keyart;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.MovieCollectionList;
import com.netflix.portal.model.movie.MovieCollectionPage;
import com.netflix.portal.model.movie.MovieList;
import com.netflix.portal.model.movie.MoviePage;
import com.netflix.portal.model.queue.QueueUpdateResult;
import com.netflix.portal.model.queue.QueuesRentalsList;
import com.netflix.portal.model.reviews.ReviewItem;
import com.netflix.portal.model.reviews.ReviewsList;
import com.netflix.portal.model.search.SearchResults;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PortalAPI {

    /**
     * With no body parameter, Retrofit still sends this POST with an empty request body; a Void
     * result means any response body is discarded and only the status reaches the caller.
     */
    @POST("/account/acceptTermsOfUse")
    Call<Void> acceptTermsOfUse();

    /**
     * titleIds goes into the query string as one string, while each tracking vararg element
     * becomes its own repeated tracking[] form field. A null pos drops position from the URL,
     * because Retrofit omits null query values. Example: pos = 3 with tracking "a" and "b" yields
     * position=3 in the query and two tracking[] fields in the body, one with a and one with b.
     */
    @POST("/queue/addAll")
    @FormUrlEncoded
    Call<QueueUpdateResult> addAllToQueue(
            @Query("titleIds") String titleIds,
            @Query("position") Integer pos,
            @Field("tracking[]") String... tracking
    );

    @POST("/account/addGiftCard")
    @FormUrlEncoded
    Call<AccountCreationResult> addGiftCard(
            @Field("giftCode") String giftCode
    );

    @POST("/account/addMop")
    @FormUrlEncoded
    Call<AccountCreationResult> addMop(
            @Field("firstName") String firstName,
            @Field("lastName") String lastName,
            @Field("secureMopData") String secureMopData
    );

    @POST("/reviews/addReviewVote")
    @FormUrlEncoded
    Call<ReviewItem> addReviewVote(
            @Field("reviewId") String reviewId,
            @Field("helpful") Boolean helpful
    );

    /**
     * titleId and preferDD are primitives, so both are written to the query string on every call;
     * only pos can be left out, by passing null. Tracking values follow the same repeated-field
     * rule as addAllToQueue.
     */
    @POST("/queue/add")
    @FormUrlEncoded
    Call<QueueUpdateResult> addToQueue(
            @Query("titleId") int titleId,
            @Query("preferDD") boolean preferDD,
            @Query("position") Integer pos,
            @Field("tracking[]") String... tracking
    );

    @GET("/auth/mobileCheck")
    Call<Map<String, Boolean>> areMobileAppsSupported();

    @POST("/auth/authenticate_ldapuser")
    @FormUrlEncoded
    Call<Void> authenticateLdapuser(
            @Field("adminLogin") String adminLogin,
            @Field("password") String password
    );

    @POST("/account/cancelSubscription")
    @FormUrlEncoded
    Call<Void> cancelSubscription(
            @Field("stopShipping") boolean stopShipping
    );

    @POST("/account/cancelSubscriptionCancellation")
    Call<Void> cancelSubscriptionCancellation();

    /**
     * Both fields are primitives, so sendEmail is sent as the text true or false on every call and
     * cannot be omitted.
     */
    @POST("/account/changePlan")
    @FormUrlEncoded
    Call<Void> changePlan(
            @Field("planId") int planId,
            @Field("sendEmail") boolean sendEmail
    );

    /**
     * The format enum is written into the query by the Retrofit instance's string converter, which
     * falls back to the constant's toString. Renaming a FormatInfo.Format constant, or overriding
     * its toString, therefore changes what is sent.
     */
    @POST("/queue/change_format")
    Call<QueueUpdateResult> changeQueueItemFormat(
            @Query("titleId") int titleId,
            @Query("format") FormatInfo.Format format
    );

    /**
     * planId and isFreeTrial are always sent, while a null deviceType, visitorId, giftCode or
     * movieToAdd is left out of the form body. Several parameters travel under other names:
     * isFreeTrial as expectsFreeTrial, deviceType as dsrc and movieToAdd as movieIdToAdd.
     */
    @POST("/account/createAccount")
    @FormUrlEncoded
    Call<AccountCreationResult> createAccount(
            @Field("planId") long planId,
            @Field("expectsFreeTrial") boolean isFreeTrial,
            @Field("dsrc") String deviceType,
            @Field("visitorId") String visitorId,
            @Field("giftCode") String giftCode,
            @Field("movieIdToAdd") Integer movieToAdd
    );

    /**
     * rating is a float turned into text with String.valueOf, so a rating of 4 is sent as 4.0.
     */
    @POST("/reviews/create")
    @FormUrlEncoded
    Call<ReviewItem> createReview(
            @Field("titleId") int titleId,
            @Field("rating") float rating,
            @Field("reviewText") String reviewText,
            @Field("spoilerExists") boolean spoilerExists
    );

    @POST("/reviews/delete")
    @FormUrlEncoded
    Call<Void> deleteReview(
            @Field("reviewId") String reviewId
    );

    @GET("/queue/aggregated")
    Call<QueuesRentalsList> getAggregatedRentalHistory();

    /**
     * filter is a List, so Retrofit writes one filter[] query parameter per element in list order.
     * A null or empty list adds none, and excludedFilters travels as a single string. Example:
     * filter ["a", "b"] gives two filter[] parameters, the first with a and the second with b.
     */
    @GET("/titles/altgenre")
    Call<MovieList> getAltGenre(
            @Query("altGenreId") int altGenreId,
            @Query("sortType") String sortType,
            @Query("isSortAscending") boolean isAscending,
            @Query("pageNum") int pageNum,
            @Query("max_results") Integer maxResults,
            @Query("returnFilters") Boolean returnFilters,
            @Query("filter[]") List<String> filter,
            @Query("excludedFilters") String excludedFilters
    );

    /**
     * Takes the same paging and filter parameters as getGenre plus filterSeen, which, like
     * maxResults and returnFilters, is dropped from the URL when null.
     */
    @GET("/titles/audio_description")
    Call<MovieList> getAudioDescriptionTitles(
            @Query("genreId") int genreId,
            @Query("sortType") String sortType,
            @Query("isSortAscending") boolean isAscending,
            @Query("pageNum") int pageNum,
            @Query("max_results") Integer maxResults,
            @Query("filterSeen") Boolean filterSeen,
            @Query("returnFilters") Boolean returnFilters,
            @Query("filter[]") List<String> filter,
            @Query("excludedFilters") String excludedFilters
    );

    @GET("/titles/billboards")
    Call<Billboards> getBillboards(
            @Query("billboardArtVersion") Integer version
    );

    @GET("/account/getBlurayProratedPrice")
    Call<ProratedAmount> getBlurayProratedPrice();

    @GET("/titles/closed_captioned")
    Call<MovieList> getClosedCaptionTitles(
            @Query("genreId") int genreId,
            @Query("sortType") String sortType,
            @Query("isSortAscending") boolean isAscending,
            @Query("pageNum") int pageNum,
            @Query("max_results") Integer maxResults,
            @Query("filterSeen") Boolean filterSeen,
            @Query("returnFilters") Boolean returnFilters,
            @Query("filter[]") List<String> filter,
            @Query("excludedFilters") String excludedFilters
    );

    /**
     * filterOldTitles is a primitive and is sent on every request, whereas a null maxResults
     * leaves max_results out of the URL.
     */
    @GET("/titles/comingsoonandnewreleases")
    Call<MoviePage> getComingSoon(
            @Query("max_results") Integer maxResults,
            @Query("filterOldTitles") boolean filterOldTitles
    );

    @GET("/auth/config")
    Call<Map<String, String>> getConfig();

    @GET("/auth/login_info")
    Call<CustomerInfo> getCustomerInfo();

    @GET("/titles/genre")
    Call<MovieList> getGenre(
            @Query("genreId") int genreId,
            @Query("sortType") String sortType,
            @Query("isSortAscending") boolean isAscending,
            @Query("pageNum") int pageNum,
            @Query("max_results") Integer maxResults,
            @Query("returnFilters") Boolean returnFilters,
            @Query("filter[]") List<String> filter,
            @Query("excludedFilters") String excludedFilters
    );

    @GET("/titles/memberhome")
    Call<MoviePage> getMemberHome();

    /**
     * returnRoot always goes out as true or false; the response body is converted into a single
     * Movie by the registered converter.
     */
    @GET("/titles/moviedetail")
    Call<Movie> getMovie(
            @Query("titleId") int titleId,
            @Query("returnRoot") boolean returnRoot
    );

    @GET("/titles/getCollection")
    Call<MovieCollectionPage> getMovieCollection(
            @Query("collectionName") String collectionName
    );

    @GET("/titles/getCollectionList")
    Call<MovieCollectionList> getMovieCollectionList();

    @GET("/titles/getNewReleasePreviewMovies")
    Call<MovieList> getNewReleasePreviewMovies(
            @Query("max_results") Integer maxResults
    );

    @GET("/titles/newreleases")
    Call<MovieList> getNewReleases(
            @Query("sortType") String sortType,
            @Query("isSortAscending") boolean isAscending,
            @Query("pageNum") int pageNum,
            @Query("max_results") Integer maxResults
    );

    @GET("/titles/newreleases_page")
    Call<MoviePage> getNewReleasesPage(
            @Query("sortType") String sortType,
            @Query("isSortAscending") boolean isAscending,
            @Query("pageNum") int pageNum,
            @Query("max_results") Integer maxResults
    );

    @GET("/nonmember/billboardmovies")
    Call<Billboards> getNonmemberBillboards();

    @GET("/titles/getPopularMovies")
    Call<MovieList> getPopularMovies(
            @Query("sortType") String sortType,
            @Query("isSortAscending") boolean isAscending,
            @Query("pageNum") int pageNum,
            @Query("max_results") Integer maxResults
    );

    @GET("/titles/primaryGenres")
    Call<GenreList> getPrimaryGenres();

    @GET("/account/getProratedPrice")
    Call<ProratedAmount> getProratedPrice(
            @Query("newPlanId") int newPlanId
    );

    @GET("/account/getRegistrationStatus")
    Call<AccountCreationResult> getRegistrationStatus();

    @GET("/reviews/review")
    Call<ReviewItem> getReview(
            @Query("reviewId") String reviewId
    );

    @GET("/reviews/reviewdetail")
    Call<ReviewsList> getReviews(
            @Query("titleId") int titleId,
            @Query("pageNum") int pageNum
    );

    @GET("/titles/roles")
    Call<MovieList> getRoles(
            @Query("roleId") int roleId,
            @Query("sortType") String sortType
    );

    @GET("/auth/servicecode")
    Call<ServiceCode> getServiceCode();

    @GET("/titles/top100")
    Call<MovieList> getTop100();

    @GET("/titles/top_picks")
    Call<MovieList> getTopPicks(
            @Query("max_results") Integer maxResults,
            @Query("sortType") String sortType,
            @Query("isSortAscending") boolean isAscending,
            @Query("pageNum") int pageNum
    );

    /**
     * Unlike the paged title lists, max_results here is a primitive int and is sent on every call,
     * so 0 is sent as 0 rather than omitted.
     */
    @GET("/search/trendingnow")
    Call<List<String>> getTrendingNow(
            @Query("max_results") int maxResults
    );

    @GET("/nonmember/getWelcomeKeyart")
    Call<List<Keyart>> getWelcomeKeyart();

    @GET("/account/isCurrentTermsOfUse")
    Call<Boolean> isCurrentTermsOfUse();

    @POST("/auth/login")
    @FormUrlEncoded
    Call<CustomerInfo> login(
            @Field("email") String email,
            @Field("password") String password
    );

    @POST("/auth/logout")
    Call<Void> logout();

    /**
     * Both masquerade overloads target the same endpoint and differ only in naming the customer by
     * customerId or by email. Java picks between them by the static type of the first argument, so
     * a bare null literal there is ambiguous and needs a cast. A null customerId drops that field
     * from the body.
     */
    @POST("/auth/masquerade")
    @FormUrlEncoded
    Call<CustomerInfo> masquerade(
            @Field("customerId") Long customerId,
            @Field("adminLogin") String adminLogin,
            @Field("password") String password
    );

    /**
     * Here the customer is named by email address instead; adminLogin and password go in the same
     * form body in both overloads.
     */
    @POST("/auth/masquerade")
    @FormUrlEncoded
    Call<CustomerInfo> masquerade(
            @Field("email") String email,
            @Field("adminLogin") String adminLogin,
            @Field("password") String password
    );

    /**
     * Both titleId and position are primitives, so unlike addToQueue a position is required.
     * moveQueueItems below takes the ids as one preformatted string instead of a list.
     */
    @POST("/queue/move")
    Call<QueueUpdateResult> moveQueueItem(
            @Query("titleId") int titleId,
            @Query("position") int pos
    );

    @POST("/queue/moveall")
    Call<QueueUpdateResult> moveQueueItems(
            @Query("titleIds") String titleIds,
            @Query("position") int pos
    );

    @POST("/account/register")
    @FormUrlEncoded
    Call<AccountCreationResult> register(
            @Field("email") String email,
            @Field("password") String password
    );

    @POST("/auth/device_token")
    @FormUrlEncoded
    Call<Void> registerDeviceToken(
            @Field("deviceId") String deviceId,
            @Field("deviceToken") String deviceToken
    );

    /**
     * Carries titleIds in the query string, since no body is declared. The ids arrive as one
     * string, so joining and separating them is up to the caller.
     */
    @DELETE("/queue/deleteAll")
    Call<QueueUpdateResult> removeAllFromQueue(
            @Query("titleIds") String titleIds
    );

    @DELETE("/queue/delete")
    Call<QueueUpdateResult> removeFromQueue(
            @Query("titleId") int titleId
    );

    @POST("/auth/report")
    @FormUrlEncoded
    Call<Void> report(
            @FieldMap Map<String, String> params
    );

    @GET("/search/searchall")
    Call<SearchResults> searchAll(
            @Query("term") String query,
            @Query("includeAltGenres") boolean includeAltGenres,
            @Query("includeCollection") boolean includeCollection
    );

    @POST("/account/setAddress")
    @FormUrlEncoded
    Call<AccountCreationResult> setAddress(
            @Field("firstName") String firstName,
            @Field("lastName") String lastName,
            @Field("streetAddress1") String streetAddress1,
            @Field("streetAddress2") String streetAddress2,
            @Field("company") String company,
            @Field("city") String city,
            @Field("state") String state,
            @Field("zip") String zip
    );

    /**
     * One request mixes locations: titleId goes in the URL, while strackId, type and term go in
     * the form body, and any of those three that is null is dropped.
     */
    @POST("/search/logclick")
    @FormUrlEncoded
    Call<Void> setLogClick(
            @Query("titleId") int titleId,
            @Field("strackId") String strackId,
            @Field("type") String type,
            @Field("term") String term
    );

    @POST("/account/setMaxOutAllocations")
    Call<Void> setMaxOutAllocations(@Body Allocations allocations);

    @POST("/account/setPreferredMedia")
    @FormUrlEncoded
    Call<Void> setPreferredMediaType(
            @Field("mediaType") String mediaType
    );

    /**
     * rating is a boxed Float, so passing null omits the rating field while titleId is still sent.
     */
    @POST("/titles/rating")
    @FormUrlEncoded
    Call<Void> setRating(
            @Query("titleId") int titleId,
            @Field("rating") Float rating
    );

    @POST("/reviews/setReviewFlags")
    @FormUrlEncoded
    Call<Void> setReviewFlags(
            @Field("reviewId") String reviewId,
            @Field("flags") String flags
    );

    /**
     * All three values travel in the query string of a POST with an empty body, and each is
     * omitted when null; a switch without a PIN simply leaves profileAccessPin out. profileId is
     * sent as profileGuid and masqueradeAs as masquerader.
     */
    @POST("/auth/switch_profile")
    Call<CustomerInfo> switchProfile(
            @Query("profileGuid") String profileId,
            @Query("masquerader") String masqueradeAs,
            @Query("profileAccessPin") String accessPin
    );

    @POST("/reviews/update")
    @FormUrlEncoded
    Call<ReviewItem> updateReview(
            @Field("reviewId") String reviewId,
            @Field("rating") float rating,
            @Field("reviewText") String reviewText,
            @Field("spoilerExists") boolean spoilerExists
    );

    /**
     * movieId is sent as seriesMovieId, and format uses the same string conversion as
     * changeQueueItemFormat; all three values are primitives or required and appear on every
     * request.
     */
    @POST("/queue/updateSeriesMedia")
    Call<QueueUpdateResult> updateSeriesMedia(
            @Query("seriesMovieId") int movieId,
            @Query("format") FormatInfo.Format format,
            @Query("position") int pos
    );
}

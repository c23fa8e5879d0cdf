/*
 * Binds one search result row in a RecyclerView to a movie, TV show, person, genre or collection
 * result. The tab position is fixed when the holder is built and selects both the layout views to
 * look up and the result subtype that bindSearchResult casts to. The dedicated tabs cache their
 * views once in the constructor. The all tab instead looks its views up on every bind, because one
 * row layout holds slots for every result kind and each bind must show one set and hide the rest.
 * Clicks report the row index to an AdapterView.OnItemClickListener, images load through Images,
 * and text formatting comes from SearchUtils.
 */
package com.elmenix.kryten.search;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.util.Images;
import com.netflix.portal.model.movie.Boxart;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.search.CollectionResult;
import com.netflix.portal.model.search.GenreResult;
import com.netflix.portal.model.search.MovieResult;
import com.netflix.portal.model.search.PersonResult;
import com.netflix.portal.model.search.SearchResult;
import com.netflix.portal.model.search.ShowResult;

/**
 * Fields for every result kind live on one holder. Only the fields for the holder's tab are
 * assigned in the constructor; in the all tab, each bind reassigns the fields it touches.
 */
public class SearchResultHolder extends RecyclerView.ViewHolder {
    /**
     * Shared by the movie, TV, people and genre tabs, and reassigned to the all-tab slots during
     * each all-tab bind.
     */
    protected ImageView boxArt;
    protected TextView title;

    private TextView displayYear;
    private TextView MPAA_movie;
    private TextView length;

    private TextView tvYear;
    private TextView MPAA_tv;
    private TextView seasonNo;
    private TextView roles;

    private TextView genreType;
    private TextView genreTitle;
    private ImageView genreBoxArt;

    private TextView collectionName;
    private ImageView keyartImageView;

    /**
     * Used for image loading, string lookups and resolving genre drawables by name.
     */
    private Context context;
    private View itemView;
    /**
     * 0 = all, 1 = movies, 2 = TV shows, 3 = people, 4 = genres, 5 = collections; bindSearchResult
     * switches on the same value.
     */
    private int tabPosition;

    /**
     * The tab must match the layout the view was inflated from, otherwise findViewById returns
     * null and the later setText or setVisibility calls throw.
     */
    public SearchResultHolder(View view, Context context, int tabPosition) {
        super(view);
        this.context = context;
        this.tabPosition = tabPosition;
        this.itemView = view;
        switch (tabPosition) {
            // Nothing is cached here because bindSearchResultForAllTab finds the views for
            // whichever result type it is given.
            case 0: // all
                break;
            case 1: // movies
                boxArt = view.findViewById(R.id.search_result_movie_boxart);
                title = view.findViewById(R.id.search_result_movie_title);
                displayYear = view.findViewById(R.id.search_result_movie_year);
                MPAA_movie = view.findViewById(R.id.search_result_movie_MPAA);
                length = view.findViewById(R.id.search_result_movie_length);
                break;
            case 2: // TV shows
                boxArt = view.findViewById(R.id.search_result_tv_boxart);
                title = view.findViewById(R.id.search_result_tv_title);
                tvYear = view.findViewById(R.id.search_result_tv_year);
                MPAA_tv = view.findViewById(R.id.search_result_tv_MPAA);
                seasonNo = view.findViewById(R.id.search_result_tv_season);
                break;
            case 3: // People
                boxArt = view.findViewById(R.id.search_result_people_boxart);
                title = view.findViewById(R.id.search_result_people_title);
                roles = view.findViewById(R.id.search_result_people_roles);
                break;
            case 4: // Genres
                boxArt = view.findViewById(R.id.search_result_genre_boxart);
                title = view.findViewById(R.id.search_result_genre_title);
                genreType = view.findViewById(R.id.search_result_genre_type);
            case 5: // Collections
                keyartImageView = view.findViewById(R.id.search_result_collection_keyart);
                collectionName = view.findViewById(R.id.search_result_collection_title);
                break;
        }
    }

    /**
     * Called on each bind; searchResult must be the subtype for this holder's tab, for example
     * MovieResult on tab 1, or the cast throws ClassCastException; other tab values only set the
     * click listener.
     */
    public void bindSearchResult(SearchResult searchResult, int index, AdapterView.OnItemClickListener listener) {
        // A fresh listener is set on every bind, so a recycled row reports the index of the item
        // it now shows rather than an earlier one.
        itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Parent and view are passed as null and the id as 0, so receivers can rely only
                // on the position.
                listener.onItemClick(null, null, index, 0);
            }
        });
        switch (tabPosition) {
            case 0: // all
                bindSearchResultForAllTab(searchResult);
                break;
            case 1: // movies
                MovieResult movieResult = (MovieResult) searchResult;
                // The result is wrapped in a MovieBase so the Images helper can choose the box
                // art; tab 2 builds the same wrapper with type SHOW.
                MovieBase movieBase = new MovieBase(movieResult.getId(), movieResult.getName(), movieResult.getBoxarts(),  MovieBase.Type.STANDALONEDISC);
                Images.loadBoxshotThumbnailImage(context, movieBase, Boxart.GHD, boxArt, false);
                if (movieResult.getName() != null) {
                    title.setText(movieResult.getName());
                }
                if (movieResult.getYear() != null) {
                    // The Integer year is unboxed and printed as a number, e.g. 1999 becomes
                    // "1999".
                    displayYear.setText(Integer.toString(movieResult.getYear()));
                }
                // Visibility is set on both branches so a recycled row whose rating was hidden
                // shows it again when the next result has one.
                if (movieResult.getMpaa() != null) {
                    MPAA_movie.setText(movieResult.getMpaa());
                    MPAA_movie.setVisibility(View.VISIBLE);
                } else {
                    MPAA_movie.setVisibility(View.GONE);
                }
                if (movieResult.getLength() != null) {
                    // Minutes become hours and minutes, e.g. 135 gives "2h 15m".
                    length.setText(SearchUtils.displayableLength(movieResult.getLength()));
                }
                break;
            case 2: // TV shows
                ShowResult showResult = (ShowResult) searchResult;
                MovieBase showBase = new MovieBase(showResult.getId(), showResult.getName(), showResult.getBoxarts(),  MovieBase.Type.SHOW);
                Images.loadBoxshotThumbnailImage(context, showBase, Boxart.GHD, boxArt, false);
                if (showResult.getName() != null) {
                    title.setText(showResult.getName());
                }
                if (showResult.getDisplayYear() != null) {
                    tvYear.setText(showResult.getDisplayYear());
                }
                if (showResult.getMpaa() != null) {
                    MPAA_tv.setText(showResult.getMpaa());
                    MPAA_tv.setVisibility(View.VISIBLE);
                } else {
                    MPAA_tv.setVisibility(View.GONE);
                }
                // The season count is a primitive int, so it is always written, e.g. 1 gives "1
                // season" and 4 gives "4 seasons".
                seasonNo.setText(SearchUtils.displayNumbersOfSeasons(showResult.getNumberOfSeasons()));
                break;
            case 3: // People
                PersonResult personResult = (PersonResult) searchResult;
                // Person images are requested by the person id turned into a string.
                Images.loadPersonBoxshotImage(context, Integer.toString(personResult.getId()), boxArt, false);
                if (personResult.getName() != null) {
                    title.setText(personResult.getName());
                }
                if (personResult.getCrewTypes() != null) {
                    roles.setText(SearchUtils.displayableCrewTypes(personResult.getCrewTypes()));
                }
                break;
            case 4: // Genres
                GenreResult genreResult = (GenreResult) searchResult;
                // A result without a logo id falls back to the fixed id 315.
                Integer logoId = (null != genreResult.getLogoId()) ? genreResult.getLogoId() : 315;
                if (logoId != null) {
                    String drawableName = "genre_" + logoId;
                    // The drawable is resolved by name at run time, e.g. logo 42 looks up
                    // "genre_42"; getIdentifier returns 0 when no drawable has that name.
                    int resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
                    boxArt.setImageResource(resId);
                }
                if (genreResult.getName() != null) {
                    title.setText(genreResult.getName());
                }
                // A description takes priority; an alternate genre without one gets the fixed
                // altgenre string, and a plain genre without one keeps its current text.
                if (genreResult.getDescription() != null) {
                    genreType.setText(genreResult.getDescription());
                } else if (searchResult.getDataType() == SearchResult.ResultType.ALTGENRE) {
                    genreType.setText(context.getString(R.string.altgenre));
                }
                break;
            case 5: // Collections
                CollectionResult collectionResult = (CollectionResult) searchResult;
                collectionName.setText(collectionResult.getName());
                // The collection key art is loaded from a movie's artwork id, using the largest
                // box art size the Images helper defines for thumbnails.
                int artworkId = collectionResult.getArtworkMovieId();
                Images.loadArtworkThumbnailImage(context, Integer.toString(artworkId), Images.largestBoxartForThumbnail, keyartImageView, true);
                break;
        }
    }

    /**
     * Each branch finds and shows the views for its result type, then hides every slot belonging
     * to the other types, so a recycled row that held another kind shows nothing left over. A type
     * that matches no branch leaves the row exactly as its previous bind left it.
     */
    public void bindSearchResultForAllTab(SearchResult searchResult) {
        SearchResult.ResultType resultType = searchResult.getDataType();
        if (SearchResult.ResultType.MOVIES == resultType) {
            MovieResult movieResult = (MovieResult) searchResult;

            // The views are looked up again on each bind; on the all tab the fields start null,
            // and an earlier bind may have pointed them at other slots.
            boxArt = itemView.findViewById(R.id.search_result_all_boxart);
            title = itemView.findViewById(R.id.search_result_all_title);
            displayYear = itemView.findViewById(R.id.search_result_all_movie_year);
            MPAA_movie = itemView.findViewById(R.id.search_result_all_movie_MPAA);
            length = itemView.findViewById(R.id.search_result_all_movie_length);
            boxArt.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            displayYear.setVisibility(View.VISIBLE);
            // The rating is made visible first and hidden below only when absent, so the default
            // must stay before the null check.
            MPAA_movie.setVisibility(View.VISIBLE);
            length.setVisibility(View.VISIBLE);
            MovieBase movieBase = new MovieBase(movieResult.getId(), movieResult.getName(), movieResult.getBoxarts(),  MovieBase.Type.STANDALONEDISC);
            Images.loadBoxshotThumbnailImage(context, movieBase, Boxart.GHD, boxArt, false);
            if (movieResult.getName() != null) {
                title.setText(movieResult.getName());
            } else {
                // Only the title is skipped when the name is missing; the rest of the row is still
                // bound.
                Log.e(getClass().getName(), "movie " + movieResult.getId() + " does not have name");
            }
            if (movieResult.getYear() != null) {
                displayYear.setText(Integer.toString(movieResult.getYear()));
            }
            if (movieResult.getMpaa() != null) {
                MPAA_movie.setText(movieResult.getMpaa());
            } else {
                MPAA_movie.setVisibility(View.GONE);
            }
            if (movieResult.getLength() != null) {
                length.setText(SearchUtils.displayableLength(movieResult.getLength()));
            }

            // The remaining slots are looked up just to hide them.
            tvYear = itemView.findViewById(R.id.search_result_all_tv_year);
            MPAA_tv = itemView.findViewById(R.id.search_result_all_tv_MPAA);
            seasonNo = itemView.findViewById(R.id.search_result_all_tv_season);
            roles = itemView.findViewById(R.id.search_result_all_people_roles);
            genreType = itemView.findViewById(R.id.search_result_all_genre_type);
            genreBoxArt = itemView.findViewById(R.id.search_result_genre_boxart);
            genreTitle = itemView.findViewById(R.id.search_result_all_genre_title);
            collectionName = itemView.findViewById(R.id.search_result_all_collection_title);
            keyartImageView = itemView.findViewById(R.id.search_result_all_collection_keyart);
            tvYear.setVisibility(View.GONE);
            MPAA_tv.setVisibility(View.GONE);
            seasonNo.setVisibility(View.GONE);
            roles.setVisibility(View.GONE);
            genreType.setVisibility(View.GONE);
            genreBoxArt.setVisibility(View.GONE);
            genreTitle.setVisibility(View.GONE);
            collectionName.setVisibility(View.GONE);
            keyartImageView.setVisibility(View.GONE);

        } else if (SearchResult.ResultType.TV == resultType) {
            // The show branch uses the same box art and title slots as movies, with the TV year,
            // rating and season slots.
            boxArt = itemView.findViewById(R.id.search_result_all_boxart);
            title = itemView.findViewById(R.id.search_result_all_title);
            tvYear = itemView.findViewById(R.id.search_result_all_tv_year);
            MPAA_tv = itemView.findViewById(R.id.search_result_all_tv_MPAA);
            seasonNo = itemView.findViewById(R.id.search_result_all_tv_season);
            boxArt.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            tvYear.setVisibility(View.VISIBLE);
            MPAA_tv.setVisibility(View.VISIBLE);
            seasonNo.setVisibility(View.VISIBLE);

            ShowResult showResult = (ShowResult) searchResult;
            MovieBase movieBase = new MovieBase(showResult.getId(), showResult.getName(), showResult.getBoxarts(),  MovieBase.Type.SHOW);
            Images.loadBoxshotThumbnailImage(context, movieBase, Boxart.GHD, boxArt, false);
            if (showResult.getName() != null) {
                title.setText(showResult.getName());
            } else {
                Log.e(getClass().getName(), "movie " + showResult.getId() + " does not have name");
            }
            if (showResult.getDisplayYear() != null) {
                tvYear.setText(showResult.getDisplayYear());
            }
            if (showResult.getMpaa() != null) {
                MPAA_tv.setText(showResult.getMpaa());
            } else {
                // Shown above and hidden here only when the show has no rating.
                MPAA_tv.setVisibility(View.GONE);
            }
            seasonNo.setText(SearchUtils.displayNumbersOfSeasons(showResult.getNumberOfSeasons()));

            // The movie, people, genre and collection slots are hidden so they do not keep a
            // previous row's content.
            displayYear = itemView.findViewById(R.id.search_result_all_movie_year);
            MPAA_movie = itemView.findViewById(R.id.search_result_all_movie_MPAA);
            length = itemView.findViewById(R.id.search_result_all_movie_length);
            roles = itemView.findViewById(R.id.search_result_all_people_roles);
            genreType = itemView.findViewById(R.id.search_result_all_genre_type);
            genreBoxArt = itemView.findViewById(R.id.search_result_genre_boxart);
            genreTitle = itemView.findViewById(R.id.search_result_all_genre_title);
            collectionName = itemView.findViewById(R.id.search_result_all_collection_title);
            keyartImageView = itemView.findViewById(R.id.search_result_all_collection_keyart);
            displayYear.setVisibility(View.GONE);
            MPAA_movie.setVisibility(View.GONE);
            length.setVisibility(View.GONE);
            roles.setVisibility(View.GONE);
            genreType.setVisibility(View.GONE);
            genreBoxArt.setVisibility(View.GONE);
            genreTitle.setVisibility(View.GONE);
            collectionName.setVisibility(View.GONE);
            keyartImageView.setVisibility(View.GONE);

        } else if (SearchResult.ResultType.PEOPLE == resultType) {
            // People are drawn in the genre image and title slots, and the main box art and title
            // are hidden further down.
            genreBoxArt = itemView.findViewById(R.id.search_result_genre_boxart);
            genreTitle = itemView.findViewById(R.id.search_result_all_genre_title);
            roles = itemView.findViewById(R.id.search_result_all_people_roles);
            genreBoxArt.setVisibility(View.VISIBLE);
            genreTitle.setVisibility(View.VISIBLE);
            roles.setVisibility(View.VISIBLE);

            PersonResult personResult = (PersonResult) searchResult;
            // The person image goes into genreBoxArt, not boxArt.
            Images.loadPersonBoxshotImage(context, Integer.toString(personResult.getId()), genreBoxArt, false);
            if (personResult.getName() != null) {
                genreTitle.setText(personResult.getName());
            } else {
                Log.e(getClass().getName(), "movie " + personResult.getId() + " does not have name");
            }
            if (personResult.getCrewTypes() != null) {
                roles.setText(SearchUtils.displayableCrewTypes(personResult.getCrewTypes()));
            }

            displayYear = itemView.findViewById(R.id.search_result_all_movie_year);
            MPAA_movie = itemView.findViewById(R.id.search_result_all_movie_MPAA);
            length = itemView.findViewById(R.id.search_result_all_movie_length);
            tvYear = itemView.findViewById(R.id.search_result_all_tv_year);
            MPAA_tv = itemView.findViewById(R.id.search_result_all_tv_MPAA);
            seasonNo = itemView.findViewById(R.id.search_result_all_tv_season);
            genreType = itemView.findViewById(R.id.search_result_all_genre_type);
            // boxArt and title are hidden here because this branch puts the person's picture and
            // name in the genre slots.
            boxArt = itemView.findViewById(R.id.search_result_all_boxart);
            title = itemView.findViewById(R.id.search_result_all_title);
            collectionName = itemView.findViewById(R.id.search_result_all_collection_title);
            keyartImageView = itemView.findViewById(R.id.search_result_all_collection_keyart);
            displayYear.setVisibility(View.GONE);
            MPAA_movie.setVisibility(View.GONE);
            length.setVisibility(View.GONE);
            tvYear.setVisibility(View.GONE);
            MPAA_tv.setVisibility(View.GONE);
            seasonNo.setVisibility(View.GONE);
            genreType.setVisibility(View.GONE);
            boxArt.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            collectionName.setVisibility(View.GONE);
            keyartImageView.setVisibility(View.GONE);

        }   else if (SearchResult.ResultType.GENRE == resultType || SearchResult.ResultType.ALTGENRE == resultType) {
            // Genre and alternate genre results share this branch and use the same logo fallback
            // and description rule as tab 4.
            genreBoxArt = itemView.findViewById(R.id.search_result_genre_boxart);
            genreTitle = itemView.findViewById(R.id.search_result_all_genre_title);
            genreType = itemView.findViewById(R.id.search_result_all_genre_type);
            genreType.setVisibility(View.VISIBLE);
            genreBoxArt.setVisibility(View.VISIBLE);
            genreTitle.setVisibility(View.VISIBLE);

            GenreResult genreResult = (GenreResult) searchResult;
            // The logo id is unboxed; when it is absent the fixed fallback 315 gives the drawable
            // name "genre_315".
            int genreId = (null != genreResult.getLogoId()) ? genreResult.getLogoId().intValue() : 315;
            String genreFileName = "genre_" + genreId;
            int resId = context.getResources().getIdentifier(genreFileName, "drawable", context.getPackageName());
            genreBoxArt.setImageResource(resId);
            if (genreResult.getName() != null) {
                genreTitle.setText(genreResult.getName());
            } else {
                Log.e(getClass().getName(), "movie " + genreResult.getId() + " does not have name");
            }
            if (genreResult.getDescription() != null) {
                genreType.setText(genreResult.getDescription());
            } else if (SearchResult.ResultType.ALTGENRE == resultType) {
                genreType.setText(context.getString(R.string.altgenre));
            }

            boxArt = itemView.findViewById(R.id.search_result_all_boxart);
            title = itemView.findViewById(R.id.search_result_all_title);
            displayYear = itemView.findViewById(R.id.search_result_all_movie_year);
            MPAA_movie = itemView.findViewById(R.id.search_result_all_movie_MPAA);
            length = itemView.findViewById(R.id.search_result_all_movie_length);
            tvYear = itemView.findViewById(R.id.search_result_all_tv_year);
            MPAA_tv = itemView.findViewById(R.id.search_result_all_tv_MPAA);
            seasonNo = itemView.findViewById(R.id.search_result_all_tv_season);
            roles = itemView.findViewById(R.id.search_result_all_people_roles);
            collectionName = itemView.findViewById(R.id.search_result_all_collection_title);
            keyartImageView = itemView.findViewById(R.id.search_result_all_collection_keyart);
            boxArt.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            displayYear.setVisibility(View.GONE);
            MPAA_movie.setVisibility(View.GONE);
            length.setVisibility(View.GONE);
            tvYear.setVisibility(View.GONE);
            MPAA_tv.setVisibility(View.GONE);
            seasonNo.setVisibility(View.GONE);
            roles.setVisibility(View.GONE);
            collectionName.setVisibility(View.GONE);
            keyartImageView.setVisibility(View.GONE);

        } else if (SearchResult.ResultType.COLLECTION == resultType) {
            // Collections show only their name and key art; every other slot is hidden below.
            CollectionResult collectionResult = (CollectionResult) searchResult;
            collectionName = itemView.findViewById(R.id.search_result_all_collection_title);
            keyartImageView = itemView.findViewById(R.id.search_result_all_collection_keyart);
            collectionName.setVisibility(View.VISIBLE);
            keyartImageView.setVisibility(View.VISIBLE);

            collectionName.setText(collectionResult.getName());
            int artworkId = collectionResult.getArtworkMovieId();
            // The image call uses the same arguments as tab 5.
            Images.loadArtworkThumbnailImage(context, Integer.toString(artworkId), Images.largestBoxartForThumbnail, keyartImageView, true);

            boxArt = itemView.findViewById(R.id.search_result_all_boxart);
            title = itemView.findViewById(R.id.search_result_all_title);
            displayYear = itemView.findViewById(R.id.search_result_all_movie_year);
            MPAA_movie = itemView.findViewById(R.id.search_result_all_movie_MPAA);
            length = itemView.findViewById(R.id.search_result_all_movie_length);
            tvYear = itemView.findViewById(R.id.search_result_all_tv_year);
            MPAA_tv = itemView.findViewById(R.id.search_result_all_tv_MPAA);
            seasonNo = itemView.findViewById(R.id.search_result_all_tv_season);
            roles = itemView.findViewById(R.id.search_result_all_people_roles);
            genreBoxArt = itemView.findViewById(R.id.search_result_genre_boxart);
            genreTitle = itemView.findViewById(R.id.search_result_all_genre_title);
            genreType = itemView.findViewById(R.id.search_result_all_genre_type);
            boxArt.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            displayYear.setVisibility(View.GONE);
            MPAA_movie.setVisibility(View.GONE);
            length.setVisibility(View.GONE);
            tvYear.setVisibility(View.GONE);
            MPAA_tv.setVisibility(View.GONE);
            seasonNo.setVisibility(View.GONE);
            roles.setVisibility(View.GONE);
            genreType.setVisibility(View.GONE);
            genreBoxArt.setVisibility(View.GONE);
            genreTitle.setVisibility(View.GONE);
        }
    }
}

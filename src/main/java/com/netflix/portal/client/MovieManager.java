package com.netflix.portal.client;

import com.netflix.portal.client.impl.DefaultPortalCallback;
import com.netflix.portal.client.impl.LRUCache;
import com.netflix.portal.model.movie.Billboards;
import com.netflix.portal.model.movie.Disc;
import com.netflix.portal.model.movie.GenreList;
import com.netflix.portal.model.movie.Keyart;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.movie.MovieCollectionList;
import com.netflix.portal.model.movie.MovieCollectionPage;
import com.netflix.portal.model.movie.MovieList;
import com.netflix.portal.model.movie.MoviePage;
import com.netflix.portal.model.movie.Season;
import com.netflix.portal.model.movie.Series;
import com.netflix.portal.model.movie.SeriesDisc;
import com.netflix.portal.model.movie.Show;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Single shared front for movie metadata on top of PortalClient. Most lookups come in a blocking
 * form and a callback form. Both forms read and fill the same caches, so a value fetched one way
 * is served to the other.
 */
public class MovieManager {
    /**
     * Built eagerly when the class loads. The constructor reads the config, so
     * PortalClient.getInstance() must already be usable at that point.
     */
    private static final MovieManager instance = new MovieManager();

    /**
     * Keyed by title id. A Show is stored under its own id and under every season and disc id it
     * contains (see addMovieToCache), so a lookup by a season or disc id returns the whole Show.
     */
    private final Map<Integer, Movie> cache;
    /**
     * Holds genre pages and recent-release pages alike, so both compete for the same capacity.
     */
    private final Map<GenreID, MovieList> genreCache;
    private final Map<GenreID, MovieList> altGenreCache;
    private final PortalClient client = PortalClient.getInstance();

    private GenreList primaryGenres;
    private MoviePage memberHome;
    private Billboards billboards;
    private MoviePage comingSoon;
    private MovieList top100;

    /**
     * Stands in the genreId slot of a GenreID key so that recent-release pages can share
     * genreCache with genre pages. Only this id tells those entries apart from genres.
     */
    private static final int RECENT_RELEASES = -1;

    /**
     * Cache key. Two keys match only when genre, sort and page all match, so the same genre under
     * another sort order is a separate entry.
     */
    private static class GenreID {
        private final int genreId;
        private final SortType sortType;
        private final int pageNum;

        public GenreID(int genreId, SortType sortType, int pageNum) {
            this.genreId = genreId;
            this.sortType = sortType;
            this.pageNum = pageNum;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GenreID genreID = (GenreID) o;

            if (genreId != genreID.genreId) return false;
            if (pageNum != genreID.pageNum) return false;
            if (sortType != genreID.sortType) return false;

            return true;
        }

        /**
         * sortType must not be null here or hashing throws, even though equals tolerates null.
         * Example: genre 5 with page 1 gives (31*5 + h)*31 + 1 = 4806 + 31h, where h is the sort's
         * hash.
         */
        @Override
        public int hashCode() {
            int result = genreId;
            result = 31 * result + sortType.hashCode();
            result = 31 * result + pageNum;
            return result;
        }
    }

    private MovieManager() {
        PortalConfig config = PortalClient.getInstance().getConfigNonReloading();

        // Sizes come from the non-reloading config and are fixed for the life of the singleton.
        // The defaults are 1000 titles and 100 pages for each genre cache. The synchronized
        // wrapper serializes each single get or put, but a lookup followed by a fetch is not
        // atomic: two callers that miss at once both reach the server, and the later put wins.
        cache = Collections.synchronizedMap(new LRUCache<Integer, Movie>(config.getInteger("movie_cache_size", 1000)));
        genreCache = Collections.synchronizedMap(new LRUCache<GenreID, MovieList>(config.getInteger("genre_cache_size", 100)));
        altGenreCache = Collections.synchronizedMap(new LRUCache<GenreID, MovieList>(config.getInteger("altgenre_cache_size", 100)));
    }

    public static MovieManager getInstance() {
        return instance;
    }

    //
    // Clear all cached data
    //

    void clearCaches() {
        // primaryGenres and top100 are not reset here and keep serving their old values after this
        // call.
        cache.clear();
        genreCache.clear();
        altGenreCache.clear();

        memberHome = null;
        comingSoon = null;
        billboards = null;
    }

    /**
     * Each constant pairs the code sent to the server as the sort type with the direction flag
     * sent alongside it. getType and isSortAscending are always passed together.
     */
    public enum SortType {
        POPULARITY("po", false),
        RATING("rt", true),
        NEWEST("yr", true),
        STREET_DATE("sd", true),
        ALPHABETICAL("tt", true),
        SUGGESTED("ds", false),
        TOP_PICKS("tp", false);

        private final String type;
        private final boolean isSortAscending;

        private SortType(String type, boolean isSortAscending) {
            this.type = type;
            this.isSortAscending = isSortAscending;
        }

        public String getType() {
            return type;
        }

        public boolean isSortAscending() {
            return isSortAscending;
        }
    }

    /**
     * Searches the cache for the given movie identifier. If the movie is found it is
     * returned, otherwise a request is made to the Portal Server to retrieve the movie
     * metadata. If the request is found on the server its requisite metadata is added
     * to the cache and returned. This calls blocks until the request is fulfilled by the
     * Portal Server.
     *
     * @param movieId  the unique identifier for the movie.
     * @return  an instance of {@linkplain Movie} containing the movie's metadata
     * @throws PortalClientException.InvalidParameter
     *         if the identifier does not represent an active title
     */
    public Movie getMovie(int movieId) {
        return getMovie(movieId, true);
    }

    /**
     * Searches the cache for the given movie identifier. If the movie is found it is
     * returned, otherwise a request is made to the Portal Server to retrieve the movie
     * metadata. If the request is found on the server its requisite metadata is added
     * to the cache and returned. This calls blocks until the request is fulfilled by the
     * Portal Server.
     */
    public Movie getMovie(int movieId, boolean returnRoot) {
        // A cached Show is only usable when the root title is wanted. With returnRoot false the
        // caller wants the season or disc itself, but the entry under that id is the enclosing
        // Show, so the server is asked instead.
        Movie m = cache.get(movieId);
        if (m != null && (returnRoot || !(m instanceof Show)))
            return m;
        
        m = client.getMovie(movieId, returnRoot);
        // series and series discs are only cached when the root title was requested
        if (m != null && (returnRoot || !(m instanceof Series) && !(m instanceof SeriesDisc)))
            addMovieToCache(m);
        // This blocking form throws InvalidParameter for an unknown id, while the callback form
        // reports NoSuchTitle. Caching above is skipped for a null result, so a missing title
        // leaves the cache untouched.
        if (m == null)
            throw new PortalClientException.InvalidParameter("There is no active title with id " + movieId);
        return m;
    }

    /**
     * Asynchronously retrieves the currently available movie metadata for the movie with
     * the given identifier. The callback is notified when the movie metadata has been
     * retrieved from the cache or the Portal Server. If a request has to be made to
     * the Portal Server to retrieve the metadata, it is first added to the local
     * metadata cache.
     *
     * @param movieId  The unique identifier for the title being requested.
     * @param callback  The callback notified when the metadata has been retrieved,
     *     or with an error if the identifier does not represent an active title.
     */
    public void getMovie(final int movieId, final PortalCallback<Movie> callback) {
        getMovie(movieId, true, callback);
    }

    public void getMovie(final int movieId, final boolean returnRoot, final PortalCallback<Movie> callback) {
        Movie m = cache.get(movieId);
        // Same cache rule as the blocking getMovie. A hit is delivered on the calling thread
        // before this method returns.
        if (m != null && (returnRoot || !(m instanceof Show))) {
            callback.success(m);
            return;
            }
        
        client.getMovie(movieId, returnRoot, new DefaultPortalCallback<Movie>(callback) {
            @Override
            public void success(Movie m) {
                // series and series discs are only cached when the root title was requested
                if (m != null && (returnRoot || !(m instanceof Series) && !(m instanceof SeriesDisc)))
                    addMovieToCache(m);
                // A null result reaches the caller as an error, never as success(null).
                if (m == null) {
                    callback.error(new PortalClientError.NoSuchTitle("There is no active title with id " + movieId));
                    return;
                    }
                callback.success(m);
            }
        });
    }

    /**
     * Returns the primary genre as well as a list of secondary genres linked to that primary genre.
     *
     * @return  the primary genre as well as a list of secondary genres linked to that primary genre
     */
    public GenreList getPrimaryGenres() {
        // There is no forward flag, and clearCaches leaves this alone, so once fetched the list is
        // kept for the life of the singleton. A null result is not remembered, so the next call
        // asks again.
        if (primaryGenres == null)
            primaryGenres = client.getPrimaryGenres();
        return primaryGenres;
    }

    /**
     * Returns the primary genre as well as a list of secondary genres linked to that primary genre.
     *
     * @param callback  the callback notified with the genre list
     */
    public void getPrimaryGenres(final PortalCallback<GenreList> callback) {
        if (primaryGenres != null)
            callback.success(primaryGenres);
        else
            client.getPrimaryGenres(new DefaultPortalCallback<GenreList>(callback) {
                @Override
                public void success(GenreList primaryGenres) {
                    MovieManager.this.primaryGenres = primaryGenres;
                    callback.success(MovieManager.this.primaryGenres);
                    }
            });
    }

    /**
     * Retrieves the list of movies for a specified genre or secondary genre identifier.
     *
     * @param id  the primary or secondary genre identifier to return the list of movies for
     * @param sort  the sort order
     * @return  the list of movies for a genre
     */
    public MovieList getGenre(int id, SortType sort) {
        return getGenre(id, sort, false);
    }

    /**
     * Retrieves the list of movies for a specified genre or secondary genre
     * identifier. The result is cached; a cached list is returned unless
     * {@code forward} is set.
     *
     * @param id  the primary or secondary genre identifier
     * @param sort  the sort order
     * @param forward  true to bypass the cache
     * @return  the movies for the requested genre
     */
    public MovieList getGenre(int id, SortType sort, boolean forward) {
        // Genre lookups always key page 1. forward skips only the read; the fresh result still
        // replaces the cached entry.
        GenreID genreId = new GenreID(id, sort, 1);
        if (!forward) {
            MovieList movies = genreCache.get(genreId);
            if (movies != null)
                return movies;
        }

        MovieList movies = client.getGenre(id, sort.getType(), sort.isSortAscending(), false, null, null);
        genreCache.put(genreId, movies);
        return movies;
    }

    public void getGenre(int id, SortType sort, final PortalCallback<MovieList> callback) {
        getGenre(id, sort, false, callback);
    }

    public void getGenre(int id, SortType sort, boolean forward, final PortalCallback<MovieList> callback) {
        // Same key and cache rules as the blocking getGenre, so a result from either form serves
        // the other.
        final GenreID genreId = new GenreID(id, sort, 1);
        if (!forward) {
            MovieList movies = genreCache.get(genreId);
            if (movies != null) {
                callback.success(movies);
                return;
                }
            }

        client.getGenre(id, sort.getType(), sort.isSortAscending(), false, null, null,
                new DefaultPortalCallback<MovieList>(callback) {
                    @Override
                    public void success(MovieList movies) {
                        genreCache.put(genreId, movies);
                        callback.success(movies);
                        }
                });
    }

    /**
     * Returns the title list for an alternate genre identifier.
     *
     * @param id  an alternate genre identifier
     * @param sort  the sort order of the returned title list
     * @return  the title list for an alternate genre identifier
     */
    public MovieList getAltGenre(int id, SortType sort) {
        return getAltGenre(id, sort, false);
    }

    /**
     * Returns the title list for an alternate genre identifier. The result is
     * cached; a cached list is returned unless {@code forward} is set.
     *
     * @param id  an alternate genre identifier
     * @param sort  the sort order of the returned title list
     * @param forward  true to bypass the cache
     * @return  the title list for an alternate genre identifier
     */
    public MovieList getAltGenre(int id, SortType sort, boolean forward) {
        // Uses altGenreCache, which is separate from genreCache, so the same id and sort can hold
        // different lists here and in getGenre.
        GenreID genreId = new GenreID(id, sort, 1);
        if (!forward) {
            MovieList movies = altGenreCache.get(genreId);
            if (movies != null)
                return movies;
            }

        MovieList movies = client.getAltGenre(id, sort.getType(), sort.isSortAscending(), false, null, null);
        altGenreCache.put(genreId, movies);
        return movies;
    }

    public void getAltGenre(int id, SortType sort, final PortalCallback<MovieList> callback) {
        getAltGenre(id, sort, false, callback);
    }

    public void getAltGenre(int id, SortType sort, boolean forward, final PortalCallback<MovieList> callback) {
        final GenreID genreId = new GenreID(id, sort, 1);
        if (!forward) {
            MovieList movies = altGenreCache.get(genreId);
            if (movies != null) {
                callback.success(movies);
                return;
            }
            }

        client.getAltGenre(id, sort.getType(), sort.isSortAscending(), false, null, null,
            new DefaultPortalCallback<MovieList>(callback) {
                @Override
                public void success(MovieList movies) {
                    altGenreCache.put(genreId, movies);
                    callback.success(movies);
                    }
        });
    }

    /**
     * Retrieves the title list for available closed caption titles.
     * The list is sorted by the specified sort order.
     *
     * @param sort  the sort order of the title list
     * @return  the title list for available closed caption titles
     */
    public MovieList getClosedCaptionTitles(int id, SortType sort, boolean forward) {
        // No local cache is involved; forward is passed on to the client.
        return client.getClosedCaptionTitles(id, sort.getType(), sort.isSortAscending(), forward, false, null, null);
    }

    public void getClosedCaptionTitles(int id, SortType sort, boolean forward, final PortalCallback<MovieList> callback) {
        client.getClosedCaptionTitles(id, sort.getType(), sort.isSortAscending(), forward, false, null, null,
                new DefaultPortalCallback<MovieList>(callback) {
                    @Override
                    public void success(MovieList movies) {
                        callback.success(movies);
                        }
                });
    }

    /**
     * Retrieves the title list for available audio description titles.
     *
     * @param sort  the sort order of the title list
     * @return  the title list for available audio description titles
     */
    public MovieList getAudioDescriptionTitles(int id, SortType sort, boolean forward) {
        return client.getAudioDescriptionTitles(id, sort.getType(), sort.isSortAscending(), forward, false, null, null);
    }

    public void getAudioDescriptionTitles(int id, SortType sort, boolean forward, final PortalCallback<MovieList> callback) {
        client.getAudioDescriptionTitles(id, sort.getType(), sort.isSortAscending(), forward, false, null, null,
                new DefaultPortalCallback<MovieList>(callback) {
                    @Override
                    public void success(MovieList movies) {
                        callback.success(movies);
                        }
                });

    }

    /**
     * Returns the customers home page. The page is cached after the first request.
     *
     * @return  the content for the customers home page
     */
    public MoviePage getMemberHome() {
        return getMemberHome(false);
    }

    /**
     * Returns the customers home page. The page is cached after the first request.
     *
     * @param forward  true if the request should be forwarded directly to the server
     * @return  the content for the customers home page
     */
    public MoviePage getMemberHome(boolean forward) {
        // forward always refetches and replaces the stored page. Otherwise the first fetched page
        // is returned until clearCaches resets it.
        if (memberHome == null || forward)
            memberHome = client.getMemberHome();
        return memberHome;
    }

    public void getMemberHome(final PortalCallback<MoviePage> callback) {
        getMemberHome(callback, false);
    }

    public void getMemberHome(final PortalCallback<MoviePage> callback, boolean forward) {
        if (memberHome != null && !forward)
            callback.success(memberHome);
        else
            client.getMemberHome(new DefaultPortalCallback<MoviePage>(callback) {
                @Override
                public void success(MoviePage memberHome) {
                    // Stored before the callback runs, so a call made from inside the callback
                    // already sees the new page.
                    MovieManager.this.memberHome = memberHome;
                    callback.success(memberHome);
                    }
            });
    }

    public Billboards getBillboards(boolean forward) {
        if (billboards == null || forward) {
            billboards = client.getBillboards();
            // Assumes the client returns a non-null Billboards. Only entries that are full Movie
            // instances enter the title cache, so later getMovie calls for them need no server
            // round trip.
            for (MovieBase mi : billboards.getMovies()) {
                if (mi instanceof Movie)
                    addMovieToCache((Movie) mi);
                }
            }
        return billboards;
    }

    public void getBillboards(final PortalCallback<Billboards> callback, boolean forward) {
        if (billboards != null && !forward)
            callback.success(billboards);
        else
            client.getBillboards(new DefaultPortalCallback<Billboards>(callback) {
                @Override
                public void success(Billboards billboards) {
                    // Titles are cached before the field is set and the callback is notified. The
                    // callback can therefore rely on getMovie finding them in the cache.
                    for (MovieBase mi : billboards.getMovies()) {
                        if (mi instanceof Movie)
                            addMovieToCache((Movie) mi);
                        }

                    MovieManager.this.billboards = billboards;
                    callback.success(billboards);
                    }
            });
    }

    /**
     * Fetches the welcome keyart.
     */
    public List<Keyart> getKeyart() {
        return client.getWelcomeKeyart();
    }

    public void getKeyart(final PortalCallback<List<Keyart>> callback) {
        client.getWelcomeKeyart(new DefaultPortalCallback<List<Keyart>>(callback) {
            @Override
            public void success(List<Keyart> keyart) {
                callback.success(keyart);
                }
        });
    }

    /**
     * Retrieves the coming soon movies.
     *
     * @return The coming soon page.
     */
    public MoviePage getComingSoon() {
        return getComingSoon(false);
    }

    /**
     * Retrieves the coming soon movies.
     *
     * @param forward  true to forward request to the portal server
     * @return The coming soon page.
     */
    public MoviePage getComingSoon(boolean forward) {
        // Cached like memberHome: refetched on forward or after clearCaches.
        if (comingSoon == null || forward)
            comingSoon = client.getComingSoon(99);
        return comingSoon;
    }

    public void getComingSoon(final PortalCallback<MoviePage> callback) {
        getComingSoon(callback, false);
    }

    public void getComingSoon(final PortalCallback<MoviePage> callback, boolean forward) {
        if (comingSoon != null && !forward) 
            callback.success(comingSoon);
        else
            client.getComingSoon(99, new DefaultPortalCallback<MoviePage>(callback) {
                @Override
                public void success(MoviePage page) {
                    comingSoon = page;
                    callback.success(page);
                    }
            });
    }

    public MovieList getRecentReleases(SortType sort, int page, boolean forward) {
        // Keyed by sort and page, so each page of recent releases is cached on its own.
        GenreID newReleases = new GenreID(RECENT_RELEASES, sort, page);
        if (!forward) {
            MovieList movies = genreCache.get(newReleases);
            if (movies != null)
                return movies;
        }

        MovieList movies = client.getNewReleases(sort.getType(), sort.isSortAscending(), page, 99);
        genreCache.put(newReleases, movies);
        return movies;
    }

    public void getRecentReleases(SortType sort, int page, final PortalCallback<MovieList> callback) {
        getRecentReleases(sort, page, false, callback);
    }

    public void getRecentReleases(SortType sort, int page, boolean forward, final PortalCallback<MovieList> callback) {
        final GenreID newReleases = new GenreID(RECENT_RELEASES, sort, page);
        if (!forward) {
            MovieList movies = genreCache.get(newReleases);
            if (movies != null) {
                callback.success(movies);
                return;
                }
            }

        client.getNewReleases(sort.getType(), sort.isSortAscending(), page, 99,
                new DefaultPortalCallback<MovieList>(callback) {
                    @Override
                    public void success(MovieList movies) {
                        genreCache.put(newReleases, movies);
                        callback.success(movies);
                        }
                });
    }

    public void getTopPicks(SortType sort, int page, int pageSize, final PortalCallback<MovieList> callback) {
        getTopPicks(sort, page, pageSize, false, callback);
    }

    public void getTopPicks(SortType sort, int page, int pageSize, boolean forward, final PortalCallback<MovieList> callback) {
        // Top picks are not cached, so every call goes to the server.
        client.getTopPicks(sort.getType(), sort.isSortAscending(), page, pageSize,
                new DefaultPortalCallback<MovieList>(callback) {
                    @Override
                    public void success(MovieList movies) {
                        callback.success(movies);
                        }
                });
    }

    public void getPopularMovies(SortType sort, int page, final PortalCallback<MovieList> callback) {
        getPopularMovies(sort, page, false, callback);
    }

    public void getPopularMovies(SortType sort, int page, boolean forward, final PortalCallback<MovieList> callback) {
        // Popular movies are not cached, so every call goes to the server.
        client.getPopularMovies(sort.getType(), sort.isSortAscending(), page, 99,
                new DefaultPortalCallback<MovieList>(callback) {
                    @Override
                    public void success(MovieList movies) {
                        callback.success(movies);
                        }
                });
    }

    public MovieList getTop100() {
        return getTop100(false);
    }

    public MovieList getTop100(boolean forward) {
        // clearCaches does not reset this list, so only forward refreshes it.
        if (top100 == null || forward)
            top100 = client.getTop100();
        return top100;
    }

    public void getTop100(final PortalCallback<MovieList> callback) {
        getTop100(callback, false);
    }

    public void getTop100(final PortalCallback<MovieList> callback, boolean forward) {
        if (top100 != null && !forward)
            callback.success(top100);
        else
            client.getTop100(new DefaultPortalCallback<MovieList>(callback) {
                @Override
                public void success(MovieList movies) {
                    top100 = movies;
                    callback.success(movies);
                    }
            });
    }

    /**
     * Returns the movies in the new release previews.
     *
     * @return  the next set of new release previews.
     */
    public MovieList getNewReleasePreviewMovies() {
        return client.getNewReleasePreviewMovies();
    }

    public void getNewReleasePreviewMovies(final PortalCallback<MovieList> callback) {
        client.getNewReleasePreviewMovies(callback);
    }

    /**
     * Assigns a personal rating to the requested movie and updates the cached
     * copy of the movie, if any.
     *
     * @param movieId  the movie to be rated
     * @param rating  the rating to assign to the movie
     */
    public void setRating(int movieId, float rating) {
        // The server call comes first: if it throws, the cached copy keeps its old rating. The
        // cached object is changed in place, so anyone holding it sees the new rating.
        client.setRating(movieId, rating);
        Movie movie = cache.get(movieId);
        if (movie != null)
            movie.setcRating(rating);
    }

    public void setRating(final int movieId, final float rating, final PortalCallback<Void> callback) {
        client.setRating(movieId, rating, new DefaultPortalCallback<Void>(callback) {
            @Override
            public void success(Void nothing) {
                // The cache is changed only once the server confirms the rating.
                Movie movie = cache.get(movieId);
                if (movie != null)
                    movie.setcRating(rating);
                callback.success(nothing);
                }
        });
    }

    public MovieList getRoles(int personId, SortType sort) {
        return client.getRoles(personId, sort.getType());
    }

    public void getRoles(int personId, SortType sort, final PortalCallback<MovieList> callback) {
        client.getRoles(personId, sort.getType(), callback);
    }

    public MovieCollectionList getCollectionList() {
        return client.getCollectionList();
    }

    public void getCollectionList(final PortalCallback<MovieCollectionList> callback) {
        client.getCollectionList(callback);
    }

    public MovieCollectionPage getCollection(String collectionId) {
        return client.getCollection(collectionId);
    }

    public void getCollection(String collectionId, final PortalCallback<MovieCollectionPage> callback) {
        client.getCollection(collectionId, callback);
    }

    void updateRentState(int id, Movie.RentState rentState) {
        // The id may be a title, season or disc id; for a season or disc, the cached entry is the
        // enclosing Show. A matching disc is tried before a season, and the cached entry's own
        // state is set in every case.
        Movie movie = cache.get(id);
        if (movie != null) {
            if (movie instanceof Show) {
                Show show = (Show) movie;
                Disc disc = show.getDisc(id);
                if (disc != null)
                    disc.setRentState(rentState);
                else {
                    Season season = show.getSeason(id);
                    if (season != null)
                        season.setRentState(rentState);
                    }
                }
            movie.setRentState(rentState);
            }
    }
    
    void updateRentState(Disc disc, Movie.RentState rentState) {
        // The entry under a show id must be a Show, or the cast throws ClassCastException. An
        // absent entry skips the update.
        Show show = (Show) cache.get(disc.getShowId());
        if (show != null) {
            Disc cacheDisc = show.getDisc(disc.getId());
            if (cacheDisc != null)
                cacheDisc.setRentState(rentState);
            }
    }

    void updateRentState(Season season, Movie.RentState rentState) {
        // Same cast rule as for discs; an absent Show or season skips the update.
        Show show = (Show) cache.get(season.getShowId());
        if (show != null) {
            Season cacheSeason = show.getSeason(season.getId());
            if (cacheSeason != null)
                cacheSeason.setRentState(rentState);
            }
    }

    void addMovieToCache(Movie m) {
        // Every season and disc id of a Show maps to the same Show object, so updates through any
        // of those ids reach one instance. Each id takes its own slot in the LRU cache: a Show
        // with 3 seasons of 4 discs uses 3*4 + 3 + 1 = 16 entries.
        if (m instanceof Show) {
            for (Season s : ((Show) m).getSeasons()) {
                for (Disc d : s.getDiscs())
                    cache.put(d.getId(), m);
                cache.put(s.getId(), m);
                }
            }
        cache.put(m.getId(), m);
    }
    
    void deleteMovieFromCache(int movieId) {
        // Removing by a season or disc id yields the enclosing Show and then drops every id of
        // that Show, not just the one given. For anything but a Show, only the given id goes; an
        // absent id changes nothing.
        Movie m = cache.remove(movieId);
        if (m instanceof Show) {
            for (Season s : ((Show) m).getSeasons()) {
                for (Disc d: s.getDiscs())
                    cache.remove(d.getId());
                cache.remove(s.getId());
                }   
            cache.remove(m.getId());
            }
    }
}

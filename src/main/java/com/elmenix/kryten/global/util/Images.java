package com.elmenix.kryten.global.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.ui.billboard.BillboardArtLoaderCompletionRunnable;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.Billboards;
import com.netflix.portal.model.movie.Boxart;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.movie.Season;
import com.netflix.portal.model.movie.Show;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Accessor for images
 */
@SuppressWarnings("WeakerAccess")
public class Images {

    //*****************************************************************************************************************
    // Platform Constants
    //*****************************************************************************************************************
    protected static final String TAG = "util.Images";

    //*****************************************************************************************************************
    // Static Initializers
    //*****************************************************************************************************************
    public static Boxart largestBoxartForBackground = Boxart.W650;
    public static Boxart largestBoxartForThumbnail = Boxart.GHD;
    public static Boxart secondLargestBoxartForBackground = Boxart.HD1080;
    public static Boxart secondLargestBoxartForThumbnail = Boxart.GSD;
    public static Boxart smallestBoxartForBackground = Boxart.GHD;
    public static Boxart smallestBoxartForThumbnail = Boxart.S166;

    public static int PLACEHOLDER_PERSON = R.drawable.placeholder_person;
    public static int PLACEHOLDER_BOXART = R.drawable.placeholder_boxart;
    public static int PLACEHOLDER_BOXART_BACKGROUND = R.drawable.boxart_background_placeholder;
    /**
     * Billboards reuse the boxart placeholder drawable, so a failed billboard load looks the same
     * as a failed boxshot load.
     */
    public static int PLACEHOLDER_BILLBOARD = R.drawable.placeholder_boxart;
    public static int PLACEHOLDER_PROFILE = R.drawable.placeholder_profile;

    /**
     * The two boxart ratios are reciprocals (1.4248 × 0.70185 ≈ 1.0000), so change them together.
     * For example, a 300 px width pairs with a height of about 427 px.
     */
    public static double BOXART_HEIGHT_ASPECT_RATIO = 1.4248;
    public static double BOXART_WIDTH_ASPECT_RATIO = 0.70185;
    public static double KEYART_HEIGHT_ASPECT_RATIO = 1.3;
    public static double BILLBOARD_ART_HEIGHT_ASPECT_RATIO = 1.2;
    public static double BILLBOARD_KEYART_HEIGHT_ASPECT_RATIO = 1.3333;
    public static double BILLBOARD_ART_LARGE_DEVICE_HEIGHT_ASPECT_RATIO = 0.6667;
    public static double BILLBOARD_KEYART_LARGE_DEVICE_HEIGHT_ASPECT_RATIO = 0.48;

    /**
     * These are compared with Kryten.getBillboardArtType(). Only 2 selects keyart, and any other
     * value takes the standard billboard path.
     */
    public static int DEFAULT_BILLBOARD_ART_TYPE = 1;
    public static int KEYART_BILLBOARD_ART_TYPE = 2;

    /**
     * The same value also appears as a literal in loadSplashScreenImage and getBillboardCdnUrl, so
     * change all three together.
     */
    public static String keyartBaseUrl = "/boxshots/keyart/";
    public static String defaultKeyartBaseUrl = "/dvd/dexter/collections-placeholder.jpg";

    //*****************************************************************************************************************
    // Enums
    //*****************************************************************************************************************
    protected enum BoxartType {
        /**
         * SPLASH has no case in chooseAppropriateBoxart, so a boxart choice made for SPLASH is
         * always null. The String-path getCdnUrl gives "-mobile.jpg" only for BILLBOARD.
         */
        THUMBNAIL, BACKGROUND, SPLASH, BILLBOARD
    }

    //*****************************************************************************************************************
    // Image loading methods
    //*****************************************************************************************************************

    /**
     * Accessor to load the splash screen image from online CDN with the user's preferred boxart
     * configuration.
     * <p/>
     * <p>
     * Note that there is not a canned method for loading from a passed CDN URL since the choice to
     * download a high res billboard or placeholder is based on download configuration.
     * </p>
     *
     * @param context  Application context
     * @param movieId  ID of the movie or show
     * @param target   View we're loading the image into
     * @param fadeIn   Do we fade the image in on successful completion?
     */
    public static void loadSplashScreenImage(final Context context, String movieId,
            ImageView target, final boolean fadeIn) {
        String url = null;
        // The int constant autoboxes, so this calls the Integer overload of getCdnUrl, the same
        // one getBillboardCdnUrl uses for keyart. The SPLASH branch calls the BoxartType overload,
        // which always ends in ".jpg".
        if (Kryten.getBillboardArtType() == KEYART_BILLBOARD_ART_TYPE) {
            //Using keyart boxshot
            url = getCdnUrl(context, movieId, "/boxshots/keyart/",
                    KEYART_BILLBOARD_ART_TYPE);
        } else {
            //Using traditional welcome image
            url = getCdnUrl(context, movieId, "/dvd/billboard/welcome/",
                    BoxartType.SPLASH);
        }

        loadImage(context, url, target, PLACEHOLDER_BILLBOARD, fadeIn);
    }

    /**
     * Accessor to load the splash screen image mail art from online CDN.
     * <p/>
     *
     * @param context  Application context
     * @param target   View we're loading the image into
     * @param fadeIn   Do we fade the image in on successful completion?
     */
    public static void loadSplashScreenImageWithMailer(final Context context, ImageView target, final boolean fadeIn) {
        String url = context.getString(R.string.imageBaseUrl) + "/dvd/billboard/misc/envelope-portrait-centered.png";

        loadImage(context, url, target, PLACEHOLDER_BILLBOARD, fadeIn);
    }

    /**
     * Accessor to load a boxshot image from online CDN with the user's preferred boxart
     * configuration.
     * <p/>
     * <p>
     * The selected boxart is based on the user's device size and selected preferences. See
     * BoxartConfiguredActivity for details.
     * </p>
     * <p>
     * Note that successful loading is loaded to view via Picasso.
     * </p>
     *
     * @param context   Application context
     * @param movie     A movie or show object to pull name/id etc. from
     * @param target    View we're loading the image into
     * @param preferred Preferred Boxart for the image; the largest background format if null
     * @param fadeIn    Do we fade the image in on successful completion?
     * @param handler   Handler for Picasso's callback on successful load
     */
    public static void loadBackgroundBoxshotImage(final Context context,
            final MovieBase movie, ImageView target, Boxart preferred,
            final boolean fadeIn, Callback handler) {
        // A null preferred is replaced here, and chooseAppropriateBoxart still falls back if this
        // format is not available for the title.
        String url = getCdnUrl(context, movie, preferred != null ? preferred : largestBoxartForBackground,
                BoxartType.BACKGROUND);

        // The background load skips Picasso's memory cache and reports to the caller's handler.
        loadImageAsBackground(context, url, target, PLACEHOLDER_BOXART_BACKGROUND, fadeIn, handler);
    }

    /**
     * Accessor to load a (small) boxshot image from online CDN with the user's preferred boxart
     * configuration.
     * <p/>
     * <p>
     * The selected boxart is based on the user's device size and selected preferences. See
     * BoxartConfiguredActivity for details.
     * </p>
     * <p>
     * Note that this is a SLOW method, since in order to determine the largest available boxart
     * format before download we must pull a Movie object and acquire the available boxart list.
     * If possible, supply a Movie or Show instead.
     * </p>
     * <p>
     * Note that successful loading is silently loaded to view via Picasso.
     * </p>
     *
     * @param context  Application context
     * @param movieId  ID of the movie or show
     * @param target   View we're loading the image into
     * @param fadeIn   Do we fade the image in on successful completion?
     */
    public static void loadBoxshotThumbnailImage(final Context context, final String movieId,
            final ImageView target, final boolean fadeIn) {
        Log.w(TAG, "Loading boxshot via movieId. This is not recommended... if possible use a " +
                "MovieBase instead of movieId for maximum Boxart format option selection.");

        // Integer.valueOf throws NumberFormatException for a null or non-numeric id before any
        // request is made.
        MovieManager.getInstance().getMovie(Integer.valueOf(movieId), new PortalCallback<Movie>() {
            @Override
            public void success(Movie movie) {
                String url = getCdnUrl(context, movie, largestBoxartForThumbnail,
                        BoxartType.THUMBNAIL);

                loadImage(context, url, target, PLACEHOLDER_BOXART, fadeIn);
            }

            @Override
            public void error(PortalClientError error) {
                Log.e(TAG, "Could not load movie data to load movie image; defaulting to " +
                        smallestBoxartForThumbnail);

                // The Movie could not be loaded, so availability is unknown. The URL is built
                // straight from the smallest thumbnail format without checking the boxart list.
                String url = getCdnUrl(context, movieId, "/boxshots/" + smallestBoxartForThumbnail.getPath() + "/",
                        BoxartType.THUMBNAIL);
                loadImage(context, url, target, PLACEHOLDER_BOXART, fadeIn);
            }
        });
    }

    /**
     * Accessor to load a (small) boxshot image from online CDN with the user's preferred boxart
     * configuration.
     * <p/>
     * <p>
     * The selected boxart is based on the user's device size and selected preferences. See
     * BoxartConfiguredActivity for details.
     * </p>
     * <p>
     * Note that successful loading is loaded to view via Picasso.
     * </p>
     *
     * @param context   Application context
     * @param movie     Movie or Show object for this title (allows for fallback boxart options)
     * @param preferred Preferred Boxart for the image
     * @param target    View we're loading the image into
     * @param fadeIn    Do we fade the image in on successful completion?
     */
    public static void loadBoxshotThumbnailImage(final Context context, final MovieBase movie,
            final Boxart preferred, final ImageView target, final boolean fadeIn) {
        // If no format can be chosen, url is null when it reaches loadImage.
        String url = getCdnUrl(context, movie, preferred, BoxartType.THUMBNAIL);
        loadImage(context, url, target, PLACEHOLDER_BOXART, fadeIn);
    }

    /**
     * Accessor to load a (small) boxshot image from online CDN with the user's preferred boxart
     * configuration.
     * <p/>
     * <p>
     * The selected boxart is based on the user's device size and selected preferences. See
     * BoxartConfiguredActivity for details.
     * </p>
     * <p>
     * Note that successful loading is loaded to view via Picasso.
     * </p>
     *
     * @param context   Application context
     * @param show      An object to pull name/id etc. from
     * @param season    An object to pull name/id etc. from
     * @param preferred Preferred Boxart for the image
     * @param target    View we're loading the image into
     * @param fadeIn    Do we fade the image in on successful completion?
     */
    public static void loadBoxshotThumbnailImage(final Context context, final Show show,
                                                 final Season season, final Boxart preferred,
                                                 final ImageView target, final boolean fadeIn) {
        // The URL uses the season's id. The show is only used for logging.
        String url = getCdnUrl(context, show, season, preferred, BoxartType.THUMBNAIL);
        loadImage(context, url, target, PLACEHOLDER_BOXART, fadeIn);
    }

    /**
     * Accessor to load a (small) Artwork image from online CDN.
     * <p/>
     * <p>
     * Note that successful loading is loaded to view via Picasso.
     * </p>
     *
     * @param context   Application context
     * @param artId     id of the Artwork object
     * @param preferred Preferred Boxart for the image (unused)
     * @param target    View we're loading the image into
     * @param fadeIn    Do we fade the image in on successful completion?
     */
    public static void loadArtworkThumbnailImage(final Context context, final String artId,
                                                 final Boxart preferred,
                                                 final ImageView target, final boolean fadeIn) {
        String url = getKeyartUrl(context, artId);
        if (fadeIn) {
            // fit() sizes the request to the target's laid-out bounds, and centerCrop() fills
            // those bounds by cropping the overflow. Because of fit(), the request waits until the
            // view has a size.
            Picasso.get().load(url).fit().centerCrop().error(PLACEHOLDER_BOXART).into(target);
        } else {
            Picasso.get().load(url).fit().centerCrop().error(PLACEHOLDER_BOXART).noFade().into(target);
        }
    }

    /**
     * Accessor to load a person 'boxshot' image; currently always the local person placeholder.
     * <p/>
     * <p>
     * Note that successful loading is loaded to view via Picasso.
     * </p>
     *
     * @param context  Application context
     * @param personId ID of the person (unused)
     * @param target   View we're loading the image into
     * @param fadeIn   Do we fade the image in on successful completion?
     */
    public static void loadPersonBoxshotImage(final Context context, final String personId,
            final ImageView target, final boolean fadeIn) {
        // The personId is ignored, so every person shows the same local drawable.
        loadImageAsset(context, target, PLACEHOLDER_PERSON, fadeIn);
    }

    /**
     * Accessor to load a profile avatar image from online CDN.
     *
     * @param context        Application context
     * @param avatarUrl      URL for the avatar to load; passed via the Profile object.
     * @param target         View we're loading the image into
     * @param fadeIn         Do we fade the image in on successful completion?
     * @param transformation Optional transformation to apply to the image
     */
    public static void loadProfileAvatarImage(final Context context, String avatarUrl,
            final ImageView target, final boolean fadeIn, Transformation transformation) {
        // Ensure that the URL is secure
        avatarUrl = avatarUrl.replace("http:", "https:");
        // avatarUrl must not be null because replace dereferences it. Every "http:" substring is
        // rewritten, and a URL that is already "https:" is left as it is.
        Log.d(TAG, "Loading avatar image; url=" + avatarUrl);

        loadImageWithTransformation(context, avatarUrl, target, PLACEHOLDER_PROFILE, fadeIn,
                transformation);
    }

    //*****************************************************************************************************************
    // Low-level image loading methods
    //*****************************************************************************************************************

    /**
     * Preload billboard images, completing with whatever has loaded once all are in or the
     * maximum load time has passed
     *
     * @param context    Application context
     * @param billboards Billboards whose movies' art is loaded
     */
    public static void preloadBillboardImages(final Context context, final Billboards billboards) {
        // Nothing is loaded or completed unless the context is an AppCompatActivity and billboards
        // is non-null. In that case BillboardArtLoaderCompletionRunnable never runs.
        if (context instanceof AppCompatActivity && billboards != null) {
            final AppCompatActivity activity = (AppCompatActivity) context;
            final List<Movie> billboardMovies = billboards.getMovies();
            final List<Movie> moviesLoaded = new ArrayList<>();

            // Max time to wait in msec
            final long maxLoadTime = 5000;
            // The timeout is checked only every 500 ms. Completion therefore comes between about
            // 5000 and 5500 ms after start.
            final long interval = 500;

            final long startTime = System.currentTimeMillis();
            final Timer timer = new Timer();
            // The task first runs immediately, then repeats at the interval. This timer is the
            // only completion path when some art never loads, and also when billboardMovies is
            // empty.
            timer.schedule(new TimerTask() {
                public void run() {
                    Log.d(TAG, "@@ Checking to see if max load time exceeded...");
                    if (System.currentTimeMillis() > startTime + maxLoadTime) {
                        Log.d(TAG, "@@ Out of time to load billboard art " +
                                "(elapsedTime=" + (System.currentTimeMillis() - startTime) + "ms), " +
                                "returning to activity with what we've got " +
                                "(moviesLoaded size=" + moviesLoaded.size() + ")");
                        Log.d(TAG, "Note: all requests for billboard art are async, so you may see further log " +
                                "messages attempting to load URLs. These will not be visible in the billboard.");

                        // Cancelling stops further checks. BillboardArtPicassoCallback also
                        // cancels this same timer when every movie has loaded.
                        timer.purge();
                        timer.cancel();

                        // The timer thread is not the UI thread, so completion is posted to the
                        // activity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "@@ Completing billboard art loading; " +
                                        "threadId=" + Thread.currentThread().getId());

                                new BillboardArtLoaderCompletionRunnable(context, moviesLoaded).run();
                            }
                        });
                    }
                }
            }, new Date(), interval);

            // This declares a local class that is used once below. It captures startTime,
            // moviesLoaded, timer and activity for the callbacks.
            final class ImageLoadingRunnable implements Runnable {
                private static final String TAG = "ImageLoadingRunnable";

                private List<Movie> movies;

                ImageLoadingRunnable(List<Movie> movies) {
                    this.movies = movies;
                }

                public void run() {
                    // Images are loaded async (see Picasso.fetch() for details); we'll manage
                    // completion via counting mechanisms after images are loaded.
                    for (final Movie movie : movies) {
                        // The URL is built now, so it reflects the billboard art type at the
                        // moment the loop reaches this movie.
                        final String url = getBillboardCdnUrl(context, String.valueOf(movie.getId()));

                        // Ultimately this will load nothing to an imageView, since there isn't one
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Log.d(TAG, "@@ Attempting to load: " + url + "; " +
                                        "threadId=" + Thread.currentThread().getId());

                                // fetch() downloads without a target view. Success or failure is
                                // reported only through BillboardArtPicassoCallback, which counts
                                // completions.
                                Picasso.get()
                                        .load(url)
                                        .fetch(new BillboardArtPicassoCallback(movie, startTime,
                                                moviesLoaded, billboardMovies, timer, activity, context));
                            }
                        }, 0);
                    }
                }
            }

            // The loop runs on AsyncTask's shared executor, off the calling thread. Each movie's
            // fetch is then issued from its own Timer thread.
            AsyncTask.execute(new ImageLoadingRunnable(billboardMovies));
        }
    }

    /**
     * Low-level image loading method using Picasso for downloading/caching
     *
     * @param context  Application context
     * @param target   View we're loading the image into
     * @param asset    The image asset resource ID referencing a drawable
     * @param fadeIn   Do we fade the image in on successful completion?
     */
    protected static void loadImageAsset(final Context context,
            final ImageView target, int asset, final boolean fadeIn) {
        // A resource load has no error drawable, and fadeIn only chooses between Picasso's default
        // fade and noFade().
        Log.d(TAG, "Loading imageView; asset=" + asset);
        if (fadeIn) {
            Picasso.get().load(asset).into(target);
        } else {
            Picasso.get().load(asset).noFade().into(target);
        }
    }

    /**
     * Low-level image loading method using Picasso for downloading/caching
     *
     * @param context      Application context
     * @param url          Full URL of the image to download
     * @param target       View we're loading the image into
     * @param defaultResId Drawable shown if the download fails
     * @param fadeIn       Do we fade the image in on successful completion?
     */
    protected static void loadImage(final Context context, final String url,
            final ImageView target, int defaultResId, final boolean fadeIn) {
        Log.d(TAG, "Loading image; url=" + url);
        // defaultResId is shown only when the load fails, and nothing is shown while it is
        // pending.
        if (fadeIn) {
            Picasso.get()
                    .load(url)
                    .error(defaultResId)
                    .into(target);
        } else {
            Picasso.get()
                    .load(url)
                    .error(defaultResId)
                    .noFade()
                    .into(target);
        }
    }

    /**
     * Low-level image loading method using Picasso for downloading/caching if used as an
     * activity background. Care is taken to avoid caching this specific image by Picasso
     * with the .memoryPolicy() spec.
     *
     * @param context  Application context
     * @param url      Full URL of the image to download
     * @param target   View we're loading the image into
     * @param fadeIn   Do we fade the image in on successful completion?
     * @param callback Callback for handling errors etc. from Picasso download
     */
    protected static void loadImageAsBackground(final Context context, final String url,
            final ImageView target, int defaultResId, final boolean fadeIn, Callback callback) {
        Log.d(TAG, "Loading image; url=" + url + " with Picasso callback handler");

        // NO_STORE keeps the decoded image out of Picasso's memory cache. fit() defers the load
        // until the target has been laid out.
        if (fadeIn) {
            Picasso.get()
                    .load(url)
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .error(defaultResId)
                    .into(target, callback);
        } else {
            Picasso.get()
                    .load(url)
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .error(defaultResId)
                    .noFade()
                    .into(target, callback);
        }
    }

    /**
     * Low-level image loading method using Picasso for downloading/caching and apply
     * a transformation to the image
     *
     * @param context        Application context
     * @param url            Full URL of the image to download
     * @param target         View we're loading the image into
     * @param fadeIn         Do we fade the image in on successful completion?
     * @param transformation The transformation to apply to the image
     */
    protected static void loadImageWithTransformation(final Context context, final String url,
            final ImageView target, int defaultResId, final boolean fadeIn,
            Transformation transformation) {
        Log.d(TAG, "Loading image with transformation; url=" + url);
        if (fadeIn) {
            // transformation is passed to Picasso as given.
            Picasso.get()
                    .load(url)
                    .error(defaultResId)
                    .transform(transformation)
                    .into(target);
        } else {
            Picasso.get()
                    .load(url)
                    .error(defaultResId)
                    .noFade()
                    .transform(transformation)
                    .into(target);
        }
    }

    //*****************************************************************************************************************
    // Image CDN utility methods
    //*****************************************************************************************************************

    /**
     * Accessor to get a boxshot image URL for billboard choice
     *
     * @param context Application context
     * @return Fully qualified URL to the given object's boxart
     */
    public static String getBillboardCdnUrl(Context context, String movieId) {
        String baseUrl;
        // The art type is read once, so the path and the file suffix always agree.
        int issuedBillboardArtType = Kryten.getBillboardArtType();

        if (issuedBillboardArtType == KEYART_BILLBOARD_ART_TYPE) {
            baseUrl = "/boxshots/keyart/";
            Log.d(TAG, "Using keyart for billboards");
        } else {
            baseUrl = "/dvd/billboard/app/";
            Log.d(TAG, "Using standard art for billboards");
        }

        // For keyart, a small device gets base + "/boxshots/keyart/123-m.jpg" and a large device
        // gets "/boxshots/keyart/123.jpg". Standard art gives "/dvd/billboard/app/123-mobile.jpg"
        // on a small device and "/dvd/billboard/art/123-bg.jpg" on a large one.
        return getCdnUrl(context, movieId, baseUrl, issuedBillboardArtType);
    }

    /**
     * Accessor to get a KeyArt image URL; falls back to the default placeholder for a missing id
     *
     * @param context Application context
     * @return Fully qualified URL to the given object's KeyArt
     */
    public static String getKeyartUrl(Context context, String personId) {
        // A null or empty id, or "0", gets the shared placeholder image instead of a per-id URL.
        if (personId == null || personId.length() == 0 || "0".equalsIgnoreCase(personId)) {
            String defaultKeyART = context.getString(R.string.imageBaseUrl) + defaultKeyartBaseUrl;
            return defaultKeyART;
        } else {
            // For example, id "42" gives imageBaseUrl + "/boxshots/keyart/42-m.jpg".
            String ret = context.getString(R.string.imageBaseUrl) + keyartBaseUrl +
                    personId + "-m.jpg";
            return ret;
        }
    }

    /**
     * Accessor to get a boxshot image URL
     *
     * @param context Application context
     * @return Fully qualified URL to the given object's boxart
     */
    public static String getCdnUrl(Context context, MovieBase movie,
            Boxart preferred, BoxartType type) {
        String url = null;

        Boxart chosen = getBoxartForMovie(movie, preferred, type);
        // With no usable format this returns null rather than a guessed path. The Show/Season
        // overload behaves differently.
        if (chosen != null) {
            // For example, a format whose getPath() is "p" and a movie with id 7 give base +
            // "/boxshots/p/7.jpg".
            url = getCdnUrl(context, movie, "/boxshots/" + chosen.getPath() + "/", type);
        }

        return url;
    }

    /**
     * Accessor to get a boxshot image URL
     *
     * @param context   Application context
     * @param show      Show object that contains the season
     * @param season    Season object to get boxshot for
     * @param preferred Preferred boxshot size (fallback exists if unavailable)
     * @param type      Type of boxshot to display in UI (used to dynamically choose art format)
     * @return Fully qualified URL to the given object's boxart
     */
    public static String getCdnUrl(Context context, Show show,
                                      Season season, Boxart preferred, BoxartType type) {
        Boxart chosen = getBoxartForMovie(show, season, preferred, type);
        String path = "/boxshots/";
        // Unlike the MovieBase overload, a null choice still yields a URL, which is base +
        // "/boxshots/" + seasonId + ".jpg".
        if (chosen != null) {
            path = "/boxshots/" + chosen.getPath() + "/";
        }
        // season must not be null.
        String seasonId = String.valueOf(season.getId());
        String url = getCdnUrl(context, seasonId, path, type);
        return url;
    }


    public static String getCdnUrl(Context context, String movieId, String path, BoxartType type) {
        // Billboards use the mobile version of the art
        String url;
        // Only BILLBOARD gets "-mobile.jpg". THUMBNAIL, BACKGROUND and SPLASH all get id + ".jpg".
        if (type == BoxartType.BILLBOARD) {
            url = context.getString(R.string.imageBaseUrl) + path +
                    movieId + "-mobile.jpg";
        } else {
            // If we reached here, we aren't loading the billboard so we've no fancy preferences and
            // will default to the same non-mobile low-res artwork
            url = context.getString(R.string.imageBaseUrl) + path +
                    movieId + ".jpg";
        }
        return url;
    }

    /**
     * billboardType must not be null, because the == comparison below unboxes it.
     */
    public static String getCdnUrl(Context context, String movieId, String path,Integer
            billboardType) {
        boolean largeDevice = Kryten.isLargeDevice(context);
        String url;
        if(billboardType == KEYART_BILLBOARD_ART_TYPE) {
            if (largeDevice) {
                url = context.getString(R.string.imageBaseUrl) + path + movieId + ".jpg";
            } else {
                url = context.getString(R.string.imageBaseUrl) + path + movieId + "-m.jpg";
            }
        }
        else {
            if (largeDevice) {
                // String.replace swaps every "app" in the path. For example, "/dvd/billboard/app/"
                // becomes "/dvd/billboard/art/".
                String updatedPath = path.replace("app","art");
                url = context.getString(R.string.imageBaseUrl) + updatedPath + movieId + "-bg.jpg";
            } else {
                url = context.getString(R.string.imageBaseUrl) + path + movieId + "-mobile.jpg";
            }
        }
        return url;
    }

    /**
     * Accessor to get a boxshot image URL
     *
     * @param context Application context
     * @return Fully qualified URL to the given object's boxart
     */
    public static String getCdnUrl(Context context, MovieBase movie, String path, BoxartType type) {
        // Billboards use the mobile version of the art
        String url;
        if (type == BoxartType.BILLBOARD) {
            url = context.getString(R.string.imageBaseUrl) + path + movie.getId()
                    + "-mobile.jpg";
        } else {
            // If we reached here, we aren't loading the billboard so we've no fancy preferences and
            // will default to the same non-mobile low-res artwork
            url = context.getString(R.string.imageBaseUrl) + path + movie.getId() + ".jpg";
        }

        return url;
    }

    /**
     * Accessor to get a boxshot image URL for a person
     *
     * @param context Application context
     * @return Fully qualified URL to the given object's boxart
     */
    public static String getCdnUrlForPerson(Context context, String personId, String path) {
        // For example, personId "5" with path "/x/" gives base + "/x/5.png".
        String url = context.getString(R.string.imageBaseUrl) + path + personId + ".png";
        return url;
    }

    //**********************************************************************************
    // Misc/private methods
    //**********************************************************************************

    /**
     * Choose an appropriate boxart size for this device/Show season
     *
     * @param show      The show the season belongs to
     * @param season    The season to choose a boxart for
     * @param preferred User's preferred boxart (if selected)
     * @param type      Type of boxart to choose for UI
     * @return Boxart format desired for the given season and UI
     */
    protected static Boxart getBoxartForMovie(Show show, Season season,
                                              Boxart preferred, BoxartType type) {
        // show and season must be non-null because both are dereferenced while logging. The choice
        // itself uses only the season's boxarts.
        Log.d(TAG, "Determining appropriate boxart format for show '" + show.getName() +
                "' + season '" + season.getName() + "' (" + season.getId() + ") given preferred " +
                "boxart '" + preferred + "'");

        return chooseAppropriateBoxart(season.getBoxarts(), preferred, type);
    }

    /**
     * Choose an appropriate boxart size for this device/Movie type
     *
     * @param movie     The movie to choose a boxart for
     * @param preferred User's preferred boxart (if selected)
     * @param type      Type of boxart to choose for UI
     * @return Boxart format desired for the given movie object and UI
     */
    protected static Boxart getBoxartForMovie(MovieBase movie,
                                              Boxart preferred, BoxartType type) {
        // movie must not be null.
        Log.d(TAG, "Determining appropriate boxart format for movie '" + movie.getName() + "' (" +
                movie.getId() + ") given preferred boxart '" + preferred + "'");

        return chooseAppropriateBoxart(movie.getBoxarts(), preferred, type);
    }

    //***************************************************************************************
    // Box art format descender
    //***************************************************************************************

    /**
     * Work/workhorse method to choose the appropriate boxart
     *
     * @param available Available boxarts for the title in question
     * @param preferred Preferred Boxart for the image
     * @param type      Type of boxshot (some usages cannot handle all potential formats)
     * @return Chosen best Boxart format; null if none available
     */
    private static Boxart chooseAppropriateBoxart(List<Boxart> available, Boxart preferred, BoxartType type) {
        // An empty list is not null. It passes this check and ends at the smallest format of the
        // descent.
        if (available == null) {
            Log.e(TAG, "Null boxarts list, returning null!");
            return null;
        }

        Boxart chosen;

        if (preferred == null) {
            // type must not be null, because a switch on a null enum throws NullPointerException.
            // BILLBOARD shares the background default.
            switch (type) {
                case BACKGROUND:
                    chosen = largestBoxartForBackground;
                    break;
                case BILLBOARD:
                    chosen = largestBoxartForBackground;
                    break;
                case THUMBNAIL:
                    chosen = largestBoxartForThumbnail;
                    break;
                default:
                    chosen = preferred;
                    break;
            }

            Log.w(TAG, "Preferred boxart format is null, will try largest format possible for " +
                    "this type. You should be specifying a preferred format in your caller " +
                    "tho... just sayin'.");
            Log.w(TAG, "Type=" + type + "; format=" + chosen + "; proceeding with boxart format " +
                    "selection.");

            // From here on, the default format for the type is treated as the preferred one. A
            // SPLASH call reaches this point with null.
            preferred = chosen;
        }

        Log.d(TAG, "Preferred boxart=" + preferred + "; type=" + type);

        // An available preferred format wins, even if it does not belong to this type's fallback
        // chain.
        if (available.contains(preferred)) {
            // Referenced boxart is already (explicitly) available, so we can use it as is
            Log.d(TAG, "Found preferred boxart format in available boxarts, returning what you " +
                    "wanted. (ツ)-b");

            chosen = preferred;
        } else {
            // Output having referenced boxart was not found so we know what's going on; we'll have to
            // choose an archaic boxart format
            Log.d(TAG, "Preferred boxart format not available; will descend available boxarts " +
                    "to find a suitable match.");
            Log.w(TAG, "Note: this is not optimal; ideally you should specify a Boxart " +
                    "format that's available for this title, but the world isn't perfect " +
                    "so... ¯\\_(ツ)_/¯");
            
            // Without an available preferred format, BACKGROUND and BILLBOARD descend W650, then
            // HD1080, then GHD. THUMBNAIL descends GHD, then GSD, then S166. Any other type gets
            // null.
            switch (type) {
                case BACKGROUND:
                case BILLBOARD:
                    chosen = descendAvailableBoxarts(available,
                            largestBoxartForBackground,
                            secondLargestBoxartForBackground,
                            smallestBoxartForBackground);
                    break;
                case THUMBNAIL:
                    chosen = descendAvailableBoxarts(available,
                            largestBoxartForThumbnail,
                            secondLargestBoxartForThumbnail,
                            smallestBoxartForThumbnail);
                    break;
                default:
                    chosen = null;
                    break;
            }

            Log.d(TAG, "Final (archaically) chosen boxart=" + chosen + "; type=" + type);
        }

        return chosen;
    }

    /**
     * Work/helper method to descend down available boxart formats to retrieve the best image to
     * download. Will default to the least-size option if another selection is not possible.
     *
     * @param available      List of known available boxarts
     * @param first          One of a passed list of archaic fallbacks (in order) to select a
     *                       boxart art format
     * @param second         One of a passed list of archaic fallbacks (in order) to select a
     *                       boxart art format
     * @param last           Last fallback if all other choices would not be present
     * @return The Boxart that should be downloaded as archaic format
     */
    protected static Boxart descendAvailableBoxarts(List<Boxart> available,
            Boxart first, Boxart second, Boxart last) {
        Boxart chosen;

        if (available.contains(first)) {
            chosen = first;
        } else if (available.contains(second)) {
            chosen = second;
        } else {
            // The last fallback is returned even when it is not in the list. With available =
            // [S166] and the background chain, the result is GHD.
            chosen = last;
        }

        return chosen;
    }

}

/*
 * Keeps one process-wide cached copy of the aggregated queues-and-rentals list fetched through the
 * portal client, and serves the active, saved, shipped and received lists from it, each in a
 * blocking form and a callback form. Reads of the active and saved lists fetch again when the
 * cache is empty, when forceReload is set, or once the expiry time stamp has passed. The at-home
 * and rental-history reads ignore the expiry and fetch only when the cache is empty or forceReload
 * is set. Each queue-changing call forwards to the client, stores a returned result that carries
 * an active queue as the cache's DVD queue, and then updates rent states in MovieManager or drops
 * entries from its cache. The single cache field is assigned both from caller threads and from
 * client callbacks, and this class has no synchronization.
 */
package com.netflix.portal.client;

import com.netflix.portal.client.impl.DefaultPortalCallback;
import com.netflix.portal.model.movie.Disc;
import com.netflix.portal.model.movie.FormatInfo;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.Season;
import com.netflix.portal.model.queue.QueueItem;
import com.netflix.portal.model.queue.QueueUpdateResult;
import com.netflix.portal.model.queue.QueuesRentalsList;
import com.netflix.portal.model.queue.ReceivedRentalItem;
import com.netflix.portal.model.queue.ShippedRentalItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Singleton: the constructor is private, so getInstance is the only way to reach the shared cache.
 */
public class QueueManager {
    /**
     * Built eagerly when the class initializes, so PortalClient.getInstance and its configuration
     * are read at that moment, before any caller asks for the instance.
     */
    private static final QueueManager instance = new QueueManager();

    /**
     * Cached aggregate. Null means it has not been loaded yet or was cleared, and every read path
     * treats null as a reason to fetch.
     */
    private QueuesRentalsList aggregatedQueueRentals;
    /**
     * Absolute time in epoch milliseconds after which the active and saved reads fetch again. Only
     * updateExpirationTime sets it, so queue updates and at-home or history loads leave it
     * unchanged.
     */
    private long queueExpirationTime;
    /**
     * Default lifetime in milliseconds. The constructor overwrites it with the configured value.
     */
    private long queueExpirationTimeout = 5000L;

    /**
     * Field initializers run before the constructor body, so the client is already set when the
     * constructor reads configuration from it.
     */
    private final PortalClient client = PortalClient.getInstance();

    private QueueManager() {
        // The config integer, or 5000 when "queue_cache_timeout" is absent, is widened to long.
        // With the default, a fetch at time 1,000,000 stays fresh until 1,005,000.
        this.queueExpirationTimeout = this.client.getConfigNonReloading().getInteger("queue_cache_timeout", 5000);
    }

    public static QueueManager getInstance() {
        return instance;
    }

    /**
     * Called right after a fetch completes, so the lifetime window starts when the data arrived,
     * not when the request began.
     */
    private void updateExpirationTime() {
        this.queueExpirationTime = System.currentTimeMillis() + this.queueExpirationTimeout;
    }

    /**
     * Blocking fetch. It leaves the expiry alone, which is why the at-home and history reads that
     * use it do not restart the active and saved expiry window.
     */
    private void loadAggregatedQueueRentals() {
        this.aggregatedQueueRentals = this.client.getAggregatedQueuesRentals();
    }

    /**
     * Package-private. Dropping the reference makes the next read of any kind fetch, because every
     * read path checks for null before it checks the expiry.
     */
    void clearCaches() {
        this.aggregatedQueueRentals = null;
    }

    public List<QueueItem> getActiveQueue() {
        return this.getActiveQueue(false);
    }

    public List<QueueItem> getActiveQueue(boolean forceReload) {
        // Uses a strict comparison, so at the exact expiry millisecond this blocking read still
        // serves the cache, while the callback form fetches at that instant.
        if (forceReload || this.aggregatedQueueRentals == null || System.currentTimeMillis() > this.queueExpirationTime) {
            // The fetched value is stored even if the client returns null, and the expiry is
            // restarted either way.
            this.aggregatedQueueRentals = this.client.getAggregatedQueuesRentals();
            this.updateExpirationTime();
        }
        // Returns null when the fetch gave nothing or the aggregate has no DVD queue, so callers
        // must be ready for null rather than an empty list.
        if (this.aggregatedQueueRentals != null && this.aggregatedQueueRentals.getDvdQueue() != null)
            return this.aggregatedQueueRentals.getDvdQueue().getActiveQueue();
        return null;
    }

    public void getActiveQueue(PortalCallback<List<QueueItem>> callback) {
        this.getActiveQueue(false, callback);
    }

    public void getActiveQueue(boolean forceReload, final PortalCallback<List<QueueItem>> callback) {
        // Same refresh test as the blocking form, except that it uses >=, so it also fetches at
        // the expiry instant.
        if (forceReload || this.aggregatedQueueRentals == null || System.currentTimeMillis() >= this.queueExpirationTime) {
            // The request completes later, so the cache and expiry are written inside success. On
            // error the old cache and the old expiry stay as they were.
            this.client.getAggregatedQueuesRentals(new PortalCallback<QueuesRentalsList>() {
                @Override
                public void success(QueuesRentalsList queuesRentalsList) {
                    // Stores the fresh aggregate before the caller's callback runs, so code inside
                    // that callback sees the new cache.
                    aggregatedQueueRentals = queuesRentalsList;
                    updateExpirationTime();
                    if (aggregatedQueueRentals.getDvdQueue() != null)
                        callback.success(aggregatedQueueRentals.getDvdQueue().getActiveQueue());
                    else
                        callback.success(null);
                }

                @Override
                public void error(PortalClientError error) {
                    // Errors are only passed on; nothing is cached for them.
                    callback.error(error);
                }
            });
        } else {
            // Cache hit: the caller's callback runs synchronously on the calling thread, before
            // this method returns.
            if (this.aggregatedQueueRentals.getDvdQueue() != null)
                callback.success(this.aggregatedQueueRentals.getDvdQueue().getActiveQueue());
            else
                callback.success(null);
        }
    }

    public List<QueueItem> getSavedQueue() {
        return this.getSavedQueue(false);
    }

    /**
     * Blocking saved-list read. It follows the same refresh rule and the same null results as the
     * blocking getActiveQueue.
     */
    public List<QueueItem> getSavedQueue(boolean forceReload) {
        if (forceReload || this.aggregatedQueueRentals == null || System.currentTimeMillis() > this.queueExpirationTime) {
            this.aggregatedQueueRentals = this.client.getAggregatedQueuesRentals();
            this.updateExpirationTime();
        }
        if (this.aggregatedQueueRentals != null && this.aggregatedQueueRentals.getDvdQueue() != null)
            return this.aggregatedQueueRentals.getDvdQueue().getSavedQueue();
        return null;
    }

    public void getSavedQueue(final PortalCallback<List<QueueItem>> callback) {
        this.getSavedQueue(false, callback);
    }

    public void getSavedQueue(boolean forceReload, final PortalCallback<List<QueueItem>> callback) {
        // Unlike the active-list callback form, this one also fetches when the cached aggregate
        // has no DVD queue, so a cache built without one is refetched here.
        if (forceReload || this.aggregatedQueueRentals == null || this.aggregatedQueueRentals.getDvdQueue() == null || System.currentTimeMillis() >= this.queueExpirationTime) {
            this.client.getAggregatedQueuesRentals(new PortalCallback<QueuesRentalsList>() {
                @Override
                public void success(QueuesRentalsList queuesRentalsList) {
                    // Written before callback.success so that a nested read made from the callback
                    // hits the new cache.
                    aggregatedQueueRentals = queuesRentalsList;
                    updateExpirationTime();
                    if (aggregatedQueueRentals.getDvdQueue() != null)
                        callback.success(aggregatedQueueRentals.getDvdQueue().getSavedQueue());
                    else
                        callback.success(null);
                }

                @Override
                public void error(PortalClientError error) {
                    callback.error(error);
                }
            });
        } else {
            if (this.aggregatedQueueRentals.getDvdQueue() != null)
                callback.success(this.aggregatedQueueRentals.getDvdQueue().getSavedQueue());
            else
                callback.success(null);
        }
    }

    public List<ShippedRentalItem> getAtHomeQueue() {
        return this.getAtHomeQueue(false);
    }

    /**
     * No expiry check: a cached aggregate is served here until forceReload is passed or
     * clearCaches runs, however old it is.
     */
    public List<ShippedRentalItem> getAtHomeQueue(boolean forceReload) {
        // Fetches through loadAggregatedQueueRentals, which replaces the shared cache without
        // touching the expiry, so the active and saved reads also see this data.
        if (this.aggregatedQueueRentals == null || forceReload)
            this.loadAggregatedQueueRentals();
        // Shipped items come from the aggregate's Rh part. Null is returned when the fetch gave
        // nothing or that part is absent.
        if (this.aggregatedQueueRentals != null && this.aggregatedQueueRentals.getRh() != null)
            return this.aggregatedQueueRentals.getRh().getShipped();
        return null;
    }

    public void getAtHomeQueue(PortalCallback<List<ShippedRentalItem>> callback) {
        this.getAtHomeQueue(false, callback);
    }

    /**
     * Callback form of the at-home read. The success handler does not restart the expiry, matching
     * the blocking form.
     */
    public void getAtHomeQueue(boolean forceReload, final PortalCallback<List<ShippedRentalItem>> callback) {
        if (this.aggregatedQueueRentals == null || forceReload) {
            this.client.getAggregatedQueuesRentals(new PortalCallback<QueuesRentalsList>() {
                @Override
                public void success(QueuesRentalsList queuesRentalsList) {
                    aggregatedQueueRentals = queuesRentalsList;
                    // A null Rh part is reported as success(null), not as an error.
                    if (aggregatedQueueRentals.getRh() != null)
                        callback.success(aggregatedQueueRentals.getRh().getShipped());
                    else
                        callback.success(null);
                }

                @Override
                public void error(PortalClientError error) {
                    callback.error(error);
                }
            });
        } else {
            if (this.aggregatedQueueRentals.getRh() != null)
                callback.success(this.aggregatedQueueRentals.getRh().getShipped());
            else
                callback.success(null);
        }
    }

    /**
     * Blocking read built on the callback API. It starts a worker thread that issues the callback
     * request, then waits on a latch until the callback's success or error counts it down, and
     * finally reads whatever the callback left in the shared field.
     */
    public List<ShippedRentalItem> getAggregatedAtHomeQueue(boolean forceReload) {
        if (this.aggregatedQueueRentals == null || forceReload) {
            // A count of 1, because exactly one of success or error counts it down per request.
            CountDownLatch doneSignal = new CountDownLatch(1);
            AggregatedAtHomeWorker aggregatedAtHomeWorker = new AggregatedAtHomeWorker(doneSignal);

            // The request runs on a fresh thread, so the calling thread only waits on the latch.
            Thread t = new Thread(aggregatedAtHomeWorker);
            t.start();

            try {
                // Waits with no time limit. It returns only after the worker's callback counts
                // down, or when this thread is interrupted.
                doneSignal.await();
                // After an error the field keeps its earlier value. With forceReload and an
                // existing cache, the old shipped list is returned; with an empty cache, null is
                // returned.
                if (this.aggregatedQueueRentals != null && this.aggregatedQueueRentals.getRh() != null)
                    return this.aggregatedQueueRentals.getRh().getShipped();
            } catch (InterruptedException e) {
                // On interrupt the stack trace goes to standard output and the method falls
                // through to return null.
                e.printStackTrace(System.out);
            }
            return null;
        } else {
            // Cache hit: returns the cached shipped list without starting a thread.
            if (this.aggregatedQueueRentals.getRh() != null)
                return this.aggregatedQueueRentals.getRh().getShipped();
            else
                return null;
        }
    }

    public void getAggregatedAtHomeQueue(PortalCallback<List<ShippedRentalItem>> callback) {
        this.getAggregatedAtHomeQueue(false, callback);
    }

    /**
     * Callback form. It behaves the same as the callback getAtHomeQueue: it fetches only on an
     * empty cache or forceReload and leaves the expiry alone.
     */
    public void getAggregatedAtHomeQueue(boolean forceReload, final PortalCallback<List<ShippedRentalItem>> callback) {
        if (this.aggregatedQueueRentals == null || forceReload) {
            this.client.getAggregatedQueuesRentals(new PortalCallback<QueuesRentalsList>() {
                @Override
                public void success(QueuesRentalsList queuesRentalsList) {
                    aggregatedQueueRentals = queuesRentalsList;
                    if (aggregatedQueueRentals.getRh() != null)
                        callback.success(aggregatedQueueRentals.getRh().getShipped());
                    else
                        callback.success(null);
                }

                @Override
                public void error(PortalClientError error) {
                    callback.error(error);
                }
            });
        } else {
            if (this.aggregatedQueueRentals.getRh() != null)
                callback.success(this.aggregatedQueueRentals.getRh().getShipped());
            else
                callback.success(null);
        }
    }

    public List<ReceivedRentalItem> getRentalHistory() {
        return this.getRentalHistory(false);
    }

    /**
     * Received items come from the same Rh part as the at-home list, so one fetch serves both
     * reads.
     */
    public List<ReceivedRentalItem> getRentalHistory(boolean forceReload) {
        if (this.aggregatedQueueRentals == null || forceReload)
            this.loadAggregatedQueueRentals();
        if (this.aggregatedQueueRentals != null && this.aggregatedQueueRentals.getRh() != null)
            return this.aggregatedQueueRentals.getRh().getReceived();
        return null;
    }

    public void getRentalHistory(PortalCallback<List<ReceivedRentalItem>> callback) {
        this.getRentalHistory(false, callback);
    }

    /**
     * Callback form of the history read. It follows the same no-expiry rule and writes the shared
     * cache before calling back.
     */
    public void getRentalHistory(boolean forceReload, final PortalCallback<List<ReceivedRentalItem>> callback) {
        if (this.aggregatedQueueRentals == null || forceReload) {
            this.client.getAggregatedQueuesRentals(new PortalCallback<QueuesRentalsList>() {
                @Override
                public void success(QueuesRentalsList queuesRentalsList) {
                    aggregatedQueueRentals = queuesRentalsList;
                    if (aggregatedQueueRentals.getRh() != null)
                        callback.success(aggregatedQueueRentals.getRh().getReceived());
                    else callback.success(null);
                }

                @Override
                public void error(PortalClientError error) {
                    callback.error(error);
                }
            });
        } else {
            if (this.aggregatedQueueRentals.getRh() != null)
                callback.success(this.aggregatedQueueRentals.getRh().getReceived());
            else
                callback.success(null);
        }
    }

    public QueueUpdateResult addToQueue(int titleId) {
        // The cast selects the (int, Integer) overload. A bare null would match several overloads
        // whose second parameter is a reference type, and the call would not compile.
        return this.addToQueue(titleId, (Integer) null);
    }

    public QueueUpdateResult addToQueue(int titleId, Integer position) {
        // Blocking client call. The result is stored in the cache only if it carries an active
        // queue.
        QueueUpdateResult result = this.client.addToQueue(titleId, position);
        // A result without an active queue leaves the cache and the movie cache untouched but is
        // still returned to the caller.
        if (result.getActiveQueue() != null) {
            // Creates an empty aggregate when none has been fetched, so the update can be stored
            // without a prior read.
            if (this.aggregatedQueueRentals == null) 
                this.aggregatedQueueRentals = new QueuesRentalsList();
            // The update result itself becomes the cached DVD queue, so later active and saved
            // reads return its lists until the expiry passes. The expiry is not restarted here.
            this.aggregatedQueueRentals.setDvdQueue(result);

            // ADDED marks the title IN_QUEUE and SAVED marks it SAVED. Any other status leaves its
            // rent state alone.
            if (result.getStatus() == QueueUpdateResult.Status.ADDED) {
                MovieManager.getInstance().updateRentState(titleId, Movie.RentState.IN_QUEUE);
            } else if (result.getStatus() == QueueUpdateResult.Status.SAVED) {
                MovieManager.getInstance().updateRentState(titleId, Movie.RentState.SAVED);
            }
        }
        return result;
    }

    public void addToQueue(int titleId, final PortalCallback<QueueUpdateResult> callback) {
        // The one-element array holding null is passed as the varargs value. The call binds to the
        // four-argument varargs overload with saved=false, which then sends a null suggested
        // position.
        this.addToQueue(titleId, false, callback, new String[]{null});
    }

    public void addToQueue(int titleId, boolean saved, final PortalCallback<QueueUpdateResult> callback) {
        // The explicit array makes this call bind to the five-argument overload, which does the
        // work.
        this.addToQueue(titleId, saved, null, callback, new String[]{null} );
    }

    public void addToQueue(int titleId, boolean saved, final PortalCallback<QueueUpdateResult> callback, final String... theseOrOthers) {
        this.addToQueue(titleId, saved, null, callback, theseOrOthers);
    }

    public void addToQueue(int titleId, boolean saved, Integer suggestedPosition, final PortalCallback<QueueUpdateResult> callback) {
        this.addToQueue(titleId, saved, suggestedPosition, callback, new String[]{null});
    }

    /**
     * Every callback add overload ends here. titleId is final because the anonymous success
     * handler reads it after the request completes.
     */
    public void addToQueue(final int titleId, boolean saved, Integer suggestedPosition, final PortalCallback<QueueUpdateResult> callback, final String... theseOrOthers) {
        // Only success is overridden. Error handling is left to DefaultPortalCallback, which is
        // built with the caller's callback.
        this.client.addToQueue(titleId, saved, suggestedPosition, new DefaultPortalCallback<QueueUpdateResult>(callback) {
            @Override
            public void success(QueueUpdateResult result) {
                if (result.getActiveQueue() != null) {
                    if (aggregatedQueueRentals == null)
                        aggregatedQueueRentals = new QueuesRentalsList();
                    aggregatedQueueRentals.setDvdQueue(result);

                    if (result.getStatus() == QueueUpdateResult.Status.ADDED) {
                        MovieManager.getInstance().updateRentState(titleId, Movie.RentState.IN_QUEUE);
                    } else if (result.getStatus() == QueueUpdateResult.Status.SAVED) {
                        MovieManager.getInstance().updateRentState(titleId, Movie.RentState.SAVED);
                    }
                }
                // Called on every success, including results without an active queue, after the
                // cache and rent states have been updated.
                callback.success(result);
            }
        }, theseOrOthers);
    }

    public QueueUpdateResult addDiscToQueue(Disc disc) {
        return this.addDiscToQueue(disc, new String[]{null});
    }

    /**
     * The disc's id is sent as the title id. In this blocking form, the disc's show is dropped
     * from the movie cache instead of having its rent state set.
     */
    public QueueUpdateResult addDiscToQueue(Disc disc, String... theseOrOthers) {
        QueueUpdateResult result = this.client.addToQueue(disc.getId(), null, theseOrOthers);
        if (result.getActiveQueue() != null) {
            if (this.aggregatedQueueRentals == null)
                this.aggregatedQueueRentals = new QueuesRentalsList();
            this.aggregatedQueueRentals.setDvdQueue(result);

            // Also clear any TV series cache so we get fresh data
            MovieManager.getInstance().deleteMovieFromCache(disc.getShowId());
        }
        return result;
    }

    public void addDiscToQueue(final Disc disc, PortalCallback<QueueUpdateResult> callback) {
        this.addDiscToQueue(disc, callback, new String[]{null});
    }

    /**
     * Callback disc add. Unlike the blocking form, it updates the rent state of the disc object by
     * status and does not drop the show from the movie cache.
     */
    public void addDiscToQueue(final Disc disc, final PortalCallback<QueueUpdateResult> callback, final String... theseOrOthers) {
        // saved is fixed to false and no suggested position is sent.
        this.client.addToQueue(disc.getId(), false, null, new DefaultPortalCallback<QueueUpdateResult>(callback) {
            @Override
            public void success(QueueUpdateResult result) {
                if (result.getActiveQueue() != null) {
                    if (aggregatedQueueRentals == null)
                        aggregatedQueueRentals = new QueuesRentalsList();
                    aggregatedQueueRentals.setDvdQueue(result);

                    if (result.getStatus() == QueueUpdateResult.Status.ADDED) {
                        MovieManager.getInstance().updateRentState(disc, Movie.RentState.IN_QUEUE);
                    } else if (result.getStatus() == QueueUpdateResult.Status.SAVED) {
                        MovieManager.getInstance().updateRentState(disc, Movie.RentState.SAVED);
                    }
                }
                callback.success(result);
            }
        }, theseOrOthers);
    }

    /**
     * Convenience forms: a missing position becomes null and missing varargs become a one-element
     * array holding null.
     */
    public QueueUpdateResult addAllToQueue(List<Integer> titleIds) {
        return this.addAllToQueue(titleIds, null, new String[]{null});
    }

    public QueueUpdateResult addAllToQueue(List<Integer> titleIds, final String... theseOrOthers) {
        return this.addAllToQueue(titleIds, null, theseOrOthers);
    }

    public QueueUpdateResult addAllToQueue(List<Integer> titleIds, Integer suggestedPosition) {
        return this.addAllToQueue(titleIds, suggestedPosition, new String[]{null});
    }

    /**
     * Blocking bulk add. One status from the result decides the rent state for every id in the
     * list.
     */
    public QueueUpdateResult addAllToQueue(List<Integer> titleIds, Integer suggestedPosition, final String... theseOrOthers) {
        QueueUpdateResult result = this.client.addAllToQueue(titleIds, suggestedPosition, theseOrOthers);
        if (result.getActiveQueue() != null) {
            if (this.aggregatedQueueRentals == null)
                this.aggregatedQueueRentals = new QueuesRentalsList();
            this.aggregatedQueueRentals.setDvdQueue(result);

            if (result.getStatus() == QueueUpdateResult.Status.ADDED) {
                // Each id gets IN_QUEUE on ADDED. Ids the server skipped are still marked, because
                // the code checks only the overall status.
                for (Integer sourceId : titleIds)
                    MovieManager.getInstance().updateRentState(sourceId, Movie.RentState.IN_QUEUE);
            } else if (result.getStatus() == QueueUpdateResult.Status.SAVED) {
                for (Integer sourceId : titleIds)
                    MovieManager.getInstance().updateRentState(sourceId, Movie.RentState.SAVED);
            }
        }
        return result;
    }

    public void addAllToQueue(List<Integer> titleIds, PortalCallback<QueueUpdateResult> callback) {
        this.addAllToQueue(titleIds, null, callback, new String[]{null});
    }

    /**
     * This overload takes a single String rather than varargs. Java wraps it into a one-element
     * array when forwarding to the varargs overload.
     */
    public void addAllToQueue(List<Integer> titleIds, final PortalCallback<QueueUpdateResult> callback, final String theseOrOthers) {
        this.addAllToQueue(titleIds, null, callback, theseOrOthers);
    }

    public void addAllToQueue(List<Integer> titleIds, Integer suggestedPosition, final PortalCallback<QueueUpdateResult> callback) {
        this.addAllToQueue(titleIds, suggestedPosition, callback, new String[]{null});
    }

    /**
     * titleIds is final because the success handler loops over it after the request completes. It
     * is read at that time, not when the method is called.
     */
    public void addAllToQueue(final List<Integer> titleIds, Integer suggestedPosition, final PortalCallback<QueueUpdateResult> callback, final String... theseOrOthers) {
        this.client.addAllToQueue(titleIds, suggestedPosition, new DefaultPortalCallback<QueueUpdateResult>(callback) {
            @Override
            public void success(QueueUpdateResult result) {
                if (result.getActiveQueue() != null) {
                    if (aggregatedQueueRentals == null)
                        aggregatedQueueRentals = new QueuesRentalsList();
                    aggregatedQueueRentals.setDvdQueue(result);

                    if (result.getStatus() == QueueUpdateResult.Status.ADDED) {
                        for (Integer sourceId : titleIds)
                            MovieManager.getInstance().updateRentState(sourceId, Movie.RentState.IN_QUEUE);
                    } else if (result.getStatus() == QueueUpdateResult.Status.SAVED) {
                        for (Integer sourceId : titleIds)
                            MovieManager.getInstance().updateRentState(sourceId, Movie.RentState.SAVED);
                    }
                }
                callback.success(result);
            }
        }, theseOrOthers);
    }

    public QueueUpdateResult addSeasonToQueue(Season season) {
        return this.addSeasonToQueue(season, new String[]{null});
    }

    /**
     * Turns a season into a bulk add and then applies the result to the season and to each
     * eligible disc in MovieManager.
     */
    public QueueUpdateResult addSeasonToQueue(Season season, String... theseOrOthers) {
        // Id choice example: with no discs and a SAVE state, only the season id is sent. With
        // discs 11 RENT, 12 IN_QUEUE and 13 SAVE, [11, 13] is sent. With no discs and any other
        // state, an empty list is sent.
        List<Integer> titleIds = new ArrayList<Integer>();
        if (season.getDiscs().isEmpty() && season.getRentState().equals(Movie.RentState.SAVE)) {
            titleIds.add(season.getId());
        } else {
            for (Disc season_disc : season.getDiscs()) {
                if (season_disc.getRentState() == Movie.RentState.RENT || season_disc.getRentState() == Movie.RentState.SAVE)
                    titleIds.add(season_disc.getId());
            }
        }
        // No position is requested. Placement is left to the client call.
        QueueUpdateResult result = this.client.addAllToQueue(titleIds, null, theseOrOthers);
        if (result.getActiveQueue() != null) {
            if (this.aggregatedQueueRentals == null)
                this.aggregatedQueueRentals = new QueuesRentalsList();
            this.aggregatedQueueRentals.setDvdQueue(result);

            if (result.getStatus() == QueueUpdateResult.Status.ADDED) {
                // The season is marked first. The loop then uses the same RENT or SAVE filter that
                // built the id list, so the discs marked are the ones that were sent.
                MovieManager.getInstance().updateRentState(season, Movie.RentState.IN_QUEUE);
                for (Disc season_disc : season.getDiscs()) {
                    if (season_disc.getRentState() == Movie.RentState.RENT || season_disc.getRentState() == Movie.RentState.SAVE)
                        MovieManager.getInstance().updateRentState(season_disc, Movie.RentState.IN_QUEUE);
                }
            } else if (result.getStatus() == QueueUpdateResult.Status.SAVED) {
                // Same marking as the ADDED branch, but with SAVED.
                MovieManager.getInstance().updateRentState(season, Movie.RentState.SAVED);
                for (Disc season_disc : season.getDiscs()) {
                    if (season_disc.getRentState() == Movie.RentState.RENT || season_disc.getRentState() == Movie.RentState.SAVE)
                        MovieManager.getInstance().updateRentState(season_disc, Movie.RentState.SAVED);
                }
            }
        }
        return result;
    }

    public void addSeasonToQueue(final Season season, final PortalCallback<QueueUpdateResult> callback) {
        this.addSeasonToQueue(season, callback, new String[]{null});
    }

    /**
     * Callback form. The id list is built on the calling thread before the request, with the same
     * selection rule as the blocking form.
     */
    public void addSeasonToQueue(final Season season, final PortalCallback<QueueUpdateResult> callback, final String... theseOrOthers) {
        List<Integer> titleIds = new ArrayList<Integer>();
        if (season.getDiscs().isEmpty() && season.getRentState().equals(Movie.RentState.SAVE)) {
            titleIds.add(season.getId());
        } else {
            for (Disc season_disc : season.getDiscs()) {
                if (season_disc.getRentState() == Movie.RentState.RENT || season_disc.getRentState() == Movie.RentState.SAVE)
                    titleIds.add(season_disc.getId());
            }
        }
        this.client.addAllToQueue(titleIds, null, new DefaultPortalCallback<QueueUpdateResult>(callback) {
            @Override
            public void success(QueueUpdateResult result) {
                if (result.getActiveQueue() != null) {
                    if (aggregatedQueueRentals == null)
                        aggregatedQueueRentals = new QueuesRentalsList();
                    aggregatedQueueRentals.setDvdQueue(result);

                    if (result.getStatus() == QueueUpdateResult.Status.ADDED) {
                        // Runs on the callback path, so it reads each disc's rent state at that
                        // moment, not as it was when the id list was built.
                        MovieManager.getInstance().updateRentState(season, Movie.RentState.IN_QUEUE);
                        for (Disc season_disc : season.getDiscs()) {
                            if (season_disc.getRentState() == Movie.RentState.RENT || season_disc.getRentState() == Movie.RentState.SAVE)
                                MovieManager.getInstance().updateRentState(season_disc, Movie.RentState.IN_QUEUE);
                        }
                    } else if (result.getStatus() == QueueUpdateResult.Status.SAVED) {
                        MovieManager.getInstance().updateRentState(season, Movie.RentState.SAVED);
                        for (Disc season_disc : season.getDiscs()) {
                            if (season_disc.getRentState() == Movie.RentState.RENT || season_disc.getRentState() == Movie.RentState.SAVE)
                                MovieManager.getInstance().updateRentState(season_disc, Movie.RentState.SAVED);
                        }
                    }
                }
                callback.success(result);
            }
        }, theseOrOthers);
    }

    /**
     * A reorder changes only the cached DVD queue. Rent states in MovieManager are left alone.
     */
    public QueueUpdateResult moveQueueItem(int queueItemId, int position) {
        QueueUpdateResult result = this.client.moveQueueItem(queueItemId, position);
        if (result.getActiveQueue() != null) {
            if (this.aggregatedQueueRentals == null)
                this.aggregatedQueueRentals = new QueuesRentalsList();
            this.aggregatedQueueRentals.setDvdQueue(result);
        }
        return result;
    }

    public void moveQueueItem(int queueItemId, int position, final PortalCallback<QueueUpdateResult> callback) {
        // Errors go through DefaultPortalCallback. Only the cache update and the forwarding of
        // success are added here.
        this.client.moveQueueItem(queueItemId, position, new DefaultPortalCallback<QueueUpdateResult>(callback) {
            @Override
            public void success(QueueUpdateResult result) {
                if (result.getActiveQueue() != null) {
                    if (aggregatedQueueRentals == null)
                        aggregatedQueueRentals = new QueuesRentalsList();
                    aggregatedQueueRentals.setDvdQueue(result);
                }
                callback.success(result);
            }
        });
    }

    /**
     * Multi-item move. Its cache handling is the same as the single-item move.
     */
    public QueueUpdateResult moveQueueItems(List<Integer> queueItemIds, int position) {
        QueueUpdateResult result = this.client.moveQueueItems(queueItemIds, position);
        if (result.getActiveQueue() != null) {
            if (this.aggregatedQueueRentals == null)
                this.aggregatedQueueRentals = new QueuesRentalsList();
            this.aggregatedQueueRentals.setDvdQueue(result);
        }
        return result;
    }

    public void moveQueueItems(final List<Integer> queueItemIds, int position, final PortalCallback<QueueUpdateResult> callback) {
        this.client.moveQueueItems(queueItemIds, position, new DefaultPortalCallback<QueueUpdateResult>(callback) {
            @Override
            public void success(QueueUpdateResult result) {
                if (result.getActiveQueue() != null) {
                    if (aggregatedQueueRentals == null)
                        aggregatedQueueRentals = new QueuesRentalsList();
                    aggregatedQueueRentals.setDvdQueue(result);
                }
                callback.success(result);
            }
        });
    }

    /**
     * A format change refreshes the cached DVD queue from the result and nothing else.
     */
    public QueueUpdateResult changeQueueItemFormat(int queueItemId, FormatInfo.Format format) {
        QueueUpdateResult result = this.client.changeQueueItemFormat(queueItemId, format);
        if (result.getActiveQueue() != null) {
            if (this.aggregatedQueueRentals == null)
                this.aggregatedQueueRentals = new QueuesRentalsList();
            this.aggregatedQueueRentals.setDvdQueue(result);
        }
        return result;
    }

    public void changeQueueItemFormat(int queueItemId, FormatInfo.Format format, final PortalCallback<QueueUpdateResult> callback) {
        this.client.changeQueueItemFormat(queueItemId, format, new DefaultPortalCallback<QueueUpdateResult>(callback) {
            @Override
            public void success(QueueUpdateResult result) {
                if (result.getActiveQueue() != null) {
                    if (aggregatedQueueRentals == null)
                        aggregatedQueueRentals = new QueuesRentalsList();
                    aggregatedQueueRentals.setDvdQueue(result);
                }
                callback.success(result);
            }
        });
    }

    /**
     * plusTitleIds is passed to the client as given. Only the returned queue is cached.
     */
    public QueueUpdateResult updateSeriesMedia(int seriesTitleId, FormatInfo.Format mediaFormat, int plusTitleIds) {
        QueueUpdateResult result = this.client.updateSeriesMedia(seriesTitleId, mediaFormat, plusTitleIds);
        if (result.getActiveQueue() != null) {
            if (this.aggregatedQueueRentals == null)
                this.aggregatedQueueRentals = new QueuesRentalsList();
            this.aggregatedQueueRentals.setDvdQueue(result);
        }
        return result;
    }

    public void updateSeriesMedia(int seriesTitleId, FormatInfo.Format mediaFormat, int plusTitleIds, final PortalCallback<QueueUpdateResult> callback) {
        this.client.updateSeriesMedia(seriesTitleId, mediaFormat, plusTitleIds, new DefaultPortalCallback<QueueUpdateResult>(callback) {
            @Override
            public void success(QueueUpdateResult result) {
                if (result.getActiveQueue() != null) {
                    if (aggregatedQueueRentals == null)
                        aggregatedQueueRentals = new QueuesRentalsList();
                    aggregatedQueueRentals.setDvdQueue(result);
                }
                callback.success(result);
            }
        });
    }

    /**
     * The queue item id is also used as the movie cache key when the status is DELETED.
     */
    public QueueUpdateResult removeFromQueue(int queueItemId) {
        QueueUpdateResult result = this.client.removeFromQueue(queueItemId);
        if (result.getActiveQueue() != null) {
            if (this.aggregatedQueueRentals == null)
                this.aggregatedQueueRentals = new QueuesRentalsList();
            this.aggregatedQueueRentals.setDvdQueue(result);

            // Other statuses keep the movie cache entry, even though the cached DVD queue has
            // already been replaced.
            if (result.getStatus() == QueueUpdateResult.Status.DELETED) {
                MovieManager.getInstance().deleteMovieFromCache(queueItemId);
            }
        }
        return result;
    }

    public void removeFromQueue(final int queueItemId, PortalCallback<QueueUpdateResult> callback) {
        this.client.removeFromQueue(queueItemId, new DefaultPortalCallback<QueueUpdateResult>(callback) {
            @Override
            public void success(QueueUpdateResult result) {
                if (result.getActiveQueue() != null) {
                    if (aggregatedQueueRentals == null)
                        aggregatedQueueRentals = new QueuesRentalsList();
                    aggregatedQueueRentals.setDvdQueue(result);

                    if (result.getStatus() == QueueUpdateResult.Status.DELETED)
                        MovieManager.getInstance().deleteMovieFromCache(queueItemId);
                }
                callback.success(result);
            }
        });
    }

    /**
     * Bulk removal. It replaces the cached DVD queue, then drops every listed id from the movie
     * cache when the status is DELETED.
     */
    public QueueUpdateResult removeAllFromQueue(List<Integer> queueItemIds) {
        QueueUpdateResult result = this.client.removeAllFromQueue(queueItemIds);
        if (result.getActiveQueue() != null) {
            if (this.aggregatedQueueRentals == null)
                this.aggregatedQueueRentals = new QueuesRentalsList();
            this.aggregatedQueueRentals.setDvdQueue(result);

            for (Integer queueItemId : queueItemIds) {
                // The status does not change inside the loop, so either every id is dropped or
                // none is.
                if (result.getStatus() == QueueUpdateResult.Status.DELETED)
                    MovieManager.getInstance().deleteMovieFromCache(queueItemId);
            }
        }
        return result;
    }

    /**
     * queueItemIds is final because the success handler loops over it after the request completes.
     */
    public void removeAllFromQueue(final List<Integer> queueItemIds, PortalCallback<QueueUpdateResult> callback) {
        this.client.removeAllFromQueue(queueItemIds, new DefaultPortalCallback<QueueUpdateResult>(callback) {
            @Override
            public void success(QueueUpdateResult result) {
                if (result.getActiveQueue() != null) {
                    if (aggregatedQueueRentals == null)
                        aggregatedQueueRentals = new QueuesRentalsList();
                    aggregatedQueueRentals.setDvdQueue(result);

                    for (Integer queueItemId : queueItemIds) {
                        if (result.getStatus() == QueueUpdateResult.Status.DELETED)
                            MovieManager.getInstance().deleteMovieFromCache(queueItemId);
                    }
                }
                callback.success(result);
            }
        });
    }

    /**
     * Ids sent: the season id when it has no discs, plus each disc in IN_QUEUE or SAVED. Example:
     * discs 21 IN_QUEUE, 22 RENT and 23 SAVED give [21, 23].
     */
    public QueueUpdateResult removeSeasonFromQueue(Season season) {
        List<Integer> queueItemIds = new ArrayList<Integer>();

        if (season.getDiscs().isEmpty())
            queueItemIds.add(season.getId());

        for (Disc season_disc : season.getDiscs()) {
            if (season_disc.getRentState() == Movie.RentState.IN_QUEUE || season_disc.getRentState() == Movie.RentState.SAVED)
                queueItemIds.add(season_disc.getId());
        }

        QueueUpdateResult result = this.client.removeAllFromQueue(queueItemIds);
        if (result.getActiveQueue() != null) {
            if (this.aggregatedQueueRentals == null)
                this.aggregatedQueueRentals = new QueuesRentalsList();
            this.aggregatedQueueRentals.setDvdQueue(result);
        }
        // The show is dropped from the movie cache after any returned result, whether or not it
        // carried an active queue, so the next movie read fetches fresh rent states.
        MovieManager.getInstance().deleteMovieFromCache(season.getShowId());
        return result;
    }

    /**
     * Callback form. It builds the same id list on the calling thread before sending the request.
     */
    public void removeSeasonFromQueue(final Season season, PortalCallback<QueueUpdateResult> callback) {
        List<Integer> queueItemIds = new ArrayList<Integer>();

        if (season.getDiscs().isEmpty())
            queueItemIds.add(season.getId());

        for (Disc season_disc : season.getDiscs()) {
            if (season_disc.getRentState() == Movie.RentState.IN_QUEUE || season_disc.getRentState() == Movie.RentState.SAVED)
                queueItemIds.add(season_disc.getId());
        }

        this.client.removeAllFromQueue(queueItemIds, new DefaultPortalCallback<QueueUpdateResult>(callback) {
            @Override
            public void success(QueueUpdateResult result) {
                if (result.getActiveQueue() != null) {
                    if (aggregatedQueueRentals == null)
                        aggregatedQueueRentals = new QueuesRentalsList();
                    aggregatedQueueRentals.setDvdQueue(result);
                }
                // Dropped before the caller's callback runs, so that callback already sees the
                // movie cache without the show.
                MovieManager.getInstance().deleteMovieFromCache(season.getShowId());
                callback.success(result);
            }
        });
    }

    /**
     * Linear scan by id over the active list. It may trigger a blocking fetch through
     * getActiveQueue and returns the first match or null.
     */
    public QueueItem getFromActiveQueue(int queueItemId) {
        List<QueueItem> queue = this.getActiveQueue();
        for (QueueItem item : queue) {
            if (item.getId() == queueItemId)
                return item;
        }
        return null;
    }

    /**
     * Same scan over the saved list, under the saved list's refresh rule.
     */
    public QueueItem getFromSavedQueue(int queueItemId) {
        List<QueueItem> queue = this.getSavedQueue();
        for (QueueItem item : queue) {
            if (item.getId() == queueItemId)
                return item;
        }
        return null;
    }

    /**
     * Uses the at-home read, so it follows that read's no-expiry rule.
     */
    public boolean atHome(int queueItemId) {
        List<ShippedRentalItem> queue = this.getAtHomeQueue();
        for (ShippedRentalItem item : queue) {
            if (item.getId() == queueItemId)
                return true;
        }
        return false;
    }

    /**
     * Checks the active list first and then the saved list. If the cache had expired, the first
     * read fetches and restarts the expiry, so the second read is normally served from that same
     * fetch.
     */
    public boolean inQueue(int queueItemId) {
        List<QueueItem> queue = this.getActiveQueue();
        for (QueueItem item : queue) {
            if (item.getId() == queueItemId)
                return true;
        }
        queue = this.getSavedQueue();
        for (QueueItem item : queue) {
            if (item.getId() == queueItemId)
                return true;
        }
        return false;
    }

    /**
     * A non-static inner class, so run can reach the enclosing manager's client and cache field.
     */
    class AggregatedAtHomeWorker implements Runnable {
        private final CountDownLatch doneSignal;

        AggregatedAtHomeWorker(CountDownLatch doneSignal) {
            this.doneSignal = doneSignal;
        }

        /**
         * run only issues the request and may return before either callback fires. The latch, not
         * the end of the thread, signals completion.
         */
        public void run() {
            client.getAggregatedQueuesRentals(new PortalCallback<QueuesRentalsList>() {
                @Override
                public void success(QueuesRentalsList queuesRentalsList) {
                    // Assigned before countDown. The latch's happens-before guarantee lets the
                    // waiting thread see this value once await returns.
                    aggregatedQueueRentals = queuesRentalsList;
                    doneSignal.countDown();
                }

                @Override
                public void error(PortalClientError error) {
                    // Error releases the waiter without touching the cache, so the waiting method
                    // reads whatever value the field held before.
                    doneSignal.countDown();
                }
            });
        }
    }
}

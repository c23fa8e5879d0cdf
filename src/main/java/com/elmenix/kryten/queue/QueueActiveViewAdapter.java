/*
 * Binds queue entries to RecyclerView rows and turns row gestures and the per-row options sheet
 * into server requests through QueueManager. Dragging reorders activeQueueItems in place and sends
 * one move request when the item is dropped. Swiping removes the row locally. The sheet offers
 * move to top, move to a typed position, format change and removal, and a disc of a season with
 * other discs queued can instead act on the whole season. On success the handlers call
 * fragment.fetchData() to reload the queue and, for sheet actions, also patch the local rows so
 * the list updates before the reload arrives.
 */
package com.elmenix.kryten.queue;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.KrytenCustomer;
import com.elmenix.kryten.global.dialogs.AlertDialogFragment;
import com.elmenix.kryten.global.dialogs.DialogListener;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.TextInputDialogFragment;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.ItemTouchHelperAdapter;
import com.elmenix.kryten.global.ui.ItemTouchHelperViewHolder;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Starbars;
import com.elmenix.kryten.global.util.Strings;
import com.elmenix.kryten.search.SearchUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.QueueManager;
import com.netflix.portal.model.auth.CustomerInfo;
import com.netflix.portal.model.movie.Boxart;
import com.netflix.portal.model.movie.Disc;
import com.netflix.portal.model.movie.FormatInfo;
import com.netflix.portal.model.movie.FormatInfo.Format;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.movie.MovieBase.Type;
import com.netflix.portal.model.movie.Season;
import com.netflix.portal.model.movie.Show;
import com.netflix.portal.model.queue.QueueItem;
import com.netflix.portal.model.queue.QueueUpdateResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueueActiveViewAdapter extends RecyclerView.Adapter<QueueActiveViewAdapter.QueueActiveViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Log tag for the adapter; trackingTag is derived from it and passed with the undo re-add
     * request.
     */
    private static String TAG = "QueueActiveViewAdapter";
    private static String trackingTag = "Kryten." + TAG;
    /**
     * The full queue. Here only its size is read: it bounds the move-to-position target and is
     * passed to the input dialog as "qsize".
     */
    private List<QueueItem> originalQueueItems;
    /**
     * Backs the rows, and is mutated in place by onItemMove, onItemDismiss and itemRemoved. The
     * field holds the caller's list reference, so those changes are visible to whoever passed the
     * list in.
     */
    private List<QueueItem> activeQueueItems;
    /**
     * Used for fetchData(), the host activity, the fragment managers that show dialogs, and its
     * mRecyclerView.
     */
    protected QueueActiveFragment fragment;

    /**
     * With a single list, both fields point to the same object, so the full-queue size equals the
     * displayed row count.
     */
    public QueueActiveViewAdapter(List<QueueItem> activeQueueItems, QueueActiveFragment fragment) {
        this.activeQueueItems = activeQueueItems;
        
        // Same reference as activeQueueItems, so removals from the displayed list also shrink this
        // one.
        this.originalQueueItems = activeQueueItems;

        this.fragment = fragment;
    }

    /**
     * Use this form when the displayed rows are a subset of the full queue, so that
     * move-to-position is still bounded by the full size.
     */
    public QueueActiveViewAdapter(List<QueueItem> originalQueueItems, List<QueueItem> activeQueueItems, QueueActiveFragment fragment) {
        this.originalQueueItems = originalQueueItems;
        this.activeQueueItems = activeQueueItems;

        this.fragment = fragment;
    }

    @Override
    public QueueActiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to itself. The parent
        // is still passed so its layout params are applied.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.queue_active, parent, false);
        return new QueueActiveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QueueActiveViewHolder holder, int position) {
        Log.d(TAG, "onBind called on position "+position);
        // The adapter position is used directly as a list index, so the row order is exactly the
        // order of activeQueueItems.
        holder.bindActiveQueueItem(activeQueueItems.get(position));
    }

    @Override
    public int getItemCount() {
        return activeQueueItems.size();
    }


    /**
     * Sets the list of QueueItems to be displayed.
     *
     * @param originalQueueItems The entire original queue that we will use for deleting items (full queue).
     * @param activeQueueItems   The QueueItems to be displayed (active queue).
     */
    public void setQueueItems(List<QueueItem> originalQueueItems, List<QueueItem> activeQueueItems) {
        // Only swaps the references and sends no notify call. Rows are not redrawn until the
        // caller notifies the adapter.
        this.originalQueueItems = originalQueueItems;
        this.activeQueueItems = activeQueueItems;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
            // Called repeatedly while dragging, and changes only the local list; the server hears
            // of the move once, in onItemDropped.
            Log.d(TAG, "Dragging from " + fromPosition + " to " + toPosition);
            // Walking with adjacent swaps shifts every item in between by one instead of
            // exchanging the two ends. From 1 to 4, the swaps (1,2), (2,3) and (3,4) carry the
            // dragged item to index 4 and move the items from indices 2 to 4 up by one.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(activeQueueItems, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(activeQueueItems, i, i - 1);
                }
            }
            // Tells the RecyclerView to animate the single row move that matches the list change
            // above.
            notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // Local removal only. No remove request is sent from here.
        activeQueueItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Performs move operation once item has been released in list.
     *
     * @param fromPosition Original position of item we dragged.
     * @param toPosition   Initial position of item we dropped over.
     */
    @Override
    public void onItemDropped(int fromPosition, int toPosition) {
        Log.d(TAG, "Dropped from "+fromPosition+" to "+toPosition);
        // Positions arriving here are treated as 1-based queue positions. The moved item is read
        // at list index toPosition - 1 and sent to the server as position toPosition, so a drop at
        // 3 reads index 2. updateRows is false, so no local notify follows; the list is redrawn
        // from fetchData.
        performQueueItemMove(activeQueueItems.get(toPosition - 1), fromPosition, toPosition, false);
    }

    /**
     * Compares the enum name of the item's format with the first entry of the customer's
     * comma-separated preferred media list. With a list of "BR,DD", a BR item is preferred and a
     * DD item is not. Without customer info the result is false.
     */
    private boolean formatIsPreferred(QueueItem item) {
        KrytenCustomer krytenCustomer = KrytenCustomer.getInstance();
        CustomerInfo mCustomerInfo = krytenCustomer.getCustomerInfo();

        boolean isPreferred = false;
        if (mCustomerInfo != null) {

            String[] preferredMediaList = mCustomerInfo.getPreferedMediaList().split(",");
            String itemType = item.getFormat().name();

            // Only the first listed format counts as preferred; later entries are ignored.
            String preferredFormat = preferredMediaList[0];
            isPreferred = itemType.equals(preferredFormat);
        }
        return isPreferred;
    }

    /**
     * Returns true only when customer info exists, the customer hasBluRay(), and BR is among the
     * formats checked. For series discs the parent's formats are checked when present, and then
     * only if the series-format switch in Kryten is on. Otherwise the disc's own formats are
     * checked.
     */
    private boolean canChangeFormat(QueueItem item) {
        KrytenCustomer krytenCustomer = KrytenCustomer.getInstance();
        CustomerInfo mCustomerInfo = krytenCustomer.getCustomerInfo();

        Type itemType = item.getType();
        // Only SERIESDISC items can take the parent-format branch. Other types check their own
        // formats.
        boolean couldBeSeries = Type.SERIESDISC == itemType;

        if (couldBeSeries) {
            if (item.getParentAvailFormats() != null && item.getParentAvailFormats().size() > 0) {

                if (Kryten.isChangeSeriesFormatEnabled()) {

                    // The "? false : true" is the negation of the OR chain: any missing condition
                    // gives false.
                    return mCustomerInfo == null || !mCustomerInfo.hasBluRay() || !item.getParentAvailFormats().contains(FormatInfo.Format.BR) ? false : true;
                } else {
                    // With the switch off, a series disc that has parent formats can never change
                    // format, whatever its own formats are.
                    return false;
                }
            } else {
                // No parent formats available: fall back to the disc's own formats.
                return mCustomerInfo == null || !mCustomerInfo.hasBluRay() || !item.getAvailFormats().contains(FormatInfo.Format.BR) ? false : true;

            }

        } else {
            // For standalone items, BR must be among the item's own available formats.
            return mCustomerInfo == null || !mCustomerInfo.hasBluRay() || !item.getAvailFormats().contains(FormatInfo.Format.BR) ? false : true;
        }
    }

    /**
     * Returns, in active-list order, every displayed item whose parent id equals parentId. The
     * caller's own item is included, so callers test for a size greater than one to detect
     * siblings.
     */
    protected List<QueueItem> getItemsInSeries(Integer parentId, int movieId) {
        List<QueueItem> listItemsInSeries = new ArrayList<>();
        for (QueueItem itm : activeQueueItems) {
            // getParentId() can be null, and so can parentId, which then matches no item. The
            // item itself is included, so a size above 1 means another disc of the same season
            // is queued.
            if (parentId != null && parentId.equals(itm.getParentId())) {
                listItemsInSeries.add(itm);
            }
        }

        return listItemsInSeries;

    }


    /**
     * Perform ReOrder operation for multiple entries.
     *
     * @param seriesQueueItems QueueItems to reorder.
     * @param position         position to move to.
     */
    private void performMultiMove(final List<QueueItem> seriesQueueItems, final int position, final boolean updateRows) {

        // The id order is the order in which the block is laid out on the server, so callers that
        // want season order must sort the list first.
        List<Integer> mediaIds = new ArrayList<>();
        for (QueueItem itm : seriesQueueItems) {
            mediaIds.add(itm.getId());
        }
        // Asks the server to place the whole group starting at the given 1-based position.
        QueueManager.getInstance().moveQueueItems(mediaIds, position, new PortalCallback<QueueUpdateResult>() {
            @Override
            public void success(QueueUpdateResult queueUpdateResult) {
                // The refresh request is sent before the snackbar and the local row updates. The
                // snackbar names the season from the first item of the group.
                fragment.fetchData();
                QueueActivity.showSnackBar(fragment.getActivity(), "\"" + getSeasonDisplayName(seriesQueueItems.get(0)) + "\" moved successfully", Snackbar.LENGTH_SHORT);
                if (updateRows) {
                    // Each disc lands one position below the one before it; the local move
                    // notify is issued per item after the refresh request.
                    int inc = 0;
                    for (QueueItem itm : seriesQueueItems) {
                        // Each disc moves from its stored position to the target plus its offset.
                        // Three discs moved to position 1 go to 1, 2 and 3.
                        itemsMoved(itm.getPosition(), position + inc++);
                    }
                }
            }

            @Override
            public void error(PortalClientError portalClientError) {
                Log.d(TAG, "Multi move operation failed");
                // A failed group move leaves the local rows untouched and shows the portal error
                // in an alert.
                Utils.showAlertDialog(fragment.getFragmentManager(), portalClientError);
            }
        });
    }


    /**
     * Perform a reorder operation to move item to the desired position.
     * @param queueItem     {@link QueueItem} object to be moved.
     * @param oldPosition   {@link QueueItem} original position.
     * @param newPosition   {@link QueueItem} the new position to be moved to.
     * @param updateRows    Whether the rows are moved here too: true from the options sheet, false
     *                      after a drag, which has moved them already.
     */
    private void performQueueItemMove(final QueueItem queueItem, final int oldPosition, final int newPosition, final boolean updateRows) {
        // Sends one move request; updateRows decides whether the rows are also moved locally once
        // it succeeds.
        Log.d(TAG, "Moving item at position "+oldPosition+" to position: "+newPosition);
        QueueManager.getInstance().moveQueueItem(queueItem.getId(), newPosition, new PortalCallback<QueueUpdateResult>() {
            @Override
            public void success(QueueUpdateResult queueUpdateResult) {
                // Position 1 reads as "top"; any other value reads as "position #N", for example
                // "position #5".
                String displayPosition = (newPosition == 1) ? "top" : "position #" + newPosition;
                QueueActivity.showSnackBar(fragment.getActivity(), "\"" + getDiscDisplayName(queueItem) + "\" moved to " + displayPosition, Snackbar.LENGTH_SHORT);
            Log.d(TAG, "Move to position success for " + queueItem.getName());

                // Reload first, so the list settles on the server's order even when the local row
                // move is skipped.
                fragment.fetchData();

                if (updateRows) {
                    // Skipped after a drag, where onItemMove has already moved the row.
                    itemsMoved(oldPosition, newPosition);
                }
            }

            @Override
            public void error(PortalClientError portalClientError) {
                Log.d(TAG, "Move to position failed for " + queueItem.getName());
                // A failed move leaves the rows as they were and shows the portal error in an
                // alert.
                Utils.showAlertDialog(fragment.getFragmentManager(), portalClientError);

            }
        });
    }

    /**
     * Perform remove operation for multiple entries (part or all of series)
     *
     * @param seriesQueueItems items to delete.
     */
    private void performMultiRemove(final List<QueueItem> seriesQueueItems, final boolean updateRows) {
        // Same id collection as performMultiMove; here the server removes every id in one request.
        List<Integer> mediaIds = new ArrayList<>();
        for (QueueItem itm : seriesQueueItems) {
            mediaIds.add(itm.getId());
        }
        QueueManager.getInstance().removeAllFromQueue(mediaIds, new PortalCallback<QueueUpdateResult>() {
            @Override
            public void success(QueueUpdateResult queueUpdateResult) {
                fragment.fetchData();
                // The season name comes from the first item, which is the tapped disc's season
                // since all items share a parent id.
                QueueActivity.showSnackBar(fragment.getActivity(), "\"" + getSeasonDisplayName(seriesQueueItems.get(0)) + "\" successfully removed from queue", Snackbar.LENGTH_SHORT);
                if (updateRows) {
                    // itemRemoved is called per disc, and each call renumbers the rows after that
                    // disc, so the positions stay consecutive.
                    for (QueueItem itm : seriesQueueItems) {
                        itemRemoved(itm);
                    }
                }
            }

            @Override
            public void error(PortalClientError portalClientError) {
                Log.d(TAG, "Multi delete operation failed");
                Utils.showAlertDialog(fragment.getFragmentManager(), portalClientError);
            }
        });
    }

    /**
     * Removes one item and offers undo. Whether the undo must restore the format is decided here,
     * before the request, from the item's state at the time of removal.
     */
    private void performQueueItemRemove(final QueueItem queueItem, final boolean updateRows) {

        String titleDisplayName = getDiscDisplayName(queueItem);

        // Captured before removal so the undo path can send the same format back after the item is
        // re-added.
        final Format currentFormat;
        final boolean changeFormat;
        currentFormat = queueItem.getFormat();
        // A restore is needed only when the format could be changed and the current format is not
        // the customer's first preferred one.
        if (canChangeFormat(queueItem) && !formatIsPreferred(queueItem)) {
            changeFormat = true;

        } else {
            changeFormat = false;
        }
        Log.d(TAG, "Removing queue item " + titleDisplayName);
        QueueManager.getInstance().removeFromQueue(queueItem.getId(), new PortalCallback<QueueUpdateResult>() {
            @Override
            public void success(QueueUpdateResult queueUpdateResult) {

                // Read once, when the removal succeeds, and reused by the undo tap however much
                // later it comes.
                final CustomerInfo mCustomerInfo = KrytenCustomer.getInstance().getCustomerInfo();

               // The snackbar with undo is shown only after this movie lookup succeeds. If the
               // lookup fails, the removal is reported without undo, the list is refreshed and
               // the local row is updated.
               MovieManager.getInstance().getMovie(queueItem.getId(), new PortalCallback<Movie>() {
                            @Override
                            public void success(Movie movie) {
                                QueueActivity.showSnackBar(fragment.getActivity(), "\"" + titleDisplayName + "\" has been removed", Snackbar.LENGTH_LONG, R.string.undo_string, new OnOneClickListener() {
                                    @Override
                                    public void onOneClick(View v) {
                                        // Undo: re-add the title at its former position.
                                        boolean ddExists = false;
                                        // Both flags stay false unless the item is a standalone
                                        // disc and the customer has Blu-ray. Their AND is the
                                        // boolean passed to addToQueue.
                                        boolean bluRayExists = false;
                                            Movie.RentState rentState = null;


                                            if (mCustomerInfo != null) {
                                                if (queueItem.getType().equals(Type.STANDALONEDISC) && mCustomerInfo.hasBluRay()) {
                                                    rentState = movie.getRentState();
                                                    Movie.RentState rentStateDD = movie.getRentStateDD();

                                                    // ddExists is true when the movie's rent state is
                                                    // SAVE, and bluRayExists when its DD rent state is
                                                    // RENT.
                                                    ddExists = Movie.RentState.SAVE.equals(rentState);
                                                    bluRayExists = Movie.RentState.RENT.equals(rentStateDD);
                                                }

                                            }

                                            // Re-adds the item at queueItem.getPosition().
                                            // itemRemoved renumbers only the rows that remain, so
                                            // this object still holds its position from before the
                                            // removal.
                                            QueueManager.getInstance().addToQueue(queueItem.getId(), ddExists && bluRayExists, queueItem.getPosition(), new PortalCallback<QueueUpdateResult>() {
                                                @Override
                                                public void success(QueueUpdateResult queueUpdateResult) {
                                                    QueueActivity.showSnackBar(fragment.getActivity(), "\"" + titleDisplayName + "\" has been re-added in position #" + queueItem.getPosition(), Snackbar.LENGTH_SHORT);

                                                    // Log a message to let us know it was successful.
                                                    Log.d(TAG, "Undo delete from queue successful for " + titleDisplayName);

                                                    // Reload, then insert locally at the old position.
                                                    // itemInserted renumbers from that position onward
                                                    // but does not put the item back into
                                                    // activeQueueItems.
                                                    fragment.fetchData();
                                                    itemInserted(queueItem.getPosition());

                                                    // Format restore is only attempted for non-series
                                                    // items, after the re-add has succeeded.
                                                    if (queueItem.getType() != Type.SERIESDISC && changeFormat) {

                                                        QueueManager.getInstance().changeQueueItemFormat(queueItem.getId(), currentFormat, new PortalCallback<QueueUpdateResult>() {
                                                            @Override
                                                            public void success(QueueUpdateResult queueUpdateResult) {
                                                                Log.d(TAG, "Changed format of " + titleDisplayName + " back to " + currentFormat);
                                                                // A second reload picks up the restored format.
                                                                fragment.fetchData();
                                                            }

                                                            @Override
                                                            public void error(PortalClientError portalClientError) {
                                                                // A failed format restore is only logged. The item
                                                                // stays in the queue in whatever format the re-add
                                                                // gave it.
                                                                Log.e(TAG, "Failed to changed format of " + titleDisplayName + " back to " + currentFormat);
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void error(PortalClientError portalClientError) {
                                                    Log.d(TAG, "Undo delete from queue failed for " + titleDisplayName);
                                                    Utils.showAlertDialog(fragment.getFragmentManager(), portalClientError);
                                                }
                                            }, trackingTag);
                                    }

                                    
                                });
                                // Log a message to let us know it was successful.
                                Log.d(TAG, "Remove from queue successful for " + titleDisplayName);

                                // Reload and local row removal run right after the undo snackbar
                                // is shown, not after it closes.
                                fragment.fetchData();

                                if (updateRows) {
                                    itemRemoved(queueItem);
                                }
                            }

                            @Override
                            public void error(PortalClientError portalClientError) {
                                // Without the movie there are no rent states for the undo, so the
                                // plain snackbar below offers none.
                                Log.d(TAG, "Movie lookup failed after removing " + titleDisplayName);
                                QueueActivity.showSnackBar(fragment.getActivity(), "\"" + titleDisplayName + "\" has been removed", Snackbar.LENGTH_SHORT);
                                fragment.fetchData();
                                if (updateRows) {
                                    itemRemoved(queueItem);
                                }
                            }
                        });
            }



            @Override
            public void error(PortalClientError portalClientError) {
                Log.d(TAG, "Queue delete failed for " + queueItem.getName());
                // A failed removal changes nothing locally and shows the portal error in an alert.
                Utils.showAlertDialog(fragment.getFragmentManager(), portalClientError);
            }
        });
    }

    private void itemRemoved(QueueItem item) {
        // A queue already refreshed from the cache no longer holds the item, and shows the right
        // rows. Otherwise the item's row goes, and the rows after it are renumbered to close the
        // gap: removing the 2nd of 5 gives the last three positions 2, 3 and 4.
        int index = activeQueueItems.indexOf(item);
        if (index < 0) {
            return;
        }
        activeQueueItems.remove(index);
        notifyItemRemoved(index);
        int i = 0;
        // p counts 1-based positions. The element at index p - 1 gets position p, and i counts the
        // updated rows, which equals the number of rows after the removed one.
        for (int p = index + 1; p <= activeQueueItems.size(); p++) {
            activeQueueItems.get(p - 1).setPosition(p);
            i++;
        }

        // Redraws the renumbered rows. With nothing after the removed row, i is 0 and the range is
        // empty.
        notifyItemRangeChanged(index, i);
    }

    /**
     * pos is a 1-based queue position and is passed unchanged as the adapter index to
     * notifyItemInserted.
     */
    private void itemInserted(int pos) {

        notifyItemInserted(pos);
        int i = 0;
        // Renumbers from pos to the end. With pos 3 and five items, indices 2, 3 and 4 get
        // positions 3, 4 and 5, and i is 3. When pos is greater than the list size the loop does
        // not run.
        for (int p = pos; p <= activeQueueItems.size(); p++) {
            activeQueueItems.get(p - 1).setPosition(p);
            i++;
        }

        notifyItemRangeChanged(pos, i);
    }

    /**
     * Notifies a move of one row, followed by a one-row removal at the old position and a one-row
     * insertion at the new one. No list contents change here; the data arrives with the reload.
     */
    private void itemsMoved(int oldPosition, int newPosition) {

        notifyItemMoved(oldPosition, newPosition);
        notifyItemRangeRemoved(oldPosition, 1);
        notifyItemRangeInserted(newPosition, 1);
    }

    /**
     * Maps BR to "Blu-ray" and DD to "DVD"; any other format gives an empty string. format.equals
     * is called on the argument, so a null format throws NullPointerException.
     */
    private String getFormatDisplayString(FormatInfo.Format format) {
        if (format.equals(FormatInfo.Format.BR)) {
            return "Blu-ray";
        } else if (format.equals(FormatInfo.Format.DD)) {
            return "DVD";
        }
        return "";
    }

    /**
     * Joins the name and season text with a space, for example "Show Season 2". When the season
     * text is null, the name is used alone.
     */
    private String getSeasonDisplayName(QueueItem item) {
        StringBuilder sb = new StringBuilder();
        sb.append(item.getName());

        if (item.getSeasonText() != null) {
            sb.append(" " + item.getSeasonText());
        }

        return sb.toString();
    }

    /**
     * For series discs, gives "name: season disc", for example "Show: Season 2 Disc 1". Missing
     * parts are skipped, and other types return only the name.
     */
    private String getDiscDisplayName(QueueItem item) {
        StringBuilder sb = new StringBuilder();
        sb.append(item.getName());

        if (item.getType() == Type.SERIESDISC) {

            if (item.getSeasonText() != null) {
                sb.append(": " + item.getSeasonText());
            }
            if (item.getDiscText() != null) {
                sb.append(" " + item.getDiscText());
            }
        }

        return sb.toString();
    }

    /**
     * Rearrange items in season/show based on disc order numbers returned from Season, Show API calls.
     *
     * @param seriesQueueItems queued discs of the season
     * @param discs            discs of the season in their intended order
     * @return the queued discs in disc order, followed by any not found among the discs
     */
    private List<QueueItem> getDiscsOrderedForSeasonMove(List<QueueItem> seriesQueueItems, List<Disc> discs) {
        // Nested scan: for each season disc in order, every queued item with the same id is taken.
        // With discs [A, B, C] and queued [C, A, X], the first pass gives [A, C].
        List<QueueItem> discsForMove = new ArrayList<>();

        for (Disc disc : discs) {
            Log.d(TAG, "***Disc id is " + disc.getId());
            for (QueueItem itm : seriesQueueItems) {

                if (itm.getId() == disc.getId()) {
                    Log.d(TAG, "***Added q item to new list " + itm.getId());
                    discsForMove.add(itm);
                }
            }
        }
        // A larger input list means some queued discs matched no season disc. They are appended in
        // their queue order, so the example above ends as [A, C, X].
        if (seriesQueueItems.size() > discsForMove.size()) {
            // Append queued discs that are not listed in the season.
            for (QueueItem itm : seriesQueueItems) {
                if (!discsForMove.contains(itm)) {
                    discsForMove.add(itm);
                }
            }
        }
        return discsForMove;
    }

    /**
     * A row holder whose click listeners are created once and read the item and base fields. Those
     * fields are replaced on every bind, so a tap always acts on the item currently bound to the
     * row.
     */
    public class QueueActiveViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        /**
         * Shadows the adapter's TAG, so holder log lines carry their own tag.
         */
        private String TAG = "QueueActiveHolder";
        /**
         * Kept separately from the inherited itemView so bind and drag callbacks can find child
         * views and change the row background.
         */
        private View itemView;
        /**
         * Taken from the row view and cast to FragmentActivity for the sheet inflater and the
         * isFinishing check, and to AppCompatActivity for the starbar. The row must therefore live
         * in such an activity.
         */
        private Context context;
        
        private TextView position;
        protected ImageView boxArt;
        protected TextView title;
        private TextView  displayYear;
        private TextView MPAA_movie;
        private TextView length;
        private ImageView buttonViewMore;
        private TextView waitMessage;


        /**
         * The bound queue entry, set by bindActiveQueueItem. Read by the boxart tap and by every
         * option in the sheet.
         */
        private QueueItem item;
        /**
         * A MovieBase built from the bound item, passed to the title detail screen on a boxart
         * tap.
         */
        private MovieBase base;

        public QueueActiveViewHolder(View view) {
            super(view);
            context = view.getContext();
            itemView =  view;
            position = view.findViewById(R.id.queue_item_position);
            boxArt = view.findViewById(R.id.queue_item_movie_boxart);
            title = view.findViewById(R.id.queue_item_movie_title);
            displayYear = view.findViewById(R.id.queue_item_movie_year);
            MPAA_movie = view.findViewById(R.id.queue_item_movie_MPAA);
            length = view.findViewById(R.id.queue_item_movie_length);
            buttonViewMore = itemView.findViewById(R.id.textViewOptions);
            waitMessage =  view.findViewById(R.id.queue_item_wait_message);
            
            // OnOneClickListener is used for the taps here, and the handler opens the title detail
            // screen for the bound item.
            boxArt.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    Log.d(TAG, "Tapped on boxart movieId=" + item.getId());

                        Kryten.redirectToTitleDetailActivity(v.getContext(), base, false, false);

                }
            });

            
            buttonViewMore.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    Log.d(TAG, "clicked on ... in active" +item.getId());
                    
                    fragment.mRecyclerView.requestFocus();

                    // A new sheet is built on every tap and captured by each option's listener,
                    // which dismisses it before acting.
                    final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
                    View sheetView = ((FragmentActivity)context).getLayoutInflater().inflate(R.layout.bs_active_dialog, null);
                    // The try covers setContentView, the title and the move-to-top wiring. On an
                    // exception the error is logged and the remaining buttons are still wired.
                    try {
                        mBottomSheetDialog.setContentView(sheetView);
                        ((TextView) sheetView.findViewById(R.id.q_active_title)).setText(item.getName());


                        // Move to top is hidden for the first item, where there is nothing to
                        // move.
                        if (item.getPosition() == 1) {
                            sheetView.findViewById(R.id.q_movetop_button).setVisibility(View.GONE);
                        } else {
                            sheetView.findViewById(R.id.q_movetop_button).setVisibility(View.VISIBLE);
                            // The position when the sheet opened. It is used as the local row's
                            // old position when the move succeeds.
                            final int originalPosition = item.getPosition();

                            sheetView.findViewById(R.id.q_movetop_button).setOnClickListener(new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    Log.d(TAG, "click! Move to top ..." + item.getName());
                                    mBottomSheetDialog.dismiss();
                                    // The season prompt appears only when another disc with the
                                    // same parent id is queued. A lone series disc moves like a
                                    // standalone one.
                                    if (item.getType() == Type.SERIESDISC && getItemsInSeries(item.getParentId(), item.getId()).size() > 1) {
                                        final List<QueueItem> seriesQueueItems = getItemsInSeries(item.getParentId(), item.getId());

                                        final AlertDialogFragment moveAllDialog = new AlertDialogFragment();
                                        moveAllDialog.attachRetryCallback(null);

                                        Bundle alertDialogArgs = new Bundle();
                                        alertDialogArgs.putString("title", "Move \"" + item.getName() + "\"");
                                        // Decline is labeled ENTIRE SEASON and accept is labeled
                                        // THIS DISC ONLY, so the positive callback moves one disc
                                        // and the negative callback moves the season.
                                        alertDialogArgs.putString(AlertDialogFragment.DECLINE_TEXT, "ENTIRE SEASON");
                                        alertDialogArgs.putString(AlertDialogFragment.ALERT_DESCRIPTION, "Would you like to move this disc only or the entire season?");
                                        alertDialogArgs.putString(AlertDialogFragment.ACCEPT_TEXT, "THIS DISC ONLY");
                                        moveAllDialog.setArguments(alertDialogArgs);
                                        moveAllDialog.show(fragment.getActivity().getSupportFragmentManager(), "MoveToDialogFragment");
                                        moveAllDialog.attachListener(new DialogListener() {
                                            @Override
                                            public void onDialogPositiveClick(DialogFragment dialog, RetryCallback retryCallback) {
                                                moveAllDialog.dismiss();
                                                // Moves the single disc to the top and moves its row
                                                // locally on success.
                                                performQueueItemMove(item, originalPosition, 1, true);
                                            }

                                            @Override
                                            public void onDialogNegativeClick(DialogFragment dialog) {
                                                moveAllDialog.dismiss();
                                                Log.d(TAG, "***Getting movie " + item.getId());
                                                MovieManager.getInstance().getMovie(item.getId(), new PortalCallback<Movie>() {
                                                    @Override
                                                    public void success(Movie movie) {
                                                        Log.d(TAG, "***Got movie!!! " + item.getId());
                                                        // The entire-season move looks up the season by the
                                                        // disc's parent id. With no matching season, or a
                                                        // result that is not a show, the discs move in their
                                                        // current queue order.
                                                        Show show = (movie instanceof Show) ? (Show) movie : null;
                                                        Season season = (show != null) ? show.getSeason(item.getParentId()) : null;
                                                        if (season != null) {

                                                            // Queued discs are sorted into the season's disc
                                                            // order, so the season lands at the top in disc
                                                            // order.
                                                            List<QueueItem> discsForMove = getDiscsOrderedForSeasonMove(seriesQueueItems, season.getDiscs());
                                                            performMultiMove(discsForMove, 1, true);
                                                        } else {
                                                            performMultiMove(seriesQueueItems, 1, true);
                                                        }
                                                    }

                                                    @Override
                                                    public void error(PortalClientError portalClientError) {
                                                        // If the movie lookup fails, the season is still
                                                        // moved, in its current queue order.
                                                        performMultiMove(seriesQueueItems, 1, true);
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        // Standalone items, and series discs without queued
                                        // siblings, move alone.
                                        performQueueItemMove(item, originalPosition, 1, true);
                                    }

                                }
                            });
                        }
                    } catch (Exception e) {
                        // Inflation or setup errors are reported to Crashlytics. The sheet is
                        // still offered below with whatever parts were wired.
                        Kryten.logToFirebaseCrashlytics("Error in setContentView, possible layout inflation exception in queue activity (bottom sheet)", e);
                    }
                    // Wired outside the try, so move to position is set up even when setting up
                    // move to top failed.
                    sheetView.findViewById(R.id.q_movetopos_button).setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Log.d(TAG, "click! Move to pos ..." + item.getName());
                            mBottomSheetDialog.dismiss();

                            final TextInputDialogFragment mtDialog = new TextInputDialogFragment();

                            Bundle textInputDialogArgs = new Bundle();
                            textInputDialogArgs.putString("title", item.getName());
                            // The full queue size, not the displayed count, is handed to the input
                            // dialog.
                            textInputDialogArgs.putString("qsize", Integer.toString(originalQueueItems.size()));

                            mtDialog.setArguments(textInputDialogArgs);

                            mtDialog.show(fragment.getActivity().getSupportFragmentManager(), "MoveToDialogFragment");

                            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is forced open for the number input, and both dialog
                            // buttons close it again.
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            mtDialog.attachListener(new DialogListener() {
                                @Override
                                public void onDialogPositiveClick(DialogFragment dialog, RetryCallback retryCallback) {
                                    Log.d(TAG, "click! ..." + mtDialog.getInput());
                                    int toPosition; //desired position
                                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0); //close soft keyboard
                                    mtDialog.dismiss();

                                    try {
                                        // Integer.valueOf throws NumberFormatException for
                                        // non-numeric text and for null, and either case falls
                                        // back to the end of the queue.
                                        toPosition = Integer.valueOf(mtDialog.getInput());
                                    } catch (NumberFormatException e) {
                                        //Put the item at end of queue in the case that customer has input something that isn't a number.
                                        toPosition = originalQueueItems.size();
                                    }

                                    // Caps the target at the queue length. In a queue of 20, an
                                    // input of 50 becomes 20.
                                    final int lastPosition = Math.min(toPosition, originalQueueItems.size());
                                    // The item's position now, used as the old row position in the
                                    // local move.
                                    final int currentPosition = item.getPosition();

                                    // Same sibling test and dialog labeling as move to top: accept
                                    // moves the single disc and decline moves the whole season.
                                    if (item.getType() == Type.SERIESDISC && getItemsInSeries(item.getParentId(), item.getId()).size() > 1) {
                                        final List<QueueItem> seriesQueueItems = getItemsInSeries(item.getParentId(), item.getId());
                                        final AlertDialogFragment moveAllDialog = new AlertDialogFragment();
                                        moveAllDialog.attachRetryCallback(null);

                                        Bundle textInputDialogArgs = new Bundle();
                                        textInputDialogArgs.putString("title", "Move \"" + item.getName() + "\"");
                                        textInputDialogArgs.putString(AlertDialogFragment.DECLINE_TEXT, "ENTIRE SEASON");
                                        textInputDialogArgs.putString(AlertDialogFragment.ALERT_DESCRIPTION, "Would you like to move this disc only or the entire season?");
                                        textInputDialogArgs.putString(AlertDialogFragment.ACCEPT_TEXT, "THIS DISC ONLY");
                                        moveAllDialog.setArguments(textInputDialogArgs);
                                        moveAllDialog.show(fragment.getActivity().getSupportFragmentManager(), "MoveToDialogFragment");
                                        moveAllDialog.attachListener(new DialogListener() {
                                            @Override
                                            public void onDialogPositiveClick(DialogFragment dialog, RetryCallback retryCallback) {
                                                moveAllDialog.dismiss();
                                                // Qualified with the outer class because the call is
                                                // made from nested anonymous listeners.
                                                QueueActiveViewAdapter.this.performQueueItemMove(item, currentPosition, lastPosition, true);
                                            }

                                            @Override
                                            public void onDialogNegativeClick(DialogFragment dialog) {
                                                moveAllDialog.dismiss();
                                                Log.d(TAG, "***Getting movie " + item.getId());
                                                MovieManager.getInstance().getMovie(item.getId(), new PortalCallback<Movie>() {
                                                    @Override
                                                    public void success(Movie movie) {
                                                        Log.d(TAG, "***Got movie!!! " + item.getId());

                                                        if (movie instanceof Show) {
                                                            Show show = (Show) movie;
                                                            Season season = show.getSeason(item.getParentId());
                                                            if (season != null) {

                                                                List<QueueItem> discsForMove = getDiscsOrderedForSeasonMove(seriesQueueItems, season.getDiscs());
                                                                // The ordered season block starts at the clamped
                                                                // target position.
                                                                performMultiMove(discsForMove, lastPosition, true);
                                                            } else {
                                                                performMultiMove(seriesQueueItems, lastPosition, true);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void error(PortalClientError portalClientError) {
                                                        // A failed lookup still moves the season, in queue
                                                        // order, to the target position.
                                                        performMultiMove(seriesQueueItems, lastPosition, true);
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        // Standalone items, and series discs without queued
                                        // siblings, move directly to the clamped position.
                                        QueueActiveViewAdapter.this.performQueueItemMove(item, currentPosition, lastPosition, true);
                                    }
                                }

                                @Override
                                public void onDialogNegativeClick(DialogFragment dialog) {
                                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0); //close soft keyboard
                                    // Cancel only closes the keyboard and the dialog; nothing is
                                    // sent.
                                    mtDialog.dismiss();
                                }
                            });
                        }
                    });
                    // The option is shown only when canChangeFormat allows it for this item.
                    if (!canChangeFormat(item)) {
                        sheetView.findViewById(R.id.q_changeformat_button).setVisibility(View.GONE);
                    } else {
                        View changeFormatButton = sheetView.findViewById(R.id.q_changeformat_button);
                        final TextView changeFormatText = changeFormatButton.findViewById(R.id.q_changeformat_text);
                        // Toggles the format: DD becomes BR, and any other format becomes DD. A BR
                        // item is offered DVD.
                        final Format newFormat = item.getFormat().equals(Format.DD) ? Format.BR : Format.DD;
                        // Appends to the label already in the layout, for example "... to
                        // Blu-ray". The sheet is inflated fresh on each tap, so the text does not
                        // pile up.
                        changeFormatText.append(" to " + getFormatDisplayString(newFormat));
                        changeFormatButton.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                Log.d(TAG, "click! Switch format for ..." + item.getName());
                                mBottomSheetDialog.dismiss();

                                // Standalone discs, and series discs without a parent id, change
                                // format one item at a time. A series disc with a parent id
                                // changes the whole season's media through its parent id.
                                if (item.getType() != Type.SERIESDISC || item.getParentId() == null) {
                                    QueueManager.getInstance().changeQueueItemFormat(item.getId(), newFormat, new PortalCallback<QueueUpdateResult>() {
                                        @Override
                                        public void success(QueueUpdateResult queueUpdateResult) {
                                            // The snackbar names the new format, and the reload
                                            // shows it in the row.
                                            QueueActivity.showSnackBar(fragment.getActivity(), "\"" + item.getName() + "\" will be shipped in " + getFormatDisplayString(newFormat) + " format", Snackbar.LENGTH_SHORT);
                                            // Log a message to let us know it was successful.
                                            Log.d(TAG, "Switch format to " + getFormatDisplayString(newFormat) + " success for " + item.getName());
                                            fragment.fetchData();
                                        }

                                        @Override
                                        public void error(PortalClientError portalClientError) {
                                            Log.d(TAG, "Switch format failed for " + item.getName());
                                            Utils.showAlertDialog(fragment.getFragmentManager(), portalClientError);
                                        }
                                    });
                                } else {
                                    // Includes the tapped disc, so the minimum below starts from
                                    // and covers it.
                                    List<QueueItem> seasonDiscs = getItemsInSeries(item.getParentId(), item.getId());

                                    // The season is placed at the position of its earliest queued disc.
                                    int seasonQueuePosition = item.getPosition();
                                    // The smallest queued position wins. Discs at 7, 3 and 9 give
                                    // a season position of 3.
                                    for (QueueItem itm : seasonDiscs) {

                                        if (itm.getPosition() < seasonQueuePosition) {
                                            seasonQueuePosition = itm.getPosition();
                                        }

                                    }
                                    // One request changes the format of every disc under the
                                    // parent id and places the season at the computed position.
                                    QueueManager.getInstance().updateSeriesMedia(item.getParentId(), newFormat, seasonQueuePosition, new PortalCallback<QueueUpdateResult>() {
                                        @Override
                                        public void success(QueueUpdateResult queueUpdateResult) {
                                            QueueActivity.showSnackBar(fragment.getActivity(), "\"" + item.getName() + "\" will be shipped in " + getFormatDisplayString(newFormat) + " format", Snackbar.LENGTH_SHORT);
                                            Log.d(TAG, "Switch format to " + getFormatDisplayString(newFormat) + " success for " + item.getName());
                                            fragment.fetchData();
                                        }

                                        @Override
                                        public void error(PortalClientError portalClientError) {
                                            Log.d(TAG, "Switch format failed for " + item.getName());
                                            // A failed season format change shows the portal
                                            // error, and the rows keep their current format.
                                            Utils.showAlertDialog(fragment.getFragmentManager(), portalClientError);
                                        }
                                    });

                                }
                            }
                        });
                    }

                    sheetView.findViewById(R.id.q_remove_button).setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Log.d(TAG, "click! Remove fom queue ..." + item.getName());
                            mBottomSheetDialog.dismiss();
                            // The sibling test matches the move options. Accept removes this disc
                            // only and decline removes the whole season.
                            if (item.getType() == Type.SERIESDISC && getItemsInSeries(item.getParentId(), item.getId()).size() > 1) {
                                final List<QueueItem> seriesQueueItems = getItemsInSeries(item.getParentId(), item.getId());

                                final AlertDialogFragment deleteAllDialog = new AlertDialogFragment();
                                deleteAllDialog.attachRetryCallback(null);

                                Bundle alertDialogArgs = new Bundle();
                                alertDialogArgs.putString("title", "Remove \"" + item.getName() + "\"");
                                alertDialogArgs.putString(AlertDialogFragment.ALERT_DESCRIPTION, "Would you like to remove this disc only or the entire season?");
                                alertDialogArgs.putString(AlertDialogFragment.ACCEPT_TEXT, "THIS DISC ONLY");
                                alertDialogArgs.putString(AlertDialogFragment.DECLINE_TEXT, "ENTIRE SEASON");
                                deleteAllDialog.setArguments(alertDialogArgs);
                                deleteAllDialog.show(fragment.getActivity().getSupportFragmentManager(), "AlertDialogFragment");
                                deleteAllDialog.attachListener(new DialogListener() {
                                    @Override
                                    public void onDialogPositiveClick(DialogFragment dialog, RetryCallback retryCallback) {
                                        deleteAllDialog.dismiss();
                                        // The single-disc path offers undo; the whole-season path
                                        // below does not.
                                        performQueueItemRemove(item, true);
                                    }

                                    @Override
                                    public void onDialogNegativeClick(DialogFragment dialog) {
                                        deleteAllDialog.dismiss();
                                        // Removes every queued disc of the season in one request,
                                        // then removes each row locally.
                                        performMultiRemove(seriesQueueItems, true);
                                    }
                                });

                            } else {
                                // Standalone items, and series discs without queued siblings, are
                                // removed one at a time with undo.
                                performQueueItemRemove(item, true);
                            }
                        }
                    });
                    // The sheet is not shown again while it is showing, or when the activity is
                    // finishing. A BadTokenException from show() is caught, and the sheet simply
                    // does not appear.
                    if (!mBottomSheetDialog.isShowing() &&  !((FragmentActivity) context).isFinishing()) {
                        try {
                            mBottomSheetDialog.show();
                        }catch (WindowManager.BadTokenException e) {

                        }
                    }

                }
            });
        }

        /**
         * Series discs reuse the year view for disc text and the length view for season text. Each
         * text view is set on every path, with an empty string for null, so a recycled row never
         * keeps the previous item's values.
         */
        public void bindActiveQueueItem(QueueItem queueItem) {
            this.position.setText(String.valueOf(queueItem.getPosition()));
            if (queueItem.getName() != null) {
                this.title.setText(queueItem.getName());
            } else {
                this.title.setText("");
            }

            if (queueItem.getType() == Type.SERIESDISC) {
                if (queueItem.getDiscText() != null) {
                    this.displayYear.setText(queueItem.getDiscText());
                } else {
                    this.displayYear.setText("");
                }

                if (queueItem.getSeasonText() != null) {
                    this.length.setText(queueItem.getSeasonText());
                } else {
                    this.length.setText("");
                }
            } else {
                if (queueItem.getYear() != null) {
                    this.displayYear.setText(String.valueOf(queueItem.getYear()));
                } else {
                    this.displayYear.setText("");
                }

                if (queueItem.getLength() != null) {
                    this.length.setText(SearchUtils.displayableLength(queueItem.getLength()));
                } else {
                    this.length.setText("");
                }
            }

            if (queueItem.getMpaa() != null) {
                this.MPAA_movie.setText(queueItem.getMpaa());
            } else {
                this.MPAA_movie.setText("");
            }

            // A non-empty wait message shows the wait image and the stripped text. Otherwise the
            // image is set INVISIBLE, which keeps its layout space, and the text is cleared.
            if (queueItem.getWaitMessage() != null && queueItem.getWaitMessage().length() > 0) {
                Log.d(TAG,"!!!Show wait image at position "+queueItem.getPosition());
                itemView.findViewById(R.id.queue_wait_image).setVisibility(View.VISIBLE);
                this.waitMessage.setText(Strings.stripWaitMessage(queueItem.getWaitMessage()));
            
            } else {
                Log.d(TAG,"!!!Don't Show wait image at position "+queueItem.getPosition());
                itemView.findViewById(R.id.queue_wait_image).setVisibility(View.INVISIBLE);
                this.waitMessage.setText("");
            
            }

            // Refreshed on every bind so the click listeners act on this item, not on one the row
            // showed earlier.
            base = new MovieBase(queueItem.getId(), queueItem.getName(), queueItem.getBoxarts(), queueItem.getType());
            item = queueItem;

            if (queueItem.getType() == Type.SERIESDISC) {
                // Series boxart comes from the parent id, then the top title id, then the disc's
                // own id, whichever is first non-null.
                Integer seriesId = (queueItem.getParentId() != null) ? queueItem.getParentId() : (queueItem.getTopTitleId() != null ? queueItem.getTopTitleId() : queueItem.getId());
                MovieBase superBase = new MovieBase(seriesId, queueItem.getName(), queueItem.getBoxarts(), queueItem.getType());

                Images.loadBoxshotThumbnailImage(context, superBase, Boxart.GHD, this.boxArt, false);
            } else {
                Images.loadBoxshotThumbnailImage(context, base, Boxart.GHD, this.boxArt, false);
            }

            // The row's context is cast to AppCompatActivity for the starbar setup.
            Starbars.setupIndicatorStarbar(R.id.indicator_starbar, queueItem, (AppCompatActivity) itemView.getContext(), itemView);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row picked up for dragging. Elevation and translationZ are set only
            // on Lollipop (API 21) and later.
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.drag_background));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.setElevation(10);
                itemView.setTranslationZ(5);
            }
            // Draws the dragged row above its neighbours while it moves.
            itemView.bringToFront();
        }

        @Override
        public void onItemClear() {
            // Resets the background set by onItemSelected when the drag or swipe ends.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}

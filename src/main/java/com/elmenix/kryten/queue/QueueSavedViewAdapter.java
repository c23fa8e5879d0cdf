/*
 * Binds saved-queue items to rows of a RecyclerView and runs the per-row actions that change the
 * queue through QueueManager. Each holder stores the QueueItem and a MovieBase built from it at
 * bind time. Its click listeners read these, so a tap acts on whatever item the holder currently
 * shows. The more button opens a bottom sheet with a remove action, which offers undo, and a
 * change-format action that toggles between DVD and Blu-ray. Every successful change calls
 * fragment.fetchData() so the fragment reloads the list. The list reference starts as the
 * fragment's own list; setQueueItems replaces it without notifying, and a removal swaps in a
 * private copy.
 */
package com.elmenix.kryten.queue;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.KrytenCustomer;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Starbars;
import com.elmenix.kryten.global.util.Strings;
import com.elmenix.kryten.search.SearchUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.QueueManager;
import com.netflix.portal.model.auth.CustomerInfo;
import com.netflix.portal.model.movie.Boxart;
import com.netflix.portal.model.movie.FormatInfo;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.queue.QueueItem;
import com.netflix.portal.model.queue.QueueUpdateResult;

import java.util.ArrayList;
import java.util.List;

public class QueueSavedViewAdapter extends RecyclerView.Adapter<QueueSavedViewAdapter.QueueSavedViewHolder> {
    private static String TAG = "QueueSavedViewAdapter";
    /**
     * Passed as the last argument of the undo addToQueue call.
     */
    private static String trackingTag = "Kryten." + TAG;
    /**
     * Shared with the fragment until a removal replaces it with a copy, or setQueueItems installs
     * a new list.
     */
    private List<QueueItem> savedQueueItems;
    protected QueueSavedFragment fragment;

    public QueueSavedViewAdapter(List<QueueItem> savedQueueItems, QueueSavedFragment fragment) {
        this.savedQueueItems = savedQueueItems;
        this.fragment = fragment;
    }

    @Override
    public QueueSavedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.queue_saved, parent, false);
        return new QueueSavedViewHolder( v);
    }

    @Override
    public void onBindViewHolder(QueueSavedViewHolder holder, int position) {
        QueueItem item = savedQueueItems.get(position);
        holder.bindSavedQueueItem(item);
    }

    @Override
    public int getItemCount() {
        return savedQueueItems.size();
    }

    /**
     * Sends no change notification; QueueSavedFragment.setSavedQueueItems follows this call with
     * swapAdapter.
     */
    public void setQueueItems(List<QueueItem> savedQueueItems) {
        this.savedQueueItems = savedQueueItems;
    }


    class QueueSavedViewHolder extends RecyclerView.ViewHolder {
        private String TAG = "QueueSavedViewHolder";
        private Context context;
        protected ImageView boxArt;
        protected TextView title;
        private TextView displayYear;
        private TextView MPAA_movie;
        private TextView length;
        private TextView waitMessage;
        private ImageView buttonViewMore;
        /**
         * base and item are set in bindSavedQueueItem and read by the click listeners, so they
         * must be bound before any tap is handled.
         */
        private MovieBase base;
        private QueueItem item;

        public QueueSavedViewHolder(View view) {
            super(view);
            context = view.getContext();

            boxArt = view.findViewById(R.id.saved_item_movie_boxart);
            title = view.findViewById(R.id.saved_item_movie_title);
            displayYear = view.findViewById(R.id.saved_item_movie_year);
            MPAA_movie = view.findViewById(R.id.saved_item_movie_MPAA);
            length = view.findViewById(R.id.saved_item_movie_length);
            waitMessage = view.findViewById(R.id.saved_item_wait_message);

            // Opens the title detail screen for the MovieBase from the latest bind, using the
            // non-series id even for a series disc.
            boxArt.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    Log.d(TAG, "Tapped on boxart movieId=" + base.getId());
                    Kryten.redirectToTitleDetailActivity(view.getContext(), base, false, false);
                }
            });

            buttonViewMore = view.findViewById(R.id.saved_item_more);
            buttonViewMore.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Name and id are copied when the sheet opens. Later callbacks use these
                    // copies even if the holder has been rebound since.
                    final String name = item.getName();
                    final int id = item.getId();

                    final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
                    // The holder's context must be a FragmentActivity for this cast and for the
                    // isFinishing check below; the sheet is inflated with no parent view.
                    final View sheetView = ((FragmentActivity) context).getLayoutInflater().inflate(R.layout.bs_saved_dialog, null);

                    try {

                        mBottomSheetDialog.setContentView(sheetView);

                        TextView movieName = sheetView.findViewById(R.id.q_saved_title);
                        movieName.setText(name);

                        sheetView.findViewById(R.id.q_saved_remove_button).setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View view) {
                                Log.d(TAG, "click! Removing from saved queue ..." + name);
                                // The sheet is closed before the network call, so the user cannot
                                // tap remove twice from the same sheet.
                                mBottomSheetDialog.dismiss();
                                QueueManager.getInstance().removeFromQueue(id,
                                        new PortalCallback<QueueUpdateResult>(){
                                            @Override
                                            public void success(QueueUpdateResult result) {
                                                // The snackbar's undo action re-adds the same id
                                                // that was captured when the sheet opened.
                                                QueueActivity.showSnackBar(fragment.getActivity(),
                                                        "\"" + name + "\" has been removed from your saved queue", Snackbar.LENGTH_LONG, R.string.undo_string,
                                                        new OnOneClickListener() {
                                                            @Override
                                                            public void onOneClick(View view) {
                                                                QueueManager.getInstance().addToQueue(id, false, new PortalCallback<QueueUpdateResult>(){
                                                                    @Override
                                                                    public void success(QueueUpdateResult result) {
                                                                        QueueActivity.showSnackBar(fragment.getActivity(), "\"" + name + "\" has been re-added", Snackbar.LENGTH_SHORT);
                                                                        Log.d(TAG, "Undo delete from saved queue successful for " + name);
                                                                        // fetchData starts an asynchronous reload; the loop
                                                                        // below only sees the current list, so
                                                                        // notifyItemInserted fires only if an item with this
                                                                        // id is already in it.
                                                                        fragment.fetchData();
                                                                        for (int i=0; i<savedQueueItems.size(); i++) {
                                                                            if (savedQueueItems.get(i).getId() == id) {
                                                                                notifyItemInserted(i);
                                                                                break;
                                                                            }
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void error(PortalClientError e) {
                                                                        Log.d(TAG, "Undo delete from saved queue failed for " + name);
                                                                        Utils.showAlertDialog(fragment.getFragmentManager(), e);
                                                                    } },
                                                                trackingTag);
                                                            }
                                                        });
                                                Log.d(TAG, "Delete from saved queue successful for " + name);
                                                // After the reload is started, the row is also
                                                // removed locally so it disappears without waiting
                                                // for the new list.
                                                fragment.fetchData();
                                                for (int i=0; i<savedQueueItems.size(); i++) {
                                                    if (savedQueueItems.get(i).getId() == id) {
                                                        // The list is copied before removal so the
                                                        // fragment's list object is not changed in place;
                                                        // for example, id found at index 2 of 5 gives a
                                                        // 4-item copy and notifyItemRemoved(2).
                                                        savedQueueItems = new ArrayList<QueueItem>(savedQueueItems);
                                                        savedQueueItems.remove(i);
                                                        notifyItemRemoved(i);
                                                        break;
                                                    }
                                                }
                                            }

                                            @Override
                                            public void error(PortalClientError e) {
                                                Log.d(TAG, "Delete from saved queue failed for " + name);
                                                Utils.showAlertDialog(fragment.getFragmentManager(), e);
                                            }});
                            }
                        });

                        // canChangeFormat decides whether the format button appears at all for
                        // this item.
                        if (!canChangeFormat(item)) {
                            sheetView.findViewById(R.id.q_saved_changeformat_button).setVisibility(View.GONE);
                        } else {
                            View formatButton = sheetView.findViewById(R.id.q_saved_changeformat_button);
                            TextView tv = formatButton.findViewById(R.id.q_saved_changeformat_text);
                            // Toggles the format: DD becomes BR, and any other format becomes DD,
                            // so a Blu-ray item shows "to DVD".
                            final FormatInfo.Format newFormat = item.getFormat().equals(FormatInfo.Format.DD) ? FormatInfo.Format.BR : FormatInfo.Format.DD;
                            tv.append(" to " + getFormatDisplayString(newFormat));
                            formatButton.setOnClickListener(
                                    new OnOneClickListener() {
                                        @Override
                                        public void onOneClick(View view) {
                                            Log.d(TAG, "click! Switch format for ..." + item.getName());
                                            mBottomSheetDialog.dismiss();

                                            // for a series disc, the format is changed for the series starting at
                                            // the lowest queue position of any of its discs
                                            if (item.getType() == MovieBase.Type.SERIESDISC &&
                                                    item.getType() != MovieBase.Type.SERIES &&
                                                    item.getParentId() != null) {
                                                // Collects every saved item sharing this disc's
                                                // parent and takes the smallest queue position among
                                                // them and the tapped disc; positions 7 (tapped), 3
                                                // and 5 give 3.
                                                List<QueueItem> lst = getItemsInSeries(item.getParentId(), item.getId());
                                                int startingMediaPosition = item.getPosition();
                                                for (QueueItem qi : lst) {
                                                    if (qi.getPosition() < startingMediaPosition)
                                                        startingMediaPosition = qi.getPosition();
                                                }
                                                // The series is updated by parent id from that
                                                // starting position rather than by the tapped disc's
                                                // id.
                                                QueueManager.getInstance().updateSeriesMedia(item.getParentId(),
                                                        newFormat,
                                                        startingMediaPosition,
                                                        new PortalCallback<QueueUpdateResult>(){
                                                            @Override
                                                            public void success(QueueUpdateResult result) {
                                                                QueueActivity.showSnackBar(fragment.getActivity(),
                                                                        "\"" + item.getName() + "\" will be shipped in " + getFormatDisplayString(newFormat) + " format", Snackbar.LENGTH_SHORT);
                                                                Log.d(TAG, "Switch format to " + getFormatDisplayString(newFormat) + " success for " + item.getName());
                                                                fragment.fetchData();
                                                            }

                                                            @Override
                                                            public void error(PortalClientError e) {
                                                                Log.d(TAG, "Switch format failed for " + item.getName());
                                                                Utils.showAlertDialog(fragment.getFragmentManager(),
                                                                        e);
                                                            } });
                                            } else {
                                                // Non-series-disc items, and series discs with no
                                                // parent id, change format by their own item id.
                                                QueueManager.getInstance().changeQueueItemFormat(item.getId(),
                                                        newFormat,
                                                        new PortalCallback<QueueUpdateResult>() {
                                                            @Override
                                                            public void success(QueueUpdateResult result) {
                                                                QueueActivity.showSnackBar(fragment.getActivity(),
                                                                        "\"" + item.getName() + "\" will be shipped in " + getFormatDisplayString(newFormat) + " format", Snackbar.LENGTH_SHORT);
                                                                Log.d(TAG, "Switch format to " + getFormatDisplayString(newFormat) + " success for " + item.getName());
                                                                fragment.fetchData();
                                                            }

                                                            @Override
                                                            public void error(PortalClientError e) {
                                                                Log.d(TAG, "Switch format failed for " + item.getName());
                                                                Utils.showAlertDialog(fragment.getFragmentManager(),
                                                                        e);
                                                            }
                                                        });
                                            }
                                        }
                                    });

                        }
                        // The sheet is shown only if it is not already showing and the activity is
                        // not finishing; a BadTokenException is swallowed, so the sheet simply
                        // does not appear.
                        if (!mBottomSheetDialog.isShowing() &&
                                !((FragmentActivity) context).isFinishing()) {
                            try {
                                mBottomSheetDialog.show();
                            } catch (WindowManager.BadTokenException e) {
                                // don't show in case of bad token exception
                            }
                        }
                    }
                    catch (Exception layoutEx) {
                        // Any exception while building the sheet is logged to crash reporting, and
                        // the sheet is not shown.
                        Kryten.logToFirebaseCrashlytics("Error in setContentView, possible layout inflation " +
                                "exception in queue activity (bottom sheet)", layoutEx);
                    }
                }
            });
        }

        /**
         * Holders are recycled, so each field is either set or cleared here, including title and
         * MPAA.
         */
        public void bindSavedQueueItem(QueueItem queueItem) {

            if (queueItem.getName() != null) this.title.setText(queueItem.getName());
            else this.title.setText("");

            // Series discs reuse the year field for the disc text and the length field for the
            // season text; other items show year and formatted length.
            if (queueItem.getType() == MovieBase.Type.SERIESDISC) {
                if (queueItem.getDiscText() != null) this.displayYear.setText(queueItem.getDiscText());
                else this.displayYear.setText("");
                if (queueItem.getSeasonText() != null) this.length.setText(queueItem.getSeasonText());
                else this.length.setText("");
            } else {
                if (queueItem.getYear() != null) this.displayYear.setText(Integer.toString(queueItem.getYear()));
                else this.displayYear.setText("");
                if (queueItem.getLength() != null) this.length.setText(SearchUtils.displayableLength(queueItem.getLength()));
                else this.length.setText("");
            }

            if (queueItem.getMpaa() != null) this.MPAA_movie.setText(queueItem.getMpaa());
            else this.MPAA_movie.setText("");

            // A non-empty wait message shows the wait image; otherwise it is made INVISIBLE, so
            // its space stays reserved. The image lookup is null-checked because the layout may
            // lack that view.
            if (queueItem.getWaitMessage() != null && queueItem.getWaitMessage().length() > 0) {
                Log.d(TAG, "!!!Show wait image ");
                View view = itemView.findViewById(R.id.saved_wait_image);
                if (view != null) view.setVisibility(View.VISIBLE);
                this.waitMessage.setText(Strings.stripWaitMessage(queueItem.getWaitMessage()));
            } else {
                Log.d(TAG, "!!!Don't Show wait image ");
                View view = itemView.findViewById(R.id.saved_wait_image);
                if (view != null) view.setVisibility(View.INVISIBLE);
                this.waitMessage.setText("");
            }

            // Rebuilt on every bind so the boxart click always refers to the newly bound item.
            this.base = new MovieBase(queueItem.getId(), queueItem.getName(), queueItem.getBoxarts(), queueItem.getType());
            this.item = queueItem;

            // The row's context is cast to AppCompatActivity for the star bar setup.
            Starbars.setupIndicatorStarbar(R.id.indicator_starbar, queueItem, (AppCompatActivity) this.itemView.getContext(), this.itemView);

            if (queueItem.getType() == MovieBase.Type.SERIESDISC) {
                // The series boxart id falls back from parent id to top-title id to the disc's own
                // id; parentId null and topTitleId 42 gives 42.
                Integer seriesId = queueItem.getParentId() != null ? queueItem.getParentId() :
                        queueItem.getTopTitleId() != null ? queueItem.getTopTitleId() : Integer.valueOf(queueItem.getId());
                MovieBase seriesBase = new MovieBase(seriesId, queueItem.getName(), queueItem.getBoxarts(), queueItem.getType());
                Images.loadBoxshotThumbnailImage(this.context,
                        seriesBase,
                        Boxart.GHD,
                        this.boxArt,
                        false);
            } else {
                Images.loadBoxshotThumbnailImage(this.context,
                        base,
                        Boxart.GHD,
                        this.boxArt,
                        false);
            }
        }


        /**
         * Returns false when the feature flag is off. Otherwise every branch needs customer info
         * with Blu-ray enabled and BR in a format list. A series disc uses its parent's formats
         * when that list is non-empty, and a series uses its own formats when non-empty. Any other
         * case, including a series disc with an empty parent list, checks the item's own formats
         * and gives false when they are null.
         */
        private boolean canChangeFormat(QueueItem item) {
            CustomerInfo customerInfo = KrytenCustomer.getInstance().getCustomerInfo();
            if (!Kryten.isChangeSaveItemsFormatEnabled()) return false;
            boolean retval = false;
            if (MovieBase.Type.SERIESDISC == item.getType()
                    && (item.getParentAvailFormats() != null) && (item.getParentAvailFormats().size() > 0))
               retval = customerInfo != null
                       && customerInfo.hasBluRay()
                       && item.getParentAvailFormats().contains(FormatInfo.Format.BR);
            else if (MovieBase.Type.SERIES == item.getType()
                        && (item.getAvailFormats() != null) && (item.getAvailFormats().size() > 0))
               retval = customerInfo != null
                       && customerInfo.hasBluRay()
                       && item.getAvailFormats().contains(FormatInfo.Format.BR);
            else
               retval = customerInfo != null
                       && customerInfo.hasBluRay()
                       && item.getAvailFormats() != null
                       && item.getAvailFormats().contains(FormatInfo.Format.BR);
            return retval;
        }

        /**
         * Formats other than BR and DD map to an empty string, so the sheet label would end in "
         * to ".
         */
        private String getFormatDisplayString(FormatInfo.Format fmt) {
            if (fmt.equals(FormatInfo.Format.BR)) return "Blu-ray";
            else if (fmt.equals(FormatInfo.Format.DD)) return "DVD";
            return "";
        }

        /**
         * Scans the whole bound list; the tapped disc is itself included when its parent id
         * matches. The Integer parent id is unboxed, so the ids are compared as numbers.
         */
        protected List<QueueItem> getItemsInSeries(int parentTitleId, int discId) {
            List<QueueItem> retval = new ArrayList<QueueItem>();
            for (QueueItem item : savedQueueItems) {
                if ((item.getParentId() != null) && (item.getParentId() == (parentTitleId)))
                    retval.add(item);
            }
            return retval;
        }
    }
}

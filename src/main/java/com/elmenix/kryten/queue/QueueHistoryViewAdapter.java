/*
 * Binds rental-history items to list rows. Each row shows a title, the year or disc text, the
 * length or season text, the MPAA rating, the return date, a star bar and a box-art thumbnail.
 * Tapping the box art opens the title detail screen for the item last bound to that row.
 */
package com.elmenix.kryten.queue;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Starbars;
import com.elmenix.kryten.search.SearchUtils;
import com.netflix.portal.model.movie.Boxart;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.queue.ReceivedRentalItem;

import java.util.List;

public class QueueHistoryViewAdapter extends RecyclerView.Adapter<QueueHistoryViewAdapter.QueueHistoryViewHolder> {

    /**
     * May be null, and then the list shows no rows. The adapter keeps the caller's list reference.
     */
    private List<ReceivedRentalItem> historyItems;

    public QueueHistoryViewAdapter(List<ReceivedRentalItem> historyItems) {
        this.historyItems = historyItems;
    }

    public QueueHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each row is inflated from queue_history without being attached to the parent, as
        // RecyclerView requires.
        return new QueueHistoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.queue_history, viewGroup, false));
    }

    public void onBindViewHolder(QueueHistoryViewHolder queueHistoryViewHolder, int position) {
        if (historyItems != null) {
            queueHistoryViewHolder.bindHistoryItem(historyItems.get(position));
        }
    }

    public int getItemCount() {
        if (historyItems == null) {
            return 0;
        }
        return historyItems.size();
    }

    /**
     * Holds one row's views, plus the MovieBase of the item last bound, which the box-art tap
     * reads.
     */
    public class QueueHistoryViewHolder extends RecyclerView.ViewHolder {

        protected ImageView boxArt;
        protected TextView title;
        private String TAG = "QueueHistoryViewHolder";
        private Context context;
        private ImageView genreBoxArt;
        private TextView genreTitle;
        private MovieBase base;
        private TextView returnDate;
        private TextView genreType;
        private TextView displayYear;
        private TextView length;
        private TextView seasonNo;
        private TextView roles;
        private TextView tvYear;
        private TextView MPAA_movie;
        private TextView MPAA_tv;


        public QueueHistoryViewHolder(View view) {
            super(view);
            this.context = view.getContext();
            this.boxArt = view.findViewById(R.id.history_item_movie_boxart);
            this.title = view.findViewById(R.id.history_item_movie_title);
            this.returnDate = view.findViewById(R.id.history_item_return_date);
            this.displayYear = view.findViewById(R.id.history_item_movie_year);
            this.MPAA_movie = view.findViewById(R.id.history_item_movie_MPAA);
            this.length = view.findViewById(R.id.history_item_movie_length);
            // The listener reads base at tap time, so a recycled row opens whatever item was bound
            // to it most recently; base is null until the first bind.
            this.boxArt.setOnClickListener(new OnOneClickListener() {
                public void onOneClick(View view) {
                    Log.d(QueueHistoryViewHolder.this.TAG, "Tapped on boxart movieId=" + QueueHistoryViewHolder.this.base.getId());
                    Kryten.redirectToTitleDetailActivity(view.getContext(), QueueHistoryViewHolder.this.base, false, false);
                }
            });
        }

        /**
         * Series discs show disc and season text where movies show year and running length. Those
         * four fields are blanked when missing, as are title, MPAA and return date.
         */
        public void bindHistoryItem(ReceivedRentalItem history) {
            if (history.getName() != null) {
                this.title.setText(history.getName());
            } else {
                this.title.setText("");
            }
            if (history.getType() == MovieBase.Type.SERIESDISC) {
                if (history.getDiscText() != null) {
                    this.displayYear.setText(history.getDiscText());
                } else {
                    this.displayYear.setText("");
                }
                if (history.getSeasonText() != null) {
                    this.length.setText(history.getSeasonText());
                } else {
                    this.length.setText("");
                }
            } else {
                // For example, a year of 1999 shows as "1999"; SearchUtils.displayableLength
                // formats the length.
                if (history.getYear() != null) {
                    this.displayYear.setText(Integer.toString(history.getYear().intValue()));
                } else {
                    this.displayYear.setText("");
                }
                if (history.getLength() != null) {
                    this.length.setText(SearchUtils.displayableLength(history.getLength()));
                } else {
                    this.length.setText("");
                }
            }
            if (history.getMpaa() != null) {
                this.MPAA_movie.setText(history.getMpaa());
            } else {
                this.MPAA_movie.setText("");
            }
            // The returned date is shown as provided, after a "Returned " prefix.
            String dateReturned = history.getReturnedDate();
            if (dateReturned != null) {
                this.returnDate.setText("Returned " + dateReturned);
            } else {
                this.returnDate.setText("");
            }

            // Rebuilt on each bind from the item's own id, name, box arts and type, so a tap opens
            // this title.
            this.base = new MovieBase(history.getId(), history.getName(), history.getBoxarts(), history.getType());
            // The row's context must be an AppCompatActivity, since it is cast here for the star
            // bar.
            Starbars.setupIndicatorStarbar(R.id.indicator_starbar, history,
                    (AppCompatActivity) this.itemView.getContext(), this.itemView);

            if(history.getType() == MovieBase.Type.SERIESDISC){
                // Series discs load the thumbnail for the parent id, else the top title id, else
                // the disc's own id. Example: with parentId null and topTitleId 70, art for 70 is
                // loaded, while a tap still opens the disc's own id.
                Integer seasonid = history.getParentId() != null ? history.getParentId() :
                        ( history.getTopTitleId() != null ? history.getTopTitleId() : history
                                .getId() );
                MovieBase tb = new MovieBase(seasonid, history.getName(), history.getBoxarts(),
                        history.getType());
                Images.loadBoxshotThumbnailImage(this.context, tb, Boxart.GHD, boxArt, false);
            }else {
                Images.loadBoxshotThumbnailImage(this.context, this.base, Boxart.GHD, boxArt, false);
            }

        }
    }
}

/*
 * Adapter for the at-home list. The constructor first drops items from profiles when the customer
 * is the account owner. It then flattens the list so that qualifying associated items follow their
 * parent, each marked as an associate. The view holder fills each row with title, indented ship
 * date, incident label, and either metadata or a replacement-shipment message, then loads box art.
 * Tapping the box art opens title details, and the "more" button opens a bottom sheet whose four
 * report buttons start ReportProblemActivity. Both click handlers read the base and item fields
 * set in bindAtHomeQueueItem, so they act on whichever item was last bound to that recycled
 * holder.
 */
package com.elmenix.kryten.queue;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.KrytenCustomer;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.ui.starbar.IndicatorStarbar;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Starbars;
import com.elmenix.kryten.search.SearchUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.netflix.portal.model.auth.CustomerInfo;
import com.netflix.portal.model.movie.Boxart;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.queue.Incident;
import com.netflix.portal.model.queue.RentalItem;
import com.netflix.portal.model.queue.ShippedRentalItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueueAtHomeViewAdapter extends RecyclerView.Adapter<QueueAtHomeViewAdapter.QueueAtHomeViewHolder> {
    private static String TAG = "QueueAtHomeViewAdapter";
    private List<ShippedRentalItem> shippedItems;
    protected QueueAtHomeFragment fragment;

    public class QueueAtHomeViewHolder extends RecyclerView.ViewHolder {
        private String TAG = "QAtHomeViewHolder";
        private Context context;
        protected ImageView boxArt;
        protected TextView title;
        protected TextView shipDate;
        private TextView displayYear;
        private TextView MPAA_movie;
        private TextView length;
        private IndicatorStarbar starbar;
        private TextView reportProblems;
        /**
         * Set at the end of bindAtHomeQueueItem; null until the holder is first bound.
         */
        private MovieBase base;
        private ShippedRentalItem item;
        private TextView replacementMsg;
        private ImageView buttonViewMore;

        public QueueAtHomeViewHolder(View v) {
            super(v);
            context = v.getContext();
            boxArt = v.findViewById(R.id.shipped_item_movie_boxart);
            title = v.findViewById(R.id.shipped_item_movie_title);
            shipDate = v.findViewById(R.id.shipped_item_ship_date);
            displayYear = v.findViewById(R.id.shipped_item_movie_year);
            MPAA_movie = v.findViewById(R.id.shipped_item_movie_MPAA);
            length = v.findViewById(R.id.shipped_item_movie_length);
            boxArt.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    Log.d(TAG, "Tapped on boxart movieId=" + base.getId());
                    Kryten.redirectToTitleDetailActivity(v.getContext(), base, false,false);
                }
            });
            starbar = v.findViewById(R.id.indicator_starbar);
            reportProblems = v.findViewById(R.id.shipped_item_report_problem);
            replacementMsg = v.findViewById(R.id.replacement_message);

            buttonViewMore = v.findViewById(R.id.shipped_item_more);
            buttonViewMore.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    Log.d(TAG, "clicked on ... in saved" + base.getId());

                    // The context is the item view's context, and it must be a FragmentActivity.
                    // The cast happens before the try, so it is not covered by the catch below.
                    final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
                    View sheetView = ((FragmentActivity)context).getLayoutInflater().inflate(R.layout.bs_athome_dialog, null);
                    try {
                        mBottomSheetDialog.setContentView(sheetView);
                        TextView title = sheetView.findViewById(R.id.q_athome_title);
                        title.setText(base.getName());

                        // The ids become string extras once, and all four buttons share this
                        // single Intent, adding only "reportAction". A later tap overwrites the
                        // action set by an earlier one.
                        String movieId = String.valueOf(item.getId());
                        String queueLineId = String.valueOf(item.getQueue_line_id());

                        // Shadows the holder's context with the tapped view's context; the button
                        // handlers below use this one.
                        final Context context =v.getContext();
                        final Intent reportIntent = new Intent(context, ReportProblemActivity.class);

                        reportIntent.putExtra("discId",movieId);
                        reportIntent.putExtra("queueLineId",queueLineId);
                        sheetView.findViewById(R.id.q_unplayable_button).setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                Log.d(TAG, "click! Disc is unplayable ..." + base.getName());
                                mBottomSheetDialog.hide();
                                reportIntent.putExtra("reportAction","Damaged");
                                context.startActivity(reportIntent);
                            }
                        });
                        sheetView.findViewById(R.id.q_wrongdisc_button).setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                Log.d(TAG, "click! Wrong disc ..." + base.getName());
                                mBottomSheetDialog.hide();
                                reportIntent.putExtra("reportAction","Wrong");
                                context.startActivity(reportIntent);
                            }
                        });
                        sheetView.findViewById(R.id.q_lostdamaged_button).setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                Log.d(TAG, "click! R2b for disc ..." + base.getName());
                                mBottomSheetDialog.hide();
                                reportIntent.putExtra("reportAction","LostAtHome");
                                context.startActivity(reportIntent);
                            }
                        });
                        sheetView.findViewById(R.id.q_other_button).setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                Log.d(TAG, "click! Report other issue ..." + base.getName());
                                mBottomSheetDialog.hide();
                                // The "other" option sends an empty action rather than leaving the
                                // extra out.
                                reportIntent.putExtra("reportAction","");
                                context.startActivity(reportIntent);
                            }
                        });
                        mBottomSheetDialog.show();
                    } catch (Exception exc) {
                        Kryten.logToFirebaseCrashlytics("Error in setContentView, possible layout inflation exception in queue activity (bottom sheet)", exc);
                    }                }
            });
        }
        /**
         * Holders are recycled, so each visibility is set in both directions; otherwise a row
         * would keep the previous item's state. Null metadata fields become empty strings for the
         * same reason.
         */
        public void bindAtHomeQueueItem(final ShippedRentalItem item) {
            if (item.getName() != null) {
                title.setText(item.getName());
            }
            String sdate = item.getShippedDate();
            if (sdate != null) {
                shipDate.setText("Shipped " + sdate);
                // set leftmargin of the ship date based on associate disc flag
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)shipDate.getLayoutParams();
                // Associate rows are indented further. At a density of 2.0 this gives 28 px
                // against 20 px for a normal row.
                int leftMargin = item.isAssociateItem() ? convertDpToPx(14): convertDpToPx(10);
                params.setMarginStart(leftMargin);
                shipDate.setLayoutParams(params);
            }
            if (item.getIncidents() != null && item.getIncidents().size() > 0) {
                this.reportProblems.setVisibility(View.VISIBLE);
                // This is the full screen width in raw pixels, compared with 600 pixels, not dp. A
                // 1080 px wide screen takes the 150 dp branch; a 480 px screen gets 80 dp.
                int width = Resources.getSystem().getDisplayMetrics().widthPixels;
                ViewGroup.LayoutParams params = reportProblems.getLayoutParams();
                if (width < 600) {
                    float pixel = Kryten.convertDpToPixel(80,context);
                    params.width = (int) pixel;
                    reportProblems.setLayoutParams(params);
                } else {
                    float pixel = Kryten.convertDpToPixel(150,context);
                    params.width = (int) pixel;
                    reportProblems.setLayoutParams(params);
                }
                reportProblems.setText(getReportMsg(item.getIncidents()));

            } else { //no incidents
                this.reportProblems.setVisibility(View.GONE);
            }

            // For normal items, series discs reuse the year and length slots for disc text and
            // season text. Movies show the year and a length formatted by SearchUtils.
            if (!item.isAssociateItem()) {
                displayYear.setVisibility(View.VISIBLE);
                length.setVisibility(View.VISIBLE);
                MPAA_movie.setVisibility(View.VISIBLE);
                this.starbar.setVisibility(View.VISIBLE);
                replacementMsg.setVisibility(View.GONE);

                if (item.getType() == MovieBase.Type.SERIESDISC) {
                    if (item.getDiscText() != null) {
                        displayYear.setText(item.getDiscText());
                    } else {
                        displayYear.setText("");
                    }
                    if (item.getSeasonText() != null) {
                        length.setText(item.getSeasonText());
                    } else {
                        length.setText("");
                    }
                } else {
                    if (item.getYear() != null) {
                        displayYear.setText(Integer.toString(item.getYear()));
                    } else {
                        displayYear.setText("");
                    }
                    if (item.getLength() != null) {
                        length.setText(SearchUtils.displayableLength(item.getLength()));
                    } else {
                        length.setText("");
                    }
                }

                if (item.getMpaa() != null) {
                    MPAA_movie.setText(item.getMpaa());
                } else {
                    MPAA_movie.setText("");
                }
                // Requires the item view's context to be an AppCompatActivity.
                Starbars.setupIndicatorStarbar(R.id.indicator_starbar, item, (AppCompatActivity) itemView.getContext(),
                        itemView);

            } else {
                // content related fields not visible for associated items
                displayYear.setVisibility(View.GONE);
                length.setVisibility(View.GONE);
                MPAA_movie.setVisibility(View.GONE);
                this.starbar.setVisibility(View.GONE);
                replacementMsg.setVisibility(View.VISIBLE);
                // Associate rows hide the content fields and show a replacement message from an
                // HTML string resource. API N and later use the two-argument fromHtml with legacy
                // mode; older versions use the one-argument form.
                String htmlText = context.getString(R.string.q_replacement_shipment);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    replacementMsg.setText(Html.fromHtml(htmlText , Html.FROM_HTML_MODE_LEGACY));
                } else {
                    replacementMsg.setText(Html.fromHtml(htmlText));
                }
            }

            // The tap target always uses the item's own id. For a series disc, the thumbnail
            // prefers parentId, then topTitleId, then the item id. For example, with parentId null
            // and topTitleId 42, the image for 42 is loaded while a tap opens the item's own id.
            base = new MovieBase(item.getId(), item.getName(), item.getBoxarts(), item.getType());
            this.item = item;
            if (item.getType() == MovieBase.Type.SERIESDISC) {
                Integer topTitleId;
                if (item.getParentId() != null) {
                    topTitleId = item.getParentId();
                } else if (item.getTopTitleId() != null) {
                    topTitleId = item.getTopTitleId();
                } else {
                    topTitleId = item.getId();
                }
                MovieBase topFiglet = new MovieBase(topTitleId, item.getName(), item.getBoxarts(), item.getType());
                Images.loadBoxshotThumbnailImage(context, topFiglet, Boxart.GHD, boxArt, false);
            } else {
                Images.loadBoxshotThumbnailImage(context, base, Boxart.GHD, boxArt, false);
            }
        }
        /**
         * Converts using the device's display metrics and truncates. For example, 10 dp at density
         * 2.625 is 26.25, which becomes 26 px.
         */
        private int convertDpToPx(int dp){
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

        }
        /**
         * The map is rebuilt on every call, and three lost types share one label. The method
         * returns the label of the first incident whose type is mapped, plus a trailing space, and
         * skips unmapped types. With incidents MISLABELED then DAMAGED it returns "Reported
         * mislabeled ". If nothing matches, it returns "".
         */
        private String getReportMsg(List<Incident> incidents) {
            Map<Incident.Type, String> reportTypeMap = new HashMap<Incident.Type, String> ();
            reportTypeMap.put(Incident.Type.DAMAGED,"Reported damaged");
            reportTypeMap.put(Incident.Type.MISLABELED,"Reported mislabeled");
            reportTypeMap.put(Incident.Type.LOST_IN,"Reported lost");
            reportTypeMap.put(Incident.Type.LOST_OUT,"Reported lost");
            reportTypeMap.put(Incident.Type.LOST_UNKNOWN,"Reported lost");
            reportTypeMap.put(Incident.Type.BOUGHT,"Unreturned disc charge");
            reportTypeMap.put(Incident.Type.CUSTOMER_DISC,"Reported customer disc");
            reportTypeMap.put(Incident.Type.REPORTED_UNDELIVERED,"Reported undelivered");
            for (int i=0; i<incidents.size(); i++) {
                Incident.Type type = incidents.get(i).getType();
                String displayMsg = reportTypeMap.get(type);
                if (displayMsg != null) {
                    return displayMsg + " ";
                }
            }
            return "";
        }
    }

    /**
     * Filtering must run before flattening. Associates come only from the remaining parents, so
     * associates of dropped profile items vanish too, and associates are never checked for
     * isFromProfile themselves.
     */
    public QueueAtHomeViewAdapter(List<ShippedRentalItem> items, QueueAtHomeFragment fragment) {
        this.shippedItems = excludeProfileShippedItems(items);
        this.fragment = fragment;
        addAssociatedItems();
    }
    
    @Override
    public QueueAtHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.queue_athome, parent, false);
        return new QueueAtHomeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(QueueAtHomeViewHolder holder, int position) {
        // position indexes the flattened list, so each associate is its own row.
        ShippedRentalItem item = shippedItems.get(position);
        holder.bindAtHomeQueueItem(item);
    }

    /**
     * Only an account owner has profile items hidden. With no customer info, or for a non-owner,
     * the same list instance is returned unfiltered.
     */
    private List<ShippedRentalItem> excludeProfileShippedItems(List<ShippedRentalItem> items) {
        CustomerInfo customerInfo = KrytenCustomer.getInstance().getCustomerInfo();
        if (customerInfo != null && customerInfo.isAccountOwner()) {
            List<ShippedRentalItem> nonProfileItems = new ArrayList<>();
            for (ShippedRentalItem item : items) {
                if (!item.isFromProfile()) {
                    nonProfileItems.add(item);
                }
            }
            return nonProfileItems;
        }
       return items;
    }

    /**
     * Builds a new list in which parents keep their order and each parent is followed directly by
     * its qualifying associates.
     */
    private void addAssociatedItems() {
        List<ShippedRentalItem> flattenShippedItems = new ArrayList<>();
        //flatten set shipped items
        for (int i = 0; i< shippedItems.size(); i++) {
            ShippedRentalItem shipped = shippedItems.get(i);
            flattenShippedItems.add(shipped);
            if (shipped.getAssociatedItems() != null) {
                flattenAssociatedItem(flattenShippedItems, shipped);
            }
        }
        shippedItems = flattenShippedItems;
    }

    // add non-multidisc associate items right after their parent
    private void flattenAssociatedItem(List<ShippedRentalItem> flattenShippedItems, ShippedRentalItem shipped) {
        List<RentalItem> associatedItems = shipped.getAssociatedItems();
        for (int j = 0; j<associatedItems.size(); j++) {
            RentalItem associate = associatedItems.get(j);
            // MULTIDISC associates, and associates that are not ShippedRentalItem, are skipped.
            // The flag is set on the associate object itself, and bindAtHomeQueueItem reads it to
            // choose the indent and layout.
            if (MovieBase.Type.MULTIDISC !=  associate.getType() && associate instanceof  ShippedRentalItem) {
                ShippedRentalItem rentalAssociate = (ShippedRentalItem) associate;
                rentalAssociate.setAssociateItem(true);
                flattenShippedItems.add(rentalAssociate);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the flattened associate rows, not just the top-level shipped items.
        return shippedItems.size();
    }
}

/*
 * Shows a title's formats as tabs, each listing that format's features. onCreate reads a movieId
 * or seasonId extra and requests the title. The callback calls processFormatFeatures, which
 * filters the formats and picks which tabs to create from the format count, availability and the
 * streaming setting. createTab maps each format type to a content view already in the layout: DD
 * and BR get feature tables from addFeaturesToTable, and ED gets a watch-now button. A request
 * error is only logged, leaving the tab host empty.
 */
package com.elmenix.kryten.titles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Movies;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.FormatInfo;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.movie.MovieBase;

import java.util.List;
import java.util.Map;

public class TitleFormatsActivity extends DvdAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_formats);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBarToShowBackButton();
        setActionBarToShowNoTitle();

        Intent intent = getIntent();
        // Both ids default to 0 when absent. A positive movieId wins, otherwise a positive
        // seasonId is used, and with neither no request is made and no tabs appear.
        int movieId = intent.getIntExtra("movieId", 0);
        int seasonId = intent.getIntExtra("seasonId", 0);

        PortalCallback<Movie> movieCallback = new PortalCallback<Movie>() {
            @Override
            public void success(Movie movie) {
                processFormatFeatures(movie);
            }

            @Override
            public void error(PortalClientError error) {
                Log.e(TAG, "Unable to get format data for this title");
            }
        };

        if ( movieId > 0 ) {
            MovieManager.getInstance().getMovie(movieId, movieCallback);
        } else if ( seasonId > 0 ) {
            MovieManager.getInstance().getMovie(seasonId, false, movieCallback);
        }
    }

    protected void processFormatFeatures(Movie movie) {
        setActionBarToShowTitleText(movie.getName());

        // Tabs are built only from the list Movies.filterFormats returns, not from the raw format
        // list.
        List<FormatInfo> formats = Movies.filterFormats(movie.getFormat());

        final TabHost tabHost = findViewById(R.id.tdp_formats_tab_host);
        // TabHost.setup() must run before any addTab when the host is found by id in a layout
        // rather than hosted by a TabActivity.
        tabHost.setup();

        final boolean streamingEnabled = Kryten.isStreamingEnabled();

        // With exactly one format, its tab is created and the tab strip is hidden, so only that
        // format's content shows.
        if ( formats.size() == 1 ) {
            FormatInfo format = formats.get(0);
            createTab(tabHost, format, movie);
            tabHost.getTabWidget().setVisibility(View.GONE);
        } else if ( streamingEnabled && Movies.isOnlyAvailableOnStreaming(formats)) {
            for ( FormatInfo format : formats ) {
                if ( format.getType().equals(FormatInfo.Format.ED)) {
                    createTab(tabHost, format, movie);
                    tabHost.getTabWidget().setVisibility(View.GONE);
                    break;
                }
            }
        } else {
            // Show a tab for every format available now or soon; streaming only if enabled.
            for ( FormatInfo format : formats ) {
                // Example: with DD, BR and ED all available now or soon and streaming off, two
                // tabs are added, for DD and BR.
                if ( Movies.isAvailableNowOrSoon(format) ) {
                    if ( streamingEnabled || !format.getType().equals(FormatInfo.Format.ED) ) {
                        createTab(tabHost, format, movie);
                    }
                }
            }
        }
    }

    /**
     * Each tab reuses a content view already in the layout, chosen by format type. A format whose
     * Movies.getFormatTypeName is null gets no tab.
     */
    private void createTab(TabHost tabHost, FormatInfo format, final Movie movie) {
        String formatTypeName = Movies.getFormatTypeName(format);
        if ( formatTypeName != null ) {
            // The type name serves as both the tab tag and its visible indicator.
            TabHost.TabSpec tab = tabHost.newTabSpec(formatTypeName);
            if (format.getType() == FormatInfo.Format.DD) {
                tab.setContent(R.id.dvd_features_tab_layout);
                TableLayout table = findViewById(R.id.dvd_features_table);
                addFeaturesToTable(format, table);
            } else if (format.getType() == FormatInfo.Format.BR) {
                tab.setContent(R.id.bluray_features_tab_layout);
                TableLayout table = findViewById(R.id.bluray_features_table);
                addFeaturesToTable(format, table);
            } else if (format.getType() == FormatInfo.Format.ED){
                tab.setContent(R.id.streaming_features_tab_layout);

                Button watchNow = findViewById(R.id.watch_now);
                watchNow.setOnClickListener( new OnOneClickListener() {
                    public void onOneClick(View v) {
                        int movieIdentifier = 0;
                        // A standalone disc streams under its own id. Any other type uses the
                        // showId extra of the launching intent, which is 0 when absent.
                        if ( MovieBase.Type.STANDALONEDISC.equals(movie.getType())) {
                            movieIdentifier = movie.getId();
                        } else {
                            movieIdentifier = TitleFormatsActivity.this.getIntent().getIntExtra("showId", 0);
                        }

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The id is appended to the streamingUrl string, so an id of 42 adds "42"
                        // at its end.
                        intent.setData(Uri.parse(TitleFormatsActivity.this.getString(R.string.streamingUrl)+movieIdentifier));
                        // NEW_TASK with CLEAR_TASK starts the viewer in a fresh task and clears
                        // any activities already in that task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
                // The button is made visible only after an ED tab has set its listener.
                watchNow.setVisibility(View.VISIBLE);
            }
            tab.setIndicator(formatTypeName);
            tabHost.addTab(tab);
        }
    }

    private void addFeaturesToTable(FormatInfo format, TableLayout table) {
        Map<String,String> featureMap = Movies.getFormatFeatures(format);
        int i = 0;
        // Rows follow the map's key iteration order, and an empty map adds no rows.
        for ( String key : featureMap.keySet() ) {
            TableRow row = new TableRow(this);
            // With attachToRoot true, inflate returns the root passed in, the TableRow. The cast
            // accepts it because TableRow is a LinearLayout, and feature_name and feature_desc are
            // found inside it.
            LinearLayout rowWidget = (LinearLayout)
                    (LayoutInflater.from(TitleFormatsActivity.this)
                            .inflate(R.layout.tdp_formats_feature_row, row, true));
            TextView featureName = rowWidget.findViewById(R.id.feature_name);
            TextView featureDesc = rowWidget.findViewById(R.id.feature_desc);
            featureName.setText(key);
            featureDesc.setText(featureMap.get(key));

            table.addView(row);

            // i counts the rows added so far. With three features, the divider is hidden only on
            // the third row, when i reaches 3.
            i++;
            // The last row has no divider below it
            if ( i == featureMap.size() ) {
                View divider = rowWidget.findViewById(R.id.tdp_line_divider);
                divider.setVisibility(View.GONE);
            }
        }
    }
}

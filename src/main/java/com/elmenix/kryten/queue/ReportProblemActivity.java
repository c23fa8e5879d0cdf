/*
 * Shows a web page where the user reports a problem with a disc in a queue, inside a WebView. The
 * disc id, queue line id and action arrive as intent extras and are appended as query parameters
 * to a URL built from two string resources. A loading spinner is shown on create and at each page
 * start, and hidden when a page finishes. The page can close the activity by calling handleDone on
 * the JavaScript bridge registered as androidCallback. The Done menu item or a URL error reported
 * by the web client also closes it, and Back walks the WebView history before leaving.
 */
package com.elmenix.kryten.queue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.DvdWebViewClient;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.util.Kryten;

public class ReportProblemActivity extends DvdAppCompatActivity implements LoadingSpinnerActivity {
    private static final String TAG = "ReportProblemActivity";

    /**
     * Intent extra keys read in onCreate; an absent extra gives null, which string concatenation
     * turns into the text "null" in the URL.
     */
    public static final String INTENT_DISC_ID = "discId";
    public static final String INTENT_QUEUE_LINE_ID = "queueLineId";
    public static final String INTENT_REPORT_ACTION = "reportAction";

    private String titleId;
    private String queueLineId;
    private String reportAction;
    private WebView webview;
    /**
     * Set by the first onPageFinished and not reset anywhere here, so it stays true through later
     * page loads.
     */
    private boolean hasFinishedLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportproblem);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setActionBarToShowLogo();

        Intent intent = getIntent();
        titleId = intent.getStringExtra(INTENT_DISC_ID);
        queueLineId = intent.getStringExtra(INTENT_QUEUE_LINE_ID);
        reportAction = intent.getStringExtra(INTENT_REPORT_ACTION);
        webview = findViewById(R.id.webview);
        // Must run after the three extras are read, because configureWebView builds and loads the
        // URL from them immediately.
        configureWebView();

        showLoadingSpinner();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView, and leaves the activity only
        // when there is no history left.
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.done_menu_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // optionsItemClicked is inherited from DvdAppCompatActivity. The first click while it is
        // false sets it and is consumed here; any click while it is true falls through to the
        // superclass.
        if (!optionsItemClicked) {
            optionsItemClicked = true;
            switch(item.getItemId()) {
                case R.id.done_button:
                    finish();
                default:
                    break;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureWebView() {
        if (!Kryten.isProductionRelease()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (webview != null) {
            // Form autofill data is neither saved nor kept from an earlier session.
            webview.getSettings().setSaveFormData(false);
            webview.clearFormData();
            // The bridge is registered before loadUrl below, so scripts on the first page can
            // already call androidCallback.handleDone.
            webview.addJavascriptInterface(new JavaScriptObject(), "androidCallback");
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setDomStorageEnabled(true);
            webview.setWebViewClient(new DvdWebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Each navigation inside the WebView brings the spinner back until that page
                    // finishes.
                    ReportProblemActivity.this.showLoadingSpinner();
                    super.onPageStarted(view, url, favicon);

                }

                @Override
                public void handleUrlError(String url) {
                    // A URL error ends the report screen instead of leaving an error page open.
                    super.handleUrlError(url);
                    ReportProblemActivity.this.finish();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The page is scrolled to the top, loading is marked finished, and the spinner
                    // is hidden before the base handler runs.
                    view.scrollTo(0, 0);
                    hasFinishedLoading = true;
                    ReportProblemActivity.this.hideLoadingSpinner();
                    super.onPageFinished(view, url);
                }
            });
            // Example: discId "42", queueLineId "7", reportAction "damaged" give base + uri +
            // "&movieId=42&line_id=7&action=damaged", with the values inserted as given.
            String url = getString(R.string.webBaseUrl) + getString(R.string.disc_problem_base_uri) +
                    "&movieId=" + titleId +
                    "&line_id=" + queueLineId +
                    "&action=" + reportAction;
            Log.d(TAG, "Will load url in webview: " + url);
            webview.loadUrl(url);
        }
    }

    private void showLoadingSpinner() {
        // Passes this activity, which supplies the spinner's root view and loading state through
        // the interface methods below.
        Kryten.showLoadingSpinner(this, 100L, 0.5f, false);
    }

    /**
     * handleDone is called by page script through the bridge; it finishes the activity that owns
     * the WebView's context, and the cast requires that context to be an AppCompatActivity.
     */
    class JavaScriptObject {
        @JavascriptInterface
        public void handleDone() {
            ((AppCompatActivity)webview.getContext()).finish();
        }
    }

    /**
     * Part of the LoadingSpinnerActivity contract; it reports whether any page has finished
     * loading.
     */
    @Override
    public boolean hasFinishedLoading() {
        return hasFinishedLoading;
    }

    @Override
    public View getSpinnerModalRootView() {
        // The spinner overlay is attached over webview_container rather than the whole screen.
        return this.findViewById(R.id.webview_container);
    }
}

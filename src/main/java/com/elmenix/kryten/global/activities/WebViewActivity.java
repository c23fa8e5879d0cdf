/*
 * Shows one web page inside the app. onCreate reads the URL from the INTENT_URL extra, sets up the
 * toolbar, configures the WebView and starts loading with the spinner shown. The WebViewClient
 * shows the spinner again on each page start; when a page finishes it scrolls to the top, sets
 * hasFinishedLoading and hides the spinner; a URL error closes the screen. Back walks the WebView
 * history before leaving, and the done menu item finishes the activity.
 */
package com.elmenix.kryten.global.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.DvdWebViewClient;
import com.elmenix.kryten.global.util.Kryten;

/**
 * Used to display external web pages which would previously have linked to browser
 */
public class WebViewActivity extends DvdAppCompatActivity implements LoadingSpinnerActivity {
    private static final String TAG = "WebViewActivity";
    public static final String INTENT_URL = "url";
    private String url;

    private WebView webview;
    private boolean hasFinishedLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBarToShowLogo();
        url = getIntent().getStringExtra(INTENT_URL);
        webview = findViewById(R.id.webview);
        configureWebView();
        showLoadingSpinner();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView and leaves the screen only
        // when there is no history.
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While optionsItemClicked is unset, any item click is consumed and returns true, but only
        // the done button finishes the screen.
        if (!optionsItemClicked) {
            optionsItemClicked = true;
            int id = item.getItemId();

            if (id == R.id.done_button) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureWebView() {
        // Remote debugging of WebView contents is turned on only for non-production builds; the
        // setting is static and applies to the whole process.
        if (!Kryten.isProductionRelease()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (webview != null) {
            // Form data is neither saved nor kept from earlier sessions. JavaScript and DOM
            // storage are on, and overview mode with a wide viewport fits pages to the screen
            // width.
            webview.getSettings().setSaveFormData(false);
            webview.clearFormData();
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setDomStorageEnabled(true);
            webview.setWebViewClient(new DvdWebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    WebViewActivity.this.showLoadingSpinner();
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void handleUrlError(String urlError) {
                    super.handleUrlError(urlError);
                    WebViewActivity.this.finish();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Each finished page is shown from the top, and hasFinishedLoading is set
                    // before the spinner is hidden.
                    view.scrollTo(0, 0);
                    hasFinishedLoading = true;
                    WebViewActivity.this.hideLoadingSpinner();
                    super.onPageFinished(view, url);
                }
            });
            Log.d(TAG, "Will load url in webview: " + url);
            webview.loadUrl(url);
        }
    }

    /**
     * Passes its own fixed arguments rather than the resource delay that the grid and row screens
     * use.
     */
    private void showLoadingSpinner() {
        Kryten.showLoadingSpinner(this, 100L, 0.5f, false);
    }

    @Override
    public boolean hasFinishedLoading() {
        return hasFinishedLoading;
    }

    @Override
    public View getSpinnerModalRootView() {
        return findViewById(R.id.webview_container);
    }
}

package com.elmenix.kryten.global.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elmenix.kryten.AudioDescriptionActivity;
import com.elmenix.kryten.ClosedCaptionsActivity;
import com.elmenix.kryten.CollectionActivity;
import com.elmenix.kryten.HomeActivity;
import com.elmenix.kryten.NewReleasesActivity;
import com.elmenix.kryten.PopularMoviesActivity;
import com.elmenix.kryten.ProfileSwitcherActivity;
import com.elmenix.kryten.R;
import com.elmenix.kryten.ShippingNowActivity;
import com.elmenix.kryten.Top100Activity;
import com.elmenix.kryten.TopPicksActivity;
import com.elmenix.kryten.TvShowsActivity;
import com.elmenix.kryten.global.KrytenCustomer;
import com.elmenix.kryten.global.dialogs.Utils;
import com.elmenix.kryten.global.ui.CustomTypefaceSpan;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.ui.RoundedTransformation;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.queue.QueueActivity;
import com.elmenix.kryten.search.SearchActivity;
import com.google.android.material.navigation.NavigationView;
import com.netflix.portal.client.AccountManager;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.QueueManager;
import com.netflix.portal.model.auth.CustomerInfo;
import com.netflix.portal.model.auth.ServiceCode;
import com.netflix.portal.model.movie.GenreList;
import com.netflix.portal.model.movie.MovieBase;
import com.netflix.portal.model.queue.QueueItem;

import java.util.List;

/**
 * Base activity class for apps that use menu components
 */
public abstract class DvdAppCompatMenuActivity extends DvdAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public static final String TAG = "DvdAppCompatMenuActivit";
    protected static final int SWITCH_PROFILE_REQUEST = 1;
    private static final Typeface checkedFont = Typeface.create("san-serif-medium", Typeface.BOLD);
    private static final Typeface uncheckedFont = Typeface.create("san-serif", Typeface.NORMAL);

    protected Menu optionsMenu;
    protected Toolbar toolbar;
    protected View headerView;
    protected NavigationView navigationView;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }   // end protected void onCreate (Bundle savedInstanceState)


    @Override
    public void onBackPressed () {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // closed.
        if (null != drawer && drawer.isDrawerOpen(GravityCompat.START)) {
            closeMenu();

        } else {
            super.onBackPressed();
        }
    }   // end public void onBackPressed ()


    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Kept so that onResume and the queue counter calls can find the toolbar actions later.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.home_options_menu_items, menu);

        setQueueCountAndToolbarButtonListeners();

        return true;
    }   // end public boolean onCreateOptionsMenu (Menu menu)


    @Override
    protected void onResume () {
        super.onResume();

        setAvatarImageAndName();

        // Refreshes the badge on every return to this activity. It uses the cached count unless a
        // profile switch has reset it to -1.
        setQueueCountAndToolbarButtonListeners();
    }   // end protected void onResume ()


    /**
     * Callback executed when an activity that was launched via startActivityForResult () exits
     *
     * @param requestCode the code used by this activity to identify the activity we are returning from
     * @param resultCode the result code returned by the child activity through its setResult() method
     *        RESULT_OK = -1
     *        RESULT_CANCELED = 0
     * @param resultIntent contains additional data to be passed back to the parent activity
     */
    @Override
    protected void onActivityResult (int requestCode,
                                     int resultCode,
                                     Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Only the profile switcher started from the header uses this request code. OK clears the
        // cached queue count, refreshes the header, resets the toggle items and goes back home.
        // Cancel only closes the drawer.
        if (SWITCH_PROFILE_REQUEST == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // setQueueCountAndToolbarButtonListeners only reuses the count when it is greater
                // than -1. Any other value makes it fetch the queue again.
                activeQueueCount = -1;  // reset to force a re-count of the active queue

                setAvatarImageAndName();

                //  Reset the service code and version items as needed
                resetServiceCodeMenuItem();
                resetVersionMenuItem();

                closeMenu();

                // The redirect comes last, so the header and menu items are already reset for the
                // new profile.
                Kryten.redirectToHomeActivity(this);

            } else if (Activity.RESULT_CANCELED == resultCode) {
                closeMenu();

            }
        }
    }   // end protected void onActivityResult (int requestCode, int resultCode, Intent resultIntent)


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Resources res = getResources();
        // Handle certain navigation view item clicks here
        int id = item.getItemId();

        Log.d(TAG, "menu item selected: " + item.getTitle().toString());

        if (id == R.id.nav_home) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);

            closeMenu();

        } else if (id == R.id.nav_new_releases) {
            Intent intent = new Intent(this, NewReleasesActivity.class);
            startActivity(intent);

            closeMenu();

        } else if (id == R.id.nav_shipping_now) {
            Intent intent = new Intent(this, ShippingNowActivity.class);
            startActivity(intent);

            closeMenu();

        } else if (id == R.id.nav_top_100) {
            Intent intent = new Intent(this, Top100Activity.class);
            startActivity(intent);

            closeMenu();

        } else if (id == R.id.nav_top_picks) {
            Intent intent = new Intent(this, TopPicksActivity.class);
            startActivity(intent);

            closeMenu();

        } else if (id == R.id.nav_popular_movies) {
            Intent intent = new Intent(this, PopularMoviesActivity.class);
            startActivity(intent);

            closeMenu();

        } else if (id == R.id.nav_tv_shows) {
            Intent intent = new Intent(this, TvShowsActivity.class);
            startActivity(intent);

            closeMenu();

        } else if (id == R.id.nav_collection) {
            Intent intent = new Intent(this, CollectionActivity.class);
            startActivity(intent);

            closeMenu();

        } else if (id == R.id.nav_signout) {
            closeMenu();

            // The spinner is shown before the delayed sign-out, so it is on screen while the
            // sign-out runs.
            Kryten.showLoadingSpinner(DvdAppCompatMenuActivity.this, 0L, 0.5f, true);

            //  Call to sign out after a short 1-second pause (give the loading spinner time to get instantiated)
            new Handler(Looper.getMainLooper()).postDelayed(() -> Kryten.signOut(DvdAppCompatMenuActivity.this), 1000);

        } else if (id == R.id.nav_account) {
            launchWebBrowserWithUri(res.getText(R.string.account_uri).toString());

            closeMenu();

        } else if (id == R.id.nav_help) {
            launchWebBrowserWithUri(res.getText(R.string.help_uri).toString());

            closeMenu();

        } else if (id == R.id.nav_privacy) {
            launchWebBrowserWithUri(res.getText(R.string.privacy_uri).toString());

            closeMenu();

        } else if (id == R.id.nav_service_code) {
            //  This does not close the app menu - when it is clicked, a service code or reset title is displayed
            toggleServiceCode(item);

        } else if (id == R.id.nav_version) {
            //  This does not close the app menu - when clicked the app version and build / platform scheme are displayed
            toggleVersion(item);

        } else if (id == R.id.nav_call_cs) {
            //  Show the service code in a dialog, or fall back to calling customer service
            View navigationView = DvdAppCompatMenuActivity.this.findViewById(R.id.nav_view);
            // The spinner covers only the drawer. The success callback hides it before showing the
            // dialog.
            Kryten.displayLoadingSpinnerInView(DvdAppCompatMenuActivity.this, navigationView, 0.5f, 0L);

            AccountManager accountManagerInstance = AccountManager.getInstance();
            //noinspection ConstantConditions
            if (null != accountManagerInstance) {
                accountManagerInstance.getServiceCode(new PortalCallback<ServiceCode>() {
                    @Override
                    public void success (ServiceCode data) {
                        String serviceCode = data.getServiceCode();
                        // Inserts a hyphen after the first three characters, e.g. "1234567"
                        // becomes "123-4567". The code needs at least three characters, since
                        // substring(0, 3) throws on anything shorter.
                        serviceCode = serviceCode.substring(0, 3) + "-" + serviceCode.substring(3);

                        Kryten.hideLoadingSpinnerInView(navigationView);

                        Utils.showAlertDialogWithCSButton(getSupportFragmentManager(),
                                                          "Your Service Code",
                                                          "Write down this code to give to your customer service agent: " + serviceCode);
                    }

                    @Override
                    public void error (PortalClientError error) {
                        Kryten.hideLoadingSpinnerInView(navigationView);

                        Kryten.callCustomerService(DvdAppCompatMenuActivity.this);
                    }
                });

            } else {
                Kryten.callCustomerService(DvdAppCompatMenuActivity.this);
            }

        } else {
            // Anything not matched by a fixed id above is an item added at runtime by
            // populateMenuItems: a genre, or one of the two negative ids. A genre id equal to one
            // of the fixed R.id values would be routed by the earlier branch instead.
            int genreId = item.getItemId();
            CharSequence genreTitle = item.getTitle();

            if (-1 == genreId) {            //  closed captions item
                Intent intent = new Intent(this, ClosedCaptionsActivity.class);
                startActivity(intent);
                
            } else if (-2 == genreId) {     //  audio description item
                Intent intent = new Intent(this, AudioDescriptionActivity.class);
                startActivity(intent);
                
            } else {
                //  Has to be a movie genre item
                Kryten.redirectToGenreActivity(this.getApplicationContext(), genreId, genreTitle);
            }

            // Every dynamic item closes the drawer, whichever screen it opens.
            closeMenu();
        }

        return true;
    }   // end public boolean onNavigationItemSelected(@NonNull MenuItem item)


    /**
     * Before the drawer closes, the version and service code items go back to their default
     * titles, so the drawer never reopens showing a code or build string. Nothing happens in
     * layouts without drawer_layout.
     */
    protected void closeMenu () {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (null != drawer) {
            // These reset calls look up nav_view and both items without null checks. Any layout
            // with a drawer_layout must also hold nav_view with nav_version and nav_service_code.
            resetVersionMenuItem();
            resetServiceCodeMenuItem();

            drawer.closeDrawer(GravityCompat.START);
        }
    }   // end protected void closeMenu ()


    /**
     * Toggle the displayed service code or reset it back to its default title
     * @param item menu item to be updated with the service code when enabled or reset
     */
    @SuppressWarnings("ConstantConditions")
    private void toggleServiceCode (final MenuItem item) {
        // The checked flag is the toggle state. Checked means the item is showing the service
        // code, and unchecked means it shows its default title.
        if (item.isChecked()) {
            resetServiceCodeMenuItem(item);

        } else {
            Kryten.displayLoadingSpinnerInView(DvdAppCompatMenuActivity.this,
                                                    DvdAppCompatMenuActivity.this.findViewById(R.id.nav_view),
                                                    0.5f,
                                               0L);

            //  Only real excuse for invoking a short delay here is to allow time for the loading spinner to get embedded;
            //  otherwise it won't appear until the item has been updated from making the async call to get the code
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Runs after the delay, and does nothing if no AccountManager instance exists.
                AccountManager instance = AccountManager.getInstance();
                if (null != instance) {
                    instance.getServiceCode(new PortalCallback<ServiceCode>() {
                        @Override
                        public void success (ServiceCode data) {
                            String serviceCode = data.getServiceCode();
                            // Same format as the call-customer-service path: "1234567" is shown as
                            // "123-4567". The code must hold at least three characters or
                            // substring(0, 3) throws.
                            serviceCode = serviceCode.substring(0, 3) + "-" + serviceCode.substring(3);

                            item.setTitle(serviceCode);
                            item.setChecked(true);

                            applyFontToMenuItem(item);

                            Kryten.hideLoadingSpinnerInView( DvdAppCompatMenuActivity.this.findViewById(R.id.nav_view) );
                        }   // end public void success (ServiceCode data)

                        @Override
                        public void error (PortalClientError error) {
                            // The item stays unchecked on error, so the next tap runs the fetch
                            // again instead of resetting the title.
                            item.setTitle(DvdAppCompatMenuActivity.this.getString(R.string.menu_service_code_error));

                            Kryten.hideLoadingSpinnerInView( DvdAppCompatMenuActivity.this.findViewById(R.id.nav_view) );

                        }   // end public void error (PortalClientError error)
                    });
                }
            }, 500);
        }
    }   // end private void toggleServiceCode (final MenuItem item)


    private void toggleVersion (MenuItem item) {
        if (item.isChecked()) {
            resetVersionMenuItem(item);

        } else {
            // The fixed version and build prefix is followed by "P" for a production release and
            // "TEST" otherwise, e.g. "1.21.2/29005/P".
            String versionAndSchemeDesc = "1.21.2/29005/" +
                                          ( Kryten.isProductionRelease() ? "P" : "TEST" );

            item.setTitle(versionAndSchemeDesc);
            item.setChecked(true);

            applyFontToMenuItem(item);
        }
    }   // end private void toggleVersion (MenuItem item)


    /**
     * Looks up the item in nav_view so it can be reset from places that do not hold a reference to
     * it.
     */
    private void resetServiceCodeMenuItem () {
        MenuItem item = ((NavigationView) DvdAppCompatMenuActivity.this.findViewById(R.id.nav_view))
                        .getMenu()
                        .findItem(R.id.nav_service_code);

        resetServiceCodeMenuItem(item);
    }   // end private void resetServiceCodeMenuItem ()


    private void resetServiceCodeMenuItem (MenuItem item) {
        item.setTitle(R.string.menu_service_code_title);
        item.setChecked(false);
        
        applyFontToMenuItem(item);
    }   // end private void resetServiceCodeMenuItem (MenuItem item)


    private void resetVersionMenuItem () {
        MenuItem item = ((NavigationView) DvdAppCompatMenuActivity.this.findViewById(R.id.nav_view))
                        .getMenu()
                        .findItem(R.id.nav_version);

        resetVersionMenuItem(item);
    }   // end private void resetVersionMenuItem ()


    private void resetVersionMenuItem (MenuItem item) {
        item.setTitle(R.string.menu_version);
        item.setChecked(false);

        applyFontToMenuItem(item);
    }   // end private void resetVersionMenuItem (MenuItem item)


    @SuppressWarnings("ConstantConditions")
    protected void setupAppBarAndMenu () {
        // Read once at setup. A masquerading session hides the service code item, and otherwise
        // its title is set in bold.
        CustomerInfo customerInfo = KrytenCustomer.getInstance().getCustomerInfo();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (null != toolbar) {
            this.toolbar = toolbar;
            setSupportActionBar(toolbar);

            //
            // Initialize the app menu bar / toolbar
            //
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (null != drawer) {
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                                                                         drawer,
                                                                         toolbar,
                                                                         R.string.navigation_drawer_open,
                                                                         R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                // Makes the toolbar drawer icon match whether the drawer is currently open.
                toggle.syncState();

                //  Look up the navigation view and hook up its item selection listener
                navigationView = findViewById(R.id.nav_view);
                if (null != navigationView) {
                    //  Hide the service code menu option when masquerading
                    MenuItem serviceCodeItem = navigationView.getMenu().findItem(R.id.nav_service_code);
                    if (null != serviceCodeItem) {
                        // A null customerInfo counts as not masquerading, so the item stays
                        // visible.
                        if ( (null != customerInfo) && customerInfo.isMasquerading() ) {
                            serviceCodeItem.setVisible(false);

                        } else {
                            applyBoldFontToMenuItem(serviceCodeItem);
                        }
                    }

                    // All drawer clicks, fixed and dynamic, come back to onNavigationItemSelected.
                    navigationView.setNavigationItemSelectedListener(this);

                    headerView = navigationView.getHeaderView(0);  // need to do this after the nav view has been established

                    loadMenuItems();        //  Load primary genres for menu
                    // onResume also calls this, so on first start the header may be filled twice.
                    setAvatarImageAndName();
                }
            }
        }
    }   // end protected void setupAppBarAndMenu ()


    protected void setAvatarImageAndName () {
        final CustomerInfo customerInfo = KrytenCustomer.getInstance().getCustomerInfo();
        final DvdAppCompatMenuActivity activity = this;

        //  This stuff requires that the user is signed in; if null, refresh the customer info first
        if (null == customerInfo) {
            if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                Bundle params = new Bundle();
                params.putString("CustomerInfoNull", "true");

                mFirebaseAnalytics.logEvent("setAvatarImageAndName", params);
            }

            Kryten.hideLoadingSpinner(this);
            Kryten.showLoadingSpinner(this, 0L, false);

            AccountManager.getInstance().getCustomerInfo(new PortalCallback<CustomerInfo>() {
                @Override
                public void success(CustomerInfo data) {
                    Log.d(TAG, "Refreshed customer info");

                    Kryten.hideLoadingSpinner(activity);

                    if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                        Bundle params = new Bundle();
                        params.putString("CustomerInfoRefreshed", "true");

                        mFirebaseAnalytics.logEvent("setAvatarImageAndName", params);
                    }

                    // Stored before the header is updated, so later calls take the cached branch
                    // and skip the fetch.
                    KrytenCustomer.getInstance().setCustomerInfo(data);

                    handleSettingAvatarImageAndName(data);
                }

                @Override
                public void error (PortalClientError error) {
                    Log.e(TAG, "Error refreshing customer info");

                    Kryten.hideLoadingSpinner(activity);

                    if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                        Bundle params = new Bundle();
                        params.putString("CustomerInfoRefreshed", "false");
                        params.putString("PortalClientError", error.getMessage());

                        mFirebaseAnalytics.logEvent("setAvatarImageAndName", params);
                    }
                }
            }, true);

        } else {
            if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
                Bundle params = new Bundle();
                params.putString("CustomerInfoNull", "false");

                mFirebaseAnalytics.logEvent("setAvatarImageAndName", params);
            }

            handleSettingAvatarImageAndName(customerInfo);
        }
    }   // end protected void setAvatarImageAndName ()


    protected void handleSettingAvatarImageAndName (CustomerInfo customerInfo) {
        // headerView is null until setupAppBarAndMenu has found nav_view. Until then the header is
        // not touched.
        if ( null != headerView ) {
            ((TextView) headerView.findViewById(R.id.profile_name))
                    .setText(customerInfo.getProfileName());

            ImageView imageView = headerView.findViewById(R.id.avatar_image);
            Images.loadProfileAvatarImage(DvdAppCompatMenuActivity.this.getApplicationContext(),
                    customerInfo.getAvatarURL(),
                    imageView,
                    false,
                    new RoundedTransformation(10, 10));

            //  If there is more than one profile, the header behaves as a button that opens the profile switcher;
            //  otherwise the downward facing carrot icon is hidden
            if (customerInfo.getProfiles().size() > 1) {
                headerView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick (View view) {
                        Intent intent = new Intent(getApplicationContext(), ProfileSwitcherActivity.class);
                        startActivityForResult(intent, SWITCH_PROFILE_REQUEST);
                    }
                });

            } else {
                // INVISIBLE keeps the caret's space in the layout, so the header does not shift.
                headerView.findViewById(R.id.profile_down_carrot).setVisibility(View.INVISIBLE);
            }
        }
    }   // end protected void handleSettingAvatarImageAndName (CustomerInfo customerInfo)


    protected void loadMenuItems () {
        MovieManager instance = MovieManager.getInstance();

        //
        // Get Primary Genres
        //
        instance.getPrimaryGenres(new PortalCallback<GenreList>() {
            @Override
            public void success(GenreList data) {
                Log.d(TAG, "Successfully loaded primary genres for menu");

                populateMenuItems(data);
            }

            @Override
            public void error (PortalClientError error) {
                Log.d(TAG, "Failed to get Primary Genres: " + error.getMessage());
            }
        });
    }   // end protected void loadMenuItems ()


    private void applyFontToMenuItem (MenuItem mi) {
        // Checked items get the bold face and all others the normal one. setTitle with a resource
        // id or a plain string drops the span, which is why every title change is followed by a
        // call to this method.
        Typeface font = mi.isChecked() ? DvdAppCompatMenuActivity.checkedFont : DvdAppCompatMenuActivity.uncheckedFont;

        SpannableString mNewTitle = new SpannableString( mi.getTitle() );
        // The span covers the whole title, so the face applies to every character.
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        mi.setTitle(mNewTitle);
    }   // end private void applyFontToMenuItem (MenuItem mi)


    /**
     * Unlike applyFontToMenuItem, this always uses the bold face whatever the checked state.
     */
    private void applyBoldFontToMenuItem (MenuItem mi) {
        SpannableString mNewTitle = new SpannableString( mi.getTitle() );
        mNewTitle.setSpan(new CustomTypefaceSpan("", DvdAppCompatMenuActivity.checkedFont), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        mi.setTitle(mNewTitle);
    }   // end private void applyBoldFontToMenuItem (MenuItem mi)


    private void populateMenuItems (GenreList data) {
        Log.d(TAG, "Setting up dynamic menu options");

        if (null != navigationView) {
            Menu menu = navigationView.getMenu();

            for (MovieBase genre : data.getGenres()) {
                if (2197 == genre.getId()) {  //  genre 2197 is left out of the menu
                    continue;
                }

                Log.v(TAG, genre.getName());
                Log.v(TAG, Integer.valueOf( genre.getId() ).toString());
                // The genre id becomes the menu item id, so onNavigationItemSelected can pass
                // item.getItemId() straight on as the genre id. Genre ids must not be -1 or -2,
                // which are taken by the two items added below.
                menu.add(R.id.menu_genre_actions, genre.getId(), Menu.NONE, genre.getName());
            }

            // add closed caption (-1) and audio description (-2) items at the end of the menu
            menu.add(R.id.menu_genre_actions, -1, Menu.NONE, getString(R.string.menu_cc_title));
            menu.add(R.id.menu_genre_actions, -2, Menu.NONE, getString(R.string.menu_ad_title));

            // Restyles every item in the menu, including the fixed ones, so all of them carry the
            // face that matches their checked state.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem mi = menu.getItem(i);
                if (null != mi) {
                    applyFontToMenuItem(mi);
                }
            }
        }
    }   // end private void populateMenuItems (GenreList data)


    /**
     * Checks only the item with the given id and unchecks all the others. It then restyles each
     * one, so exactly the matching item is bold.
     */
    protected void checkMenuItemById (int id) {
        if (null != navigationView) {
            Menu menu = navigationView.getMenu();

            for (int i = 0; i < menu.size(); i++) {
                MenuItem mi = menu.getItem(i);

                if (null != mi) {
                    if (mi.getItemId() == id) {
                        Log.d(TAG, "Checking menu item; id=" + id);

                        mi.setChecked(true);

                    } else {
                        mi.setChecked(false);
                    }

                    applyFontToMenuItem(mi);
                }
            }
        }
    }   // end protected void checkMenuItemById (int id)


    /**
     * Uses the cached activeQueueCount when it is 0 or more and fetches the queue otherwise.
     * Before onCreateOptionsMenu has stored optionsMenu this does nothing, and onCreateOptionsMenu
     * calls it again once the menu exists.
     */
    protected void setQueueCountAndToolbarButtonListeners () {
        if (null != optionsMenu) {
            //  Set the queue qty and listener
            MenuItem item = optionsMenu.findItem(R.id.action_queue);
            if (null != item) {
                if (activeQueueCount > -1) {
                    //  If there is an activeQueueCount already set, use that
                    updateQueueCounter(activeQueueCount);

                } else {
                    //  Otherwise, re-count
                    updateQueueCounter();
                }

                //  Now set listener
                item.getActionView().setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick (View v) {
                        Intent intent = new Intent(getApplicationContext(), QueueActivity.class);
                        startActivity(intent);
                    }
                });
            }


            //  Set the listener for the "search" button / action
            item = optionsMenu.findItem(R.id.action_search);
            if (null != item) {
                // The search listener is only attached when the item has an action view.
                View actionButton = item.getActionView();
                if (null != actionButton) {
                    actionButton.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick (View v) {
                            Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }   // end protected void setQueueCountAndToolbarButtonListeners ()


    /**
     * Sizes below are in sp. For example, 1500 is shown at 7 and 250 at 8. A count of 99 or less
     * leaves the size as it is.
     */
    private void updateQueueCounterTextView (TextView textView) {
        textView.setText(String.valueOf(activeQueueCount));

        //  If the active queue count is over 999 or 99, shrink the font size so count will fit in badge
        if (activeQueueCount > 999) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);

        } else if (activeQueueCount > 99) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        }

        textView.setVisibility(View.VISIBLE);
        ViewCompat.setZ(textView, 100.0f);  //  Set the Z axis of "count" badge text high to keep the badge on top
    }   // end private void updateQueueCounterTextView (TextView textView)


    /**
     * Before onCreateOptionsMenu has stored optionsMenu only the count is kept, and the menu shows
     * it once made. The queue action view must be a RelativeLayout containing badge_textView.
     */
    protected void updateQueueCounter (int itemCount) {
        activeQueueCount = itemCount;

        if (null == optionsMenu) {
            return;
        }
        MenuItem item = optionsMenu.findItem(R.id.action_queue);
        if (null != item) {
            TextView textView = (TextView) ((RelativeLayout) item.getActionView()).findViewById(R.id.badge_textView);
            DvdAppCompatMenuActivity.this.updateQueueCounterTextView(textView);
        }
    }   // end protected void updateQueueCounter (int itemCount)


    /**
     * Set the queue counter
     */
    public void updateQueueCounter () {
        QueueManager queueManager = QueueManager.getInstance();

        queueManager.getActiveQueue(true, new PortalCallback<List<QueueItem>>() {
            /**
             * @param data - collection of queue items
             */
            @Override
            public void success (List<QueueItem> data) {
                int itemCount = data.size();

                // Writes the inherited field, the same one that activeQueueCount names here, and
                // updateQueueCounter(int) then stores it again.
                DvdAppCompatMenuActivity.super.activeQueueCount = itemCount;

                DvdAppCompatMenuActivity.this.updateQueueCounter(activeQueueCount);
            }   // end public void success (List<QueueItem> data)

            /**
             * Handle exceptions that occur trying to read the queue
             *
             * @param error - value indicating result of portal call
             */
            @Override
            public void error (PortalClientError error) {
                if (error instanceof PortalClientError.CommError) {
                    DvdAppCompatMenuActivity.this.retryQueueCounter();
                }
            }   // end public void error (PortalClientError error)
        });
    }   // end public void updateQueueCounter ()


    /**
     * Set the queue counter
     */
    public void retryQueueCounter () {
        QueueManager queueManager = QueueManager.getInstance();

        queueManager.getActiveQueue(true, new PortalCallback<List<QueueItem>>() {
            /**
             * @param data - collection of queue items
             */
            @Override
            public void success (List<QueueItem> data) {
                int itemCount = data.size();

                DvdAppCompatMenuActivity.super.activeQueueCount = itemCount;

                DvdAppCompatMenuActivity.this.updateQueueCounter(activeQueueCount);
            }   // end public void success (List<QueueItem> data)

            /**
             * Handle exceptions that occur trying to read the queue
             *
             * @param error - value indicating result of portal call
             */
            @Override
            public void error (PortalClientError error) {}
        });
    }   // end public void retryQueueCounter ()
}   // end public abstract class DvdAppCompatMenuActivity extends DvdAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener

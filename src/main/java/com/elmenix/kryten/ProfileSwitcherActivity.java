/*
 * Lets the user pick one of the account's profiles from an avatar grid and switch into it. The
 * activity finishes with RESULT_OK after a switch, or with RESULT_CANCELED when the current
 * profile is tapped. Tapping another profile either opens a PIN dialog, when profile pins are
 * enabled, the profile is locked and the session is not masquerading, or schedules an unprotected
 * switch after a short delay. The PIN dialog submits automatically once four digits are typed, and
 * on failure shows an inline error and clears the field. Both paths call the account switch
 * service and on success converge on handleSuccess, which stores the new customer info globally,
 * logs analytics, resets Uma state, copies cookies and returns to the caller.
 */
package com.elmenix.kryten;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elmenix.kryten.global.AppError;
import com.elmenix.kryten.global.KrytenApp;
import com.elmenix.kryten.global.KrytenCustomer;
import com.elmenix.kryten.global.Network;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.ui.RoundedTransformation;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;
import com.elmenix.kryten.global.util.Umas;
import com.netflix.portal.client.AccountManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.auth.CustomerInfo;

import java.util.ArrayList;

public class ProfileSwitcherActivity extends DvdAppCompatActivity implements LoadingSpinnerActivity {

    private static final String TAG = "ProfileSwitcherActivity";
    /**
     * Set true only in handleSuccess, so hasFinishedLoading reports whether a switch has
     * completed.
     */
    public boolean isContentLoaded;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that creates the
     * activity. It carries the delayed switch and PIN-submit runnables, and
     * removeCallbacksAndMessages(null) on it drops all of them at once.
     */
    private Handler handler = new Handler();

    /**
     * Holds the most recently built PIN dialog; the error, reset and success helpers look up views
     * through it, so they only make sense after showPinEntryDialog has run.
     */
    private AlertDialog pinEntryDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_switcher);

        GridView gridView = findViewById(R.id.profile_switcher_grid_view);

        final CustomerInfo customerInfo = KrytenCustomer.getInstance().getCustomerInfo();

        // Without customer info or a profile list, the grid gets neither an adapter nor a click
        // listener, so there is nothing to pick.
        if (customerInfo != null) {

            final ArrayList<CustomerInfo.Profile> profileList = (ArrayList<CustomerInfo.Profile>) customerInfo.getProfiles();

            if (profileList != null) {
                gridView.setAdapter(new AvatarAdapter(this, profileList));

                final ProfileSwitcherActivity parent = ProfileSwitcherActivity.this;

                // On click listener for images to switch profile
                gridView.setOnItemClickListener((parentAdapterView, view, position, id) -> {
                    // The grid position indexes the same list the adapter was built from, so it
                    // selects the tapped tile's profile.
                    CustomerInfo.Profile profile = profileList.get(position);

                    // Compares against the customerInfo captured in onCreate; the refresh in
                    // onResume replaces the global copy but not this captured one.
                    if (!profile.getGuid().equals(customerInfo.getGuid())) {
                        Log.d(TAG, profile.getProfileName());

                        // Check if pin is needed and entered
                        if (Kryten.isProfilePinsEnabled() && profile.isLockedProfile() && !customerInfo.isMasquerading()) {
                            // A masquerading session skips the PIN dialog even for a locked
                            // profile.
                            showPinEntryDialog(customerInfo, profile);
                        } else {
                            // Wait 500ms before showing spinner & switching
                            handler.removeCallbacksAndMessages(null);
                            // Pending callbacks are removed first, so several taps on different
                            // profiles within 500 ms leave only the last tap's switch scheduled.
                            handler.postDelayed(() -> {
                                Kryten.showLoadingSpinner(parent, 0, false);
                                switchProfile(customerInfo, profile);
                            }, 500);
                        }
                    } else {
                        // User is trying to switch into their current profile so just end the activity
                        ProfileSwitcherActivity.this.setResult(RESULT_CANCELED, getIntent());
                        // Tapping the current profile returns RESULT_CANCELED without any network
                        // call.
                        ProfileSwitcherActivity.this.finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the global customer info on every resume; a failure is only logged, and the
        // screen keeps the data it already has.
        AccountManager.getInstance().getCustomerInfo(new PortalCallback<CustomerInfo>() {
            @Override
            public void success(CustomerInfo customerInfo) {
                Log.d(TAG, "Refreshed customer info");
                KrytenCustomer.getInstance().setCustomerInfo(customerInfo);
            }

            @Override
            public void error(PortalClientError error) {
                Log.e(TAG, "Error refreshing customer info");
            }
        }, true);

    }

    /**
     * Handles showing the user the pin entry dialog
     *
     * @param customerInfo  The current customerInfo
     * @param targetProfile The profile to switch to
     */
    private void showPinEntryDialog(final CustomerInfo customerInfo, final CustomerInfo.Profile targetProfile) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Profile Lock is currently on.");

        // The content view is passed only for layout parameters (attachToRoot is false); setView
        // below is what puts the layout into the dialog.
        View dialogPinLayout = LayoutInflater.from(this).inflate(R.layout.profile_pin_dialog, (ViewGroup) findViewById(android.R.id.content), false);

        final EditText input = dialogPinLayout.findViewById(R.id.pinInput);
        // Only allow 0-9 in this text input (no decimal points)
        input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        alertDialogBuilder.setView(dialogPinLayout);

        alertDialogBuilder.setMessage("Enter your PIN to access this profile.");
        // The keyboard is hidden through the input's window token before the dialog is cancelled.
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            hideKeyboard(input);
            dialogInterface.cancel();
        });

        final TextView forgotPinLink = dialogPinLayout.findViewById(R.id.forgot_pin_link);
        forgotPinLink.setText(getString(R.string.forgot_pin_link_text));
        forgotPinLink.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Builds the forgot-PIN URL for this particular profile by appending its guid to
                // the streaming base URL and the forgot-PIN path.
                Kryten.launchWebViewForUrl(v.getContext(), getString(R.string.streamingBaseUrl) + getString(R.string.forgot_profile_pin_uri) + targetProfile.getGuid());
            }
        });

        // No positive button is set on the builder; the PIN is submitted by the text watcher
        // instead.
        pinEntryDialog = alertDialogBuilder.create();

        // Button colors and input focus are applied in the on-show listener because they act on
        // the dialog only once it is showing.
        pinEntryDialog.setOnShowListener(dialogInterface -> {
            // Sets the color of the OK and Cancel buttons on this dialog.
            pinEntryDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
            pinEntryDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.off_white));

            // This makes the keyboard show up as soon as the PIN entry dialog is shown.
            if (input.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        // Gaining focus clears the error, and resetPinEntryInput requests focus, which constrains
        // the order of steps in showPinEntryError.
        input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hidePinEntryError();
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit hides the error, including the programmatic clear done by
                // resetPinEntryInput.
                hidePinEntryError();

                String pin = input.getText().toString();

                // Submission fires when the length reaches exactly 4; a fifth digit gives length 5
                // and does not submit again, and deleting back to 3 then typing a digit submits
                // again. The pin string is captured now, so edits during the 200 ms wait do not
                // change what is sent.
                if (pin.length() == 4) {
                    // wait .2 seconds prior to actually switching
                    handler.postDelayed(() -> {
                        // Prevent user from attempting to modify dialog inputs
                        // while profile is being switched by hiding pin input
                        input.setVisibility(View.INVISIBLE);
                        // Display the spinner at 3/4ths the size
                        Kryten.displayLoadingSpinnerInView(ProfileSwitcherActivity.this, pinEntryDialog.findViewById(android.R.id.content), 0.75f, 0);
                        // The input stays invisible until showPinEntryError makes it visible
                        // again, or until the dialog is cancelled on success.
                        switchProfileWithPin(customerInfo, targetProfile, pin);
                    }, 200);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        pinEntryDialog.show();
    }

    /**
     * Shows an error when user enters incorrect pin
     */
    private void showPinEntryError(String text, int color) {
        // Removes the spinner that was added to the dialog's content view when the PIN was
        // submitted.
        Kryten.hideLoadingSpinnerInView(pinEntryDialog.findViewById(android.R.id.content));
        // Must run before the message is shown: clearing the text fires onTextChanged and
        // requesting focus fires the focus listener, and both call hidePinEntryError, so resetting
        // afterwards would hide the new message at once.
        resetPinEntryInput();

        // Show pin invalid error
        TextView errorText = pinEntryDialog.findViewById(R.id.pinInvalidError);

        if (errorText != null) {
            errorText.setVisibility(View.VISIBLE);
            // color is a color resource id, resolved to a color value here.
            errorText.setTextColor(getResources().getColor(color));
            errorText.setText(text);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the error line's space reserved in the dialog layout.
     */
    private void hidePinEntryError() {
        TextView errorText = pinEntryDialog.findViewById(R.id.pinInvalidError);

        if (errorText != null) {
            errorText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clear pin input in current pin entry dialog
     */
    private void resetPinEntryInput() {
        // Looked up through the dialog; if the view is absent this does nothing.
        EditText pinEditText = pinEntryDialog.findViewById(R.id.pinInput);

        if (pinEditText != null) {
            pinEditText.setText("");
            pinEditText.setVisibility(View.VISIBLE);
            pinEditText.requestFocus();
        }
    }

    /**
     * Hide the soft keyboard for a specific edittext
     */
    private void hideKeyboard(EditText editText) {
        // Any exception from the input method service is swallowed, so failing to hide the
        // keyboard never interrupts the cancel or success path.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            // Couldn't hide the keyboard
        }
    }

    /**
     * Perform non-pin protected switching of profiles
     *
     * @param customerInfo  The current customer info
     * @param targetProfile The profile to switch to
     */
    private void switchProfile(final CustomerInfo customerInfo, CustomerInfo.Profile targetProfile) {
        // The switch service is called with an empty PIN when the profile is unlocked or the PIN
        // check is skipped.
        String pin = ""; // Empty pin for non-pin protected switching

        AccountManager.getInstance().switchProfile(targetProfile.getGuid(), customerInfo.isMasquerading(), pin, new PortalCallback<CustomerInfo>() {
            @Override
            public void success(CustomerInfo newCustomerInfo) {
                Log.d(TAG, "Switched successfully to profile: " + newCustomerInfo.getProfileName());
                handleSuccess(newCustomerInfo);
            }

            @Override
            public void error(PortalClientError error) {
                Log.d(TAG, "Could not switch profiles, error: " + error.getMessage());
                // Hides the activity-level spinner shown by the delayed tap runnable before the
                // error dialog appears.
                hideLoadingSpinner();
                logErrorToFirebase(error);
                com.elmenix.kryten.global.dialogs.Utils.showAlertDialog(getSupportFragmentManager(), error);
            }
        });
    }

    /**
     * Perform pin protected switching of profiles
     *
     * @param customerInfo  The current customer info
     * @param targetProfile The profile to switch to
     */
    private void switchProfileWithPin(final CustomerInfo customerInfo, CustomerInfo.Profile targetProfile, final String pin) {
        AccountManager.getInstance().switchProfile(targetProfile.getGuid(), customerInfo.isMasquerading(), pin, new PortalCallback<CustomerInfo>() {
            @Override
            public void success(CustomerInfo newCustomerInfo) {
                Log.d(TAG, "Switched successfully to profile: " + newCustomerInfo.getProfileName());
                // Hides the keyboard while the dialog still exists, then cancels the dialog;
                // handleSuccess then finishes the activity.
                hideKeyboard(pinEntryDialog.findViewById(R.id.pinInput));
                pinEntryDialog.cancel();
                handleSuccess(newCustomerInfo);
            }

            @Override
            public void error(PortalClientError error) {
                Log.d(TAG, "Could not switch profiles, error: " + error.getMessage());
                // Log Error Events to Firebase
                logErrorToFirebase(error);
                // Any error from the switch call lands here and is shown with this message in the
                // star-bar yellow color, after the field has been cleared for another try.
                showPinEntryError("Whoops, wrong PIN. Please try again.", R.color.starbar_star_yellow);
            }
        });
    }

    /**
     * If analytics is enabled, log error events to firebase
     */
    private void logErrorToFirebase(PortalClientError error) {
        // Nothing is logged when analytics are disabled, or when the portal error maps to no
        // AppError.
        if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
            // Log Error Events to Firebase
            AppError.Error appError = Network.getAppError(error);
            if (appError != null) {
                Bundle errorParams = new Bundle();
                errorParams.putString("method", "switchProfile");
                errorParams.putString("success", "false");
                // The AppError constant's name is sent as content; failed and successful switches
                // share the "login" event name and differ in the success parameter.
                errorParams.putString("content", appError.name());
                mFirebaseAnalytics.logEvent("login", errorParams);
            }
        }
    }

    /**
     * setCustomerInfo for global access of new CustomerInfo
     * setResult to report the switch to the caller
     *
     **/
    private void handleSuccess(CustomerInfo newCustomerInfo) {
        // Set first; hasFinishedLoading returns this flag.
        isContentLoaded = true;
        // Actively set new customerInfo since it will become the current customerInfo
        KrytenCustomer.getInstance().setCustomerInfo(newCustomerInfo);

        // Log Events to Firebase
        if (Kryten.isGoogleAnalyticsAnswersEnabled()) {
            Bundle loginParams = new Bundle();
            loginParams.putString("method", "switchProfile");
            loginParams.putString("success", "true");
            mFirebaseAnalytics.logEvent("login", loginParams);
        }

        // Reset Uma state
        Umas.getInstance().resetHasSeenUma(this);

        // Set netflix cookies in cookie manager before returning
        Kryten.setNetflixCookiesInCookieManager(getString(R.string.webBaseUrl), KrytenApp.getPortalClient().getCookies());

        // Return to the caller
        setResult(RESULT_OK, getIntent());
        // Cookies held by the portal client are copied into the cookie manager for the web base
        // URL before the activity finishes. The caller receives RESULT_OK with the unchanged
        // incoming intent and reads the new profile from the global holder, not from the intent.
        finish();
    }

    @Override
    public boolean hasFinishedLoading() {
        return isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        return findViewById(R.id.profile_switcher);
    }

    /**
     * Binds each profile to an avatar tile with its name, a lock icon and a highlight for the
     * current profile.
     */
    private class AvatarAdapter extends BaseAdapter {

        private final Context context;
        private final ArrayList<CustomerInfo.Profile> profiles;

        AvatarAdapter(Context context, ArrayList<CustomerInfo.Profile> profileList) {
            this.context = context;
            this.profiles = profileList;
        }

        @Override
        public int getCount() {
            return profiles.size();
        }

        @Override
        public Object getItem(int i) {
            return profiles.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are simply positions.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CustomerInfo.Profile profile = profiles.get(i);
            // Reuses the recycled tile when the grid supplies one and inflates a new one
            // otherwise; with a null parent, layout parameters from the tile's XML root are not
            // applied.
            if (view == null) {
                // Get layout for grid item in grid view and set to view
                view = LayoutInflater.from(context).inflate(R.layout.profile_switcher_avatar, null);
            }
            ImageView avatar = view.findViewById(R.id.avatar_image);
            ImageView lock = view.findViewById(R.id.lock_icon);
            TextView profileName = view.findViewById(R.id.profile_name);
            Images.loadProfileAvatarImage(context, profile.getAvatarURL(), avatar, false, new RoundedTransformation(10, 10));

            profileName.setText(profile.getProfileName());
            // The lock shows only when pins are enabled and the profile is locked; both branches
            // set visibility explicitly because tiles are recycled.
            if (!Kryten.isProfilePinsEnabled()) {
                lock.setVisibility(View.GONE);
            } else {
                lock.setVisibility(profile.isLockedProfile() ? View.VISIBLE : View.GONE);
            }

            // Indicate current profile
            CustomerInfo customerInfo = KrytenCustomer.getInstance().getCustomerInfo();
            // The current profile is read from the global holder at bind time, so a redraw after
            // the onResume refresh uses the refreshed data; every other tile is reset to
            // transparent in case it was recycled from the highlighted one.
            if (customerInfo != null && customerInfo.getGuid().equals(profile.getGuid())) {
                view.setBackgroundColor(getResources().getColor(R.color.current_profile));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            return view;
        }
    }
}

/*
 * Decides which account alert, if any, to show a customer, and shows it once as a snackbar or a
 * dialog. A static map from key strings to message texts is filled on the first getInstance call.
 * display runs its guards, builds an alert from other account fields when the customer info
 * carries none, then looks up a message by the alert's hold type and falls back to its type name.
 * The subclass of the message found picks the dialog. A locally stored flag, written after
 * anything is shown, makes later calls return early, and display itself rewrites the hub entry of
 * the shared map.
 */
package com.elmenix.kryten.global.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.KrytenApp;
import com.elmenix.kryten.global.activities.DvdAppCompatActivity;
import com.elmenix.kryten.global.dialogs.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.netflix.portal.model.auth.CustomerInfo;
import com.netflix.portal.model.auth.UMA;

import java.util.HashMap;
import java.util.Map;

public class Umas {

    private static final String TAG = "Umas";
    /**
     * Shared by every caller through the single instance; keys are matched against an alert's hold
     * type or type name, and display overwrites the "HUB" entry at run time.
     */
    private static Map<String, UmaMessage> messages = new HashMap<String,UmaMessage>();

    /**
     * Created eagerly, but its messages are only loaded on the first getInstance call.
     */
    private static final Umas instance = new Umas();

    private static String LOCAL_DATA_KEY_HAS_SEEN_UMA = "hasSeenUma";

    /**
     * Loads the map whenever it is empty, which in practice means the first call; loadMessages
     * reads string resources through KrytenApp's context, so that context must be available by
     * then.
     */
    public static Umas getInstance() {
        if (messages.isEmpty()) {
            //populate the map
            instance.loadMessages();
        }
        return instance;
    }

    /**
     * Shows at most one alert per call. It returns early for null customer info, a detected outage
     * or an already-seen flag. Any exception thrown while deciding or showing is logged and
     * swallowed, so the calling activity carries on.
     */
    public void display(AppCompatActivity activity, CustomerInfo customerInfo) {
        try {
            if (customerInfo == null) {
                Log.d(TAG, "No customer info" );
                return;
            }

            if (KrytenApp.isOutageDetected()) {
                Log.d(TAG, "Ignoring umas, outage detected" );
                return;
            }

            // Checked before anything else is inspected, so once the flag is set, neither a server
            // alert nor a client-side one is shown until resetHasSeenUma runs.
            if (hasSeenUma(activity)) {
                Log.d(TAG, "UMA already seen" );
                return;
            }

            UMA uma = customerInfo.getUma();
            // With no alert from the server, the checks below run in priority order and only the
            // first match counts: issue banner, outdated terms, low queue, then missing disc
            // allocation. If none matches, uma stays null and nothing is shown.
            if (uma == null) {
                Log.d(TAG, "No UMA in customer info, will check for generalIssue / TOU / queue level / profile allocations warnings" );
                if (isGeneralIssueUma(customerInfo)) {
                    Log.d(TAG, "isGeneralIssueUma" );
                    // The banner text is treated as HTML so its markup is rendered as styled text
                    // in the snackbar.
                    Spanned umaHtmlMessage = Html.fromHtml(customerInfo.getIssueBannerMsg());
                    if (umaHtmlMessage != null) {
                        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed; the OK
                        // listener is empty, so the button does no extra work.
                        DvdAppCompatActivity.showSnackBar(activity,
                                umaHtmlMessage,
                                Snackbar.LENGTH_INDEFINITE,
                                "OK",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                });
                        setHasSeenUma(activity, true);
                    }
                    // Returns without reaching the dialog path, because the banner has already
                    // been shown as a snackbar and needs no map lookup.
                    return;

                } else if (isOutdatedTermsOfUseUma(customerInfo)) {
                    Log.d(TAG, "isOutdatedTermsOfUseUma" );
                    // The string passed here matches the TERMS_OF_USE key loaded in loadMessages,
                    // which ties this built alert to its message.
                    uma = new UMA(UMA.Type.GENERAL, "TERMS_OF_USE");

                } else if (isLowQueueUma(customerInfo)) {
                    Log.d(TAG, "isLowQueueUma" );
                    // Matches the LOW_QUEUE_WARNING key, a message built only on the client.
                    uma = new UMA(UMA.Type.GENERAL, "LOW_QUEUE_WARNING");

                } else if (isQueueAllocationWarningUma(customerInfo)) {
                    Log.d(TAG, "isQueueAllocationWarningUma" );
                    // Matches the PROFILE_NO_ALLOCATIONS_WARNING key.
                    uma = new UMA(UMA.Type.GENERAL, "PROFILE_NO_ALLOCATIONS_WARNING");
                }
            }

            //don't display anything if it's a dummy CC uma or a profile email uma
            if ((uma != null) && !isDummyCCUma(customerInfo) && !isProfileEmailUma(customerInfo)) {
                // Both filters read customerInfo.getUma() rather than the local uma, so an alert
                // built on the client above always passes them; only server alerts can be
                // suppressed here.
                Log.d(TAG, "UMA present, will display if defined; uma holdType="+uma.getHoldType()+"; type="+uma.getType() );
                FragmentManager fm = activity.getSupportFragmentManager();

                // Rebuilt on every call, so the "HUB" entry always carries the configured text for
                // the current hub rather than a previous customer's.
                if (isHubSpecificUma(customerInfo)) {
                    //specifically for hub messages we build the message text from configuration
                    Log.d(TAG, "Generating dynamic hub uma message" );
                    messages.put("HUB",
                        new UmaMessage("Shipments Notice", getHubSpecificUmaMessageText(customerInfo)));
                }

                // Hold type is tried first. For a hub alert the hold type is the hub name, which
                // normally misses, so the type-name lookup on the next lines finds the "HUB"
                // entry.
                UmaMessage message = getMessage(uma.getHoldType());

                // Example: hold type "XYZ" with no entry and type GENERAL falls back to the
                // "GENERAL" entry, whose call-customer-service dialog is shown.
                if (message == null && uma.getType() != null) {
                    message = getMessage(uma.getType().name());
                }

                // When neither key has an entry, nothing is shown and the seen flag stays unset,
                // so the next call tries again.
                if (message != null) {
                    // Terms-of-use alerts get their own dialog even though their entry is an
                    // action-button message; this test runs before the instanceof checks, so the
                    // generic action dialog never handles them.
                    if (uma.getHoldType() != null && uma.getHoldType().equals("TERMS_OF_USE")) {
                        UmaMessageWithActionButton umaWithAction = (UmaMessageWithActionButton) message;

                        Log.d(TAG, "UMA: TOU: type=UmaMessageWithActionButton; title=" + umaWithAction.getTitle() +"; message="+umaWithAction.getMessage()+"; actionText="+umaWithAction.getActionButtonText()+"; actionUrl="+umaWithAction.getActionUrl() );

                        Utils.showAlertDialogForTOU(fm,
                                umaWithAction.getTitle(),
                                umaWithAction.getMessage(),
                                umaWithAction.getActionButtonText(),
                                umaWithAction.getActionUrl());
                    } else if (message instanceof UmaMessageWithActionButton) {
                        UmaMessageWithActionButton umaWithAction = (UmaMessageWithActionButton) message;
                        Log.d(TAG, "UMA: type=UmaMessageWithActionButton; title=" + umaWithAction.getTitle() +"; message="+umaWithAction.getMessage()+"; actionText="+umaWithAction.getActionButtonText()+"; actionUrl="+umaWithAction.getActionUrl() );

                        Utils.showAlertDialogWithActionButton(fm,
                                umaWithAction.getTitle(),
                                umaWithAction.getMessage(),
                                umaWithAction.getActionButtonText(),
                                umaWithAction.getActionUrl());
                    } else if (message instanceof UmaMessageWithCallCSButton) {
                        // The call-customer-service subclass adds no fields; its type alone
                        // selects this dialog.
                        UmaMessageWithCallCSButton umaWithCallCS = (UmaMessageWithCallCSButton) message;
                        Log.d(TAG, "UMA: type=UmaMessageWithCallCSButton; title=" + umaWithCallCS.getTitle() +"; message="+umaWithCallCS.getMessage() );
                        Utils.showAlertDialogWithCSButton(fm,
                                umaWithCallCS.getTitle(),
                                umaWithCallCS.getMessage());
                    } else {
                        Log.d(TAG, "UMA: type=UmaMessage; title=" + message.getTitle() +"; message="+message.getMessage() );
                        Utils.showAlertDialog(fm, message.getTitle(), message.getMessage());
                    }
                    // Set only after a dialog has been requested, marking this customer as having
                    // seen an alert.
                    setHasSeenUma(activity, true);
                }
            } else {
                Log.d(TAG, "No UMA available to display, carry on");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error displaying UMA", e);
        }
    }

    /**
     * Returns null for a key with no entry; display treats null as having no message for that key.
     */
    public UmaMessage getMessage(String messageType) {
        try {
            return messages.get(messageType);
        } catch (Exception e) {
            Log.e(TAG, "Unable to get UmaMessage for key="+messageType);
            return null;
        }
    }

    /**
     * Requires the banner flag and non-empty text, so an empty banner message never produces a
     * blank snackbar.
     */
    private boolean isGeneralIssueUma(CustomerInfo customerInfo) {
        return customerInfo != null
                && customerInfo.isShowIssueBanner()
                && customerInfo.getIssueBannerMsg() != null
                && !customerInfo.getIssueBannerMsg().isEmpty();
    }

    private boolean isOutdatedTermsOfUseUma(CustomerInfo customerInfo) {
        return customerInfo != null
                && !customerInfo.isTermsOfUseCurrent();
    }

    /**
     * Example: queue-low flag set, maxOut 2, activeQueueCount 1 gives true; a count of 0 or 3, or
     * a maxOut of 0, gives false.
     */
    private boolean isLowQueueUma(CustomerInfo customerInfo) {
        return customerInfo != null
                  && customerInfo.isQueueLowWarning()
                  && customerInfo.getMaxOut() > 0
                  && customerInfo.getActiveQueueCount() != 0
                  && customerInfo.getActiveQueueCount() < 3;
    }

    /**
     * Matches a non-owner profile whose maxOut is 0, meaning it is assigned no discs.
     */
    private boolean isQueueAllocationWarningUma(CustomerInfo customerInfo) {
        return customerInfo != null
                  && !customerInfo.isAccountOwner()
                  && customerInfo.getMaxOut() == 0;
    }


    /**
     * True for a non-owner profile that has a server alert.
     */
    private boolean isProfileUma(CustomerInfo customerInfo) {
        return (customerInfo != null)
                && !customerInfo.isAccountOwner()
                && customerInfo.getUma() != null ;
    }

    private boolean isDummyCCUma(CustomerInfo customerInfo) {
        return customerInfo != null
                && customerInfo.getUma() != null
                && "DUMMY_CC_HOLD".equals(customerInfo.getUma().getHoldType());
    }

    /**
     * Suppresses the EMAIL alert only for non-owner profiles; account owners still see the email
     * message.
     */
    private boolean isProfileEmailUma(CustomerInfo customerInfo) {
        return isProfileUma(customerInfo)
            && customerInfo.getUma() != null
            && customerInfo.getUma().getType() != null
            && customerInfo.getUma().getType().name().equals("EMAIL");
    }

    /**
     * The checks are ordered so that getHubSpecificUmaMessageText runs only after the hold type is
     * known to be non-null and non-empty. Kryten.isPerHubUmasEnabled() gates the feature as a
     * whole.
     */
    private boolean isHubSpecificUma(CustomerInfo customerInfo) {
        return customerInfo != null
                && customerInfo.getUma() != null
                && Kryten.isPerHubUmasEnabled()
                && customerInfo.getUma().getType() != null
                && customerInfo.getUma().getType().name().equals("HUB")
                && customerInfo.getUma().getHoldType() != null
                && !customerInfo.getUma().getHoldType().isEmpty()
                && !getHubSpecificUmaMessageText(customerInfo).isEmpty();
    }

    /**
     * Example: hold type "North Hub" is looked up in configuration under the key "NorthHub".
     */
    private String getHubSpecificUmaMessageText(CustomerInfo customerInfo) {

        //holdType carries the hub name; with spaces stripped it is the key for the configured message
        String resolvedMessage = Kryten.getConfigBasedHubUmaMessage(customerInfo.getUma()
                                                            .getHoldType()
                                                            .replace(" ", ""));
        return resolvedMessage;
    }

    /**
     * Stores false under the same key that hasSeenUma checks.
     */
    public void resetHasSeenUma(AppCompatActivity activity) {
        setHasSeenUma(activity, false);
    }

    private void setHasSeenUma(AppCompatActivity activity, boolean hasSeen) {
        // The flag is kept through Utils local state, so it is not held in this object's fields.
        Utils.storeLocalState(activity, LOCAL_DATA_KEY_HAS_SEEN_UMA, hasSeen);
    }

    private boolean hasSeenUma(AppCompatActivity activity) {
        // Asks only whether local state holds this key, using the stored value exactly as
        // Utils.hasLocalState reports it.
        return Utils.hasLocalState(activity, Umas.LOCAL_DATA_KEY_HAS_SEEN_UMA);
    }

    /**
     * Reads a string resource through the application context; any failure is logged and turns
     * into a null result.
     */
    private static String getUrl(int resId) {
        Context context = KrytenApp.getContext();
        try {
            return context.getString(resId);
        } catch (Exception e) {
            Log.e(TAG, "Unable to get URL for string resId="+resId);
            return null;
        }
    }

    /**
     * Fills the shared map with every server-side key plus the keys display builds on the client.
     * Most action URLs are the web base URL joined with a path resource.
     */
    private void loadMessages()
    {
        // Read once and reused for every action URL below.
        final String baseUrl = getUrl(R.string.webBaseUrl);

        messages.put("CUST_STOP_SHIP",
                 new UmaMessageWithActionButton("Shipments are Paused",
                                                                 "Your DVD shipments are currently paused. You can resume at anytime. " +
                                                                 "Your account will continue to be billed while shipments are paused.",
                                                                 "Resume Shipping",
                                                                 baseUrl + getUrl(R.string.account_uri)));

        // Display shows this entry through its dedicated terms-of-use dialog, which casts it to
        // the action-button type, so it must stay an UmaMessageWithActionButton.
        messages.put("TERMS_OF_USE",
                 new UmaMessageWithActionButton("Accept Terms of Use",
                                                                 "Your use of the Netflix service is subject to our Terms of Use. Please review the updated Terms of Use.",
                                                                 "Review Terms of Use",
                                                                 baseUrl + getUrl(R.string.terms_uri)));

        messages.put("CC_PURCHASE_FAILURE_DVD",
                new UmaMessageWithActionButton("Problem with Payment",
                                                                 "Because of a problem with the payment method currently on file, we are having difficulty processing your membership. " +
                                                                 "Please visit the Payment Method page in Your Account and review your payment method details.",
                                                                 "Review Payment Method",
                                                                 baseUrl + getUrl(R.string.mop_uri)));

        // Has the same title, text and action as the CANCELED entry, so either key shows the same
        // dialog.
        messages.put("ACCOUNT_CANCELED",
                new UmaMessageWithActionButton("DVD plan is Pending Cancellation",
                                                                 "Your DVD plan is pending cancellation. You can restart at anytime.",
                                                                 "Restart Plan",
                                                                 baseUrl + getUrl(R.string.account_uri)));

        //not coming from back end, constructed client side
        messages.put("LOW_QUEUE_WARNING",
                            new UmaMessage("Queue Level",
                                                             "We noticed your Queue is low. To ensure the best service, we recommend you keep plenty of titles in your DVD Queue."));

        //not coming from back end, constructed client side
        messages.put("PROFILE_NO_ALLOCATIONS_WARNING",
                     new UmaMessageWithActionButton("Profile Disc Allocation",
                                                "This profile does not currently receive DVDs. You should assign DVDs to this profile before adding.",
                                                "Manage Discs",
                                                baseUrl + getUrl(R.string.manage_discs_uri)));

        // Shares its title with NO_MOP_HOLD_DVD; the two differ only in body text.
        messages.put("CC_NO_MOP",
                     new UmaMessageWithActionButton("Gift Ending Soon",
                                                "Like what you've been seeing? Give yourself the gift of Netflix and add your payment information to continue receiving DVDs after your gift subscription ends.",
                                                "Add Payment Method",
                                                baseUrl + getUrl(R.string.mop_uri)));

        messages.put("NO_MOP_HOLD_DVD",
                     new UmaMessageWithActionButton("Gift Ending Soon",
                                                "Like what you've been seeing? Add payment information to continue receiving DVDs without interruption.",
                                                "Add Payment Method",
                                                baseUrl + getUrl(R.string.mop_uri)));

        messages.put("CC_EXPD_WARNING",
                     new UmaMessageWithActionButton("Payment Method Expiring",
                                                "The payment method on file for your account will be expiring at the end of this month. To ensure uninterrupted service, please update your card.",
                                                "Update Payment Method",
                                                baseUrl + getUrl(R.string.mop_uri)));

        // A call-customer-service message, so display shows it with the call button instead of a
        // link.
        messages.put("NATURAL_DISASTER_SHIPMENT_HOLD",
                     new UmaMessageWithCallCSButton("Account on Hold",
                                                "We've been notified that postal delivery to your area has been interrupted. We've temporarily placed your account on hold, " +
                                                "and will reactivate it once we're notified that your postal carrier is able to deliver movies to you. If you have any questions, please call us."));

        // Also the fallback reached by type name when an alert's hold type has no entry of its
        // own.
        messages.put("GENERAL",
                     new UmaMessageWithCallCSButton("Account Problem",
                                                "There seems to be a problem with your DVD account. Please contact customer service."));


        messages.put("CANCELED",
                     new UmaMessageWithActionButton("DVD plan is Pending Cancellation",
                                                "Your DVD plan is pending cancellation. You can restart at anytime.",
                                                "Restart Plan",
                                                baseUrl + getUrl(R.string.account_uri)));

        messages.put("ADDRESS",
                new UmaMessageWithActionButton("Shipping Address Problem",
                                                "Discs shipped to the address on your account have been returned to us as undeliverable. Please visit the Address page in Your Account and correct your address.",
                                                "Update Shipping Address",
                                                baseUrl + getUrl(R.string.shipping_address_uri)));

        // Unlike the other entries, this URL is one complete resource and is not prefixed with the
        // base URL.
        messages.put("EMAIL",
                new UmaMessageWithActionButton("Email Address Problem",
                                                "It looks like there's a problem with your email. Please visit the Email Address and Password page in Your Account and enter a valid email address",
                                                "Update Email Address",
                                                getUrl(R.string.email_address_url)));

        messages.put("CC_EXPIRATION",
                new UmaMessageWithActionButton("Payment Method Expired",
                                                "The payment method on file has expired. Please update your payment method information as soon as possible to avoid any potential disruption of service.",
                                                "Update Payment Method",
                                                baseUrl + getUrl(R.string.mop_uri)));

        messages.put("CC",
                new UmaMessageWithActionButton("Problem with Payment",
                                                "Because of a problem with the payment method currently on file for your account, we're having difficulty processing your membership. " +
                                                "Please visit the Payment Method page in Your Account and review the payment method details currently on file.",
                                                "Review Payment Method",
                                                baseUrl + getUrl(R.string.mop_uri)));

        // A plain message, so display shows it in a simple alert dialog with no button beyond the
        // default.
        messages.put("IS_PROFILE",
                new UmaMessage("Account Problem",
                                                "There may be a problem with your DVD account which prevents us from shipping your discs. Please see your account owner for additional information."));

        // Logs how many entries are present at load time; the "HUB" entry is not among them,
        // because display adds it later.
        Log.d(TAG, "Initialized with "+messages.size()+" uma messages");
    }

    /**
     * Title and body text of one alert. Its constructor is package-private, so instances come from
     * this package, and its fields are set only there.
     */
    public static class UmaMessage {
        String title;
        String message;

        UmaMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() { return message; }
    }

    /**
     * Adds the label and URL for the dialog's action button; display passes both straight through
     * to the dialog helpers.
     */
    public static class UmaMessageWithActionButton extends UmaMessage {
        String actionButtonText;

        String actionUrl;

        UmaMessageWithActionButton(String title, String message, String actionButtonText, String url) {
            super(title, message);
            this.actionButtonText = actionButtonText;
            this.actionUrl = url;
        }

        public String getActionButtonText() {
            return actionButtonText;
        }

        public String getActionUrl() {
            return actionUrl;
        }
    }

    /**
     * Carries no extra data; display checks its type to show the call-customer-service dialog.
     */
    public static class UmaMessageWithCallCSButton extends UmaMessage {

        UmaMessageWithCallCSButton(String title, String message) {
            super(title, message);
        }
    }
}

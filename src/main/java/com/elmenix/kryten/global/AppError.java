/*
 * Turns an app error kind into the title and body text of a message for the user. getTitle and
 * getDescription each switch on the same Error enum, and both ask util.Kryten.isProductionRelease
 * which text to use. Non-production builds get extra detail, such as the error name or the
 * caller's raw message; production builds get fixed wording. The two methods share no state and
 * can be called in any order. Network.getAppError in this package produces such values from portal
 * client errors.
 */
package com.elmenix.kryten.global;

/**
 * Holds no state, only the nested enum and two static lookups.
 */
public class AppError
{
    /** Enumeration of app errors */
    public static enum Error {
        /**
         * Each constant is passed to both lookups. LoginNeeded has no case in either switch, so it
         * gets the default title "Error" and, outside production, the caller's message as its
         * description.
         */
        NetworkError,
        ConnectionTimeout,
        InvalidResponseStatus,
        OperationFailed,
        JSONError,
        JSONConversionError,
        InternalError,
        Unauthorized,
        InvalidPassword,
        Forbidden,
        PaymentRequired,
        OutdatedVersion,
        QueueFull,
        ServerUnavailable,
        LoginNeeded,
        CommError,
        InvalidParameter,
        AuthError,
        NeedAuth,
        NotAllowed,
        ClientError,
        CustInfoMissing,
        ClientOutdated,
        ServerDown,
        PushNotificationsDisabled,
        NoSuchTitle,
        Gone,
        TooManyRequests
    }

    /**
     * Returns a short heading for the error. A null error makes the switch throw
     * NullPointerException, as switching on a null enum does.
     */
    public static String getTitle(AppError.Error error)
    {
        // Only the three debug-only cases below keep this value, and only in a production release.
        // For example, InvalidParameter in production yields this text rather than "Invalid
        // parameter".
        String title = "Sorry, something went wrong";
        //
        // get title, based on error
        //

        switch (error) {
            case NetworkError:
                title = "Network Error";
                break;
            case ConnectionTimeout:
                title = "Connection Error";
                break;
            case InvalidResponseStatus:
            // Parsing and transport failures share one heading, so the user sees a single
            // connection message.
            case OperationFailed:
            case JSONError:
            case JSONConversionError:
            case InternalError:
            case CommError:
                title = "Unable to connect";
                break;
            case Unauthorized:
                title = "Incorrect email or password";
                break;
            case InvalidPassword:
            case AuthError:
                title = "Unauthorized";
                break;
            case Forbidden:
                title = "No DVD subscription found";
                break;
            case PaymentRequired:
                title = "Payment method failed";
                break;
            case ClientOutdated:
            case OutdatedVersion:
                title = "Update required";
                break;
            case QueueFull:
                title = "Queue full";
                break;
            case ServerUnavailable:
                title = "Server unavailable";
                break;
            case InvalidParameter:
                // Production users keep the generic fallback title; other builds name the
                // parameter problem.
                if (!com.elmenix.kryten.global.util.Kryten.isProductionRelease()) {
                    title = "Invalid parameter";
                }
                break;
            case NeedAuth:
                title = "Needs Authentication";
                break;
            case NotAllowed:
                if (!com.elmenix.kryten.global.util.Kryten.isProductionRelease()) {
                    title = "Not allowed";
                }
                break;
            case ClientError:
                if (!com.elmenix.kryten.global.util.Kryten.isProductionRelease()) {
                    title = "Client error";
                }
                break;
            case CustInfoMissing:
                title = "Customer information missing";
                break;
            case ServerDown:
                title = "Server down";
                break;
            case PushNotificationsDisabled:
                title = "Push notifications disabled";
                break;
            case NoSuchTitle:
                title = "Title not available";
                break;
            case TooManyRequests:
                title = "Login problem";
                break;
            case Gone:
                title = "No Longer Available";
                break;
            // Reached only by LoginNeeded, the one constant without a case here.
            default:
                title = "Error";
                break;
        }

        return title;
    }

    /**
     * Returns body text for the error. errMsg is the caller's detail: outside production it is the
     * whole result for any constant without its own case, and a few cases append it in
     * parentheses.
     */
    public static String getDescription(AppError.Error error, String errMsg)
    {
        // Because the result starts as errMsg, cases that fall to default outside production
        // return the caller's text unchanged, possibly null.
        String description = errMsg;
        //
        // based on error, get description
        //
        switch (error) {
           case Forbidden:

                // Outside production the enum name is appended, so testers can tell which error
                // produced the shared wording.
                if ( com.elmenix.kryten.global.util.Kryten.isProductionRelease() ) {
                    description = "Sorry, the account you signed in with does not include a DVD plan. \n\n" +
                            "Please verify that you have a DVD plan selected in your Account settings.";
                } else {
                    description = "Sorry, the account you signed in with does not include a DVD plan. \n\n" +
                            "Please verify that you have a DVD plan selected in your Account settings. " +
                            " (Forbidden)";
                }
                break;
            case PaymentRequired:

                if ( com.elmenix.kryten.global.util.Kryten.isProductionRelease() ) {
                    description = "Sorry, the account you signed in with was created with Facebook credentials. " +
                            "Please call the helpdesk for assistance.";
                } else {
                    description = "Sorry, the account you signed in with was created with Facebook credentials. " +
                            "Please call the helpdesk for assistance.";
                }
                break;
            case NetworkError:
                if ( com.elmenix.kryten.global.util.Kryten.isProductionRelease() ) {
                    description = "Failed to connect to DVD. " +
                            "Please check your device's network connection.";
                } else {
                    description = "Failed to connect to DVD. " +
                            "Please check your device's network connection. "  +
                            "(NetworkError)";
                }
                break;
        // These two share one text in every build and never include errMsg.
        case ConnectionTimeout:
            case JSONConversionError:
                description = "Unable to connect to DVD Netflix at this time. Please try again";
                break;
            case InvalidResponseStatus:
                if ( com.elmenix.kryten.global.util.Kryten.isProductionRelease() ) {
                    description = "Unable to connect to DVD Netflix at this time. Please try again.";
                } else {
                    // Only an empty errMsg is left out. Any other value, null included, is wrapped
                    // in parentheses with no space before it: errMsg "500" gives "...Please try
                    // again.(500)".
                    description = "Unable to connect to DVD Netflix at this time. Please try again." +
                            ( "".equalsIgnoreCase(errMsg) ? "" : "(" + errMsg + ")"  );
                }
                break;
            case OperationFailed:
            case JSONError:
                if ( com.elmenix.kryten.global.util.Kryten.isProductionRelease() ) {
                    description = "The operation couldn't be completed. Please try again.";
                } else {
                    description = "The operation couldn't be completed. Please try again." +
                            ( "".equalsIgnoreCase(errMsg) ? "" : "(" + errMsg + ")"  );
                }
                break;
            case InternalError:
            case CommError:
                if ( com.elmenix.kryten.global.util.Kryten.isProductionRelease() ) {
                    description = "Unable to connect to DVD Netflix at this time. Please try again later.";
                } else {
                    // Unlike the two cases above, a space separates the sentence from the appended
                    // errMsg.
                    description = "Unable to connect to DVD Netflix at this time. Please try again later. " +
                            ( "".equalsIgnoreCase(errMsg) ? "" : "(" + errMsg + ")"  );
                }
                break;
            case Unauthorized:

                if ( com.elmenix.kryten.global.util.Kryten.isProductionRelease() ) {
                    description = "Sorry, the email or password you entered is incorrect.";
                } else {
                    description = "Sorry, the email or password you entered is incorrect.";
                }
                break;
            case InvalidPassword:
                if ( com.elmenix.kryten.global.util.Kryten.isProductionRelease() ) {
                    description = "We didn't recognize your email or password. Please try again.";
                } else {
                    description = "We didn't recognize your email or password. Please try again. " +
                            "(Unauthorized)";
                }
                break;
            case OutdatedVersion:
            case ClientOutdated:
                if ( com.elmenix.kryten.global.util.Kryten.isProductionRelease() ) {
                    description = "This version of DVD Netflix is out of date. Please update to latest version in the Play Store.";
                } else {
                    description = "This version of DVD Netflix is out of date. Please update to latest version in the Play Store. " +
                            "(Outdated Version)";
                }
                break;
            case QueueFull:
                if ( com.elmenix.kryten.global.util.Kryten.isProductionRelease() ) {
                    description = "Title could not be added to your Queue. You have reached the queue limit of 500 movies. If you wish to add this movie, you must first remove a movie from your queue.";
                } else {
                    description = "Title could not be added to your Queue. You have reached the queue limit of 500 movies. If you wish to add this movie, you must first remove a movie from your queue. " +
                            "(Queue Full)";
                }
                break;
            case ServerUnavailable:
                if ( com.elmenix.kryten.global.util.Kryten.isProductionRelease() ) {
                    description = "Server is currently not available. Please try again later.";
                } else {
                    description = "Server is currently not available. Please try again later. " +
                            "(503)";
                }
                break;
            // The push, title and login-problem texts are the same in every build.
            case PushNotificationsDisabled:
                description = "We could not register your device for push notifications. Please re-install the app and try again.";
                break;
            case NoSuchTitle:
                description = "Sorry, looks like we don't have data for this title anymore.";
                break;
            case TooManyRequests:
                description = "Sorry, there was a problem logging you in.";
                break;

            case Gone:
                if (com.elmenix.kryten.global.util.Kryten.isProductionRelease())
                    description = "This feature is no longer available.";
                else
                    description = "This feature is no longer available. (Gone)";
                break;

            // Covers LoginNeeded, InvalidParameter, AuthError, NeedAuth, NotAllowed, ClientError,
            // CustInfoMissing and ServerDown. Only production replaces errMsg with the generic
            // text here.
            default:
                if ( com.elmenix.kryten.global.util.Kryten.isProductionRelease() ) {
                    description = "An unknown error has occurred. Please try again.";
                }
        }
        //
        // return description
        //
        return description;
    }
}

/*
 * Unchecked exceptions thrown by the blocking portal calls, the counterpart of the
 * PortalClientError values given to callbacks; MovieManager.getMovie, for instance, throws
 * InvalidParameter when no active title comes back. Because they extend RuntimeException, callers
 * need no throws clauses. Each nested subclass supplies a default message, and most also accept
 * the caller's own text.
 */
package com.netflix.portal.client;

public class PortalClientException extends RuntimeException {
    public PortalClientException() {
        super();
    }

    public PortalClientException(String s) {
        super(s);
    }

    /**
     * Keeps the underlying failure as the cause so stack traces show the lower-level error.
     */
    public PortalClientException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public static class AuthError extends PortalClientException {
        public AuthError() {
            super("Authentication Error");
        }
    }

    public static class ClientOutdated extends PortalClientException {
        public ClientOutdated() {
            super("Client is out of date");
        }
    }

    public static class CommunicationsError extends PortalClientException {
        public CommunicationsError() {
            super("Problem communicating with the portal service");
        }

        /**
         * Unlike the other string constructors, this one prefixes the text: reason "timeout"
         * yields "Problem communicating with the portal service - timeout".
         */
        public CommunicationsError(String reason) {
            super("Problem communicating with the portal service - " + reason);
        }
    }

    public static class CustomerInfoNeeded extends PortalClientException {
        public CustomerInfoNeeded() {
            // Same default text as LoginNeeded, so handlers must tell the two apart by class, not
            // by message.
            super("Login Needed");
        }
    }

    public static class Gone extends PortalClientException {
        public Gone() {
            super("No Longer Available");
        }

        public Gone(String s) {
            super(s);
        }
    }

    public static class InvalidParameter extends PortalClientException {
        public InvalidParameter() {
            super("Invalid Parameter");
        }

        public InvalidParameter(String s) {
            super(s);
        }
    }

    public static class LoginNeeded extends PortalClientException {
        public LoginNeeded() {
            super("Login Needed");
        }

        public LoginNeeded(String s) {
            super(s);
        }
    }

    public static class NotAllowed extends PortalClientException {
        public NotAllowed() {
            super("Operation not allowed");
        }

        public NotAllowed(String s) {
            super(s);
        }
    }

    public static class ServerDownError extends PortalClientException {
        public ServerDownError() {
            super("The portal service is down");
        }

        public ServerDownError(String s) {
            super(s);
        }
    }

    public static class TooManyRequests extends PortalClientException {
        public TooManyRequests() {
            super("Login Problem");
        }
    }
}

/*
 * Describes a failed portal request as a plain value object rather than a Throwable, so
 * asynchronous calls can hand it to PortalCallback.error instead of throwing. Each public nested
 * subclass pins one Type constant and forwards its message and an optional server response body,
 * giving exactly one subclass per Type value. Handlers can switch on getType rather than testing
 * subclasses with instanceof.
 */
package com.netflix.portal.client;

public class PortalClientError {
    /**
     * Set once by a constructor and never reassigned here; toString dereferences it, so a null
     * Type would make toString throw.
     */
    private Type type;
    private String message;
    /**
     * Stays null when a one- or two-argument constructor is used, as with the message-only
     * NoSuchTitle that MovieManager reports when the server returns no title.
     */
    private String errorBody;

    public enum Type {
        COMM_ERROR,
        INVALID_PARAMETER,
        AUTH_ERROR,
        NEED_AUTH,
        NOT_ALLOWED,
        CLIENT_ERROR,
        CUST_INFO_MISSING,
        CLIENT_OUTDATED,
        SERVER_DOWN,
        NO_SUCH_TITLE,
        GONE
    }

    /**
     * Constructors are package-private, so code outside this package can only build errors through
     * the public subclasses, which always supply a Type.
     */
    PortalClientError(Type type) {
        this.type = type;
    }

    PortalClientError(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    PortalClientError(Type type, String message, String errorBody) {
        this.type = type;
        this.message = message;
        this.errorBody = errorBody;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorBody() {
        return errorBody;
    }

    /**
     * Omits the separator when there is no message: NoSuchTitle("There is no active title with id
     * 5") prints "NO_SUCH_TITLE: There is no active title with id 5", while new
     * PortalClientError(Type.GONE) prints just "GONE".
     */
    public String toString() {
        return type.name() + (message != null ? ": " + message : "");
    }

    //
    // Error wrapper classes
    //

    public static class AuthError extends PortalClientError {
        public AuthError(String message, String errorBody) {
            super(Type.AUTH_ERROR, message, errorBody);
        }
    }

    public static class ClientError extends PortalClientError {
        public ClientError(String message) {
            super(Type.CLIENT_ERROR, message);
        }

        public ClientError(String message, String errorBody) {
            super(Type.CLIENT_ERROR, message, errorBody);
        }
    }

    public static class ClientOutdated extends PortalClientError {
        public ClientOutdated(String message, String errorBody) {
            super(Type.CLIENT_OUTDATED, message, errorBody);
        }
    }

    public static class CommError extends PortalClientError {
        public CommError(String message) {
            super(Type.COMM_ERROR, message);
        }

        public CommError(String message, String errorBody) {
            super(Type.COMM_ERROR, message, errorBody);
        }
    }

    public static class CustInfoMissing extends PortalClientError {
        public CustInfoMissing(String message, String errorBody) {
            super(Type.CUST_INFO_MISSING, message, errorBody);
        }
    }

    public static class Gone extends PortalClientError {
        public Gone(String message, String errorBody) {
            super(Type.GONE, message, errorBody);
        }
    }

    public static class InvalidParameter extends PortalClientError {
        public InvalidParameter(String message, String errorBody) {
            super(Type.INVALID_PARAMETER, message, errorBody);
        }
    }

    public static class NeedAuth extends PortalClientError {
        public NeedAuth(String message) {
            super(Type.NEED_AUTH, message);
        }

        public NeedAuth(String message, String errorBody) {
            super(Type.NEED_AUTH, message, errorBody);
        }
    }

    public static class NoSuchTitle extends PortalClientError {
        public NoSuchTitle(String message) {
            super(Type.NO_SUCH_TITLE, message);
        }

        public NoSuchTitle(String message, String errorBody) {
            super(Type.NO_SUCH_TITLE, message, errorBody);
        }
    }

    public static class NotAllowed extends PortalClientError {
        public NotAllowed(String message, String errorBody) {
            super(Type.NOT_ALLOWED, message, errorBody);
        }
    }

    public static class ServerDown extends PortalClientError {
        /**
         * Null unless the three-argument constructor or setReopenTime supplied it; kept as the raw
         * string, with no parsing here.
         */
        private String reopenTime;

        public ServerDown(String message, String errorBody) {
            super(Type.SERVER_DOWN, message, errorBody);
        }

        public ServerDown(String message, String errorBody, String reopenTime) {
            super(Type.SERVER_DOWN, message, errorBody);
            this.reopenTime = reopenTime;
        }

        /**
         * Returns the time at which the server expects to reopen, if known.
         *
         * @return  the reopen time
         */
        public String getReopenTime() {
            return reopenTime;
        }

        /**
         * Package-private, so only code in this package can fill in the reopen time after
         * construction.
         */
        void setReopenTime(String reopenTime) {
            this.reopenTime = reopenTime;
        }
    }
}

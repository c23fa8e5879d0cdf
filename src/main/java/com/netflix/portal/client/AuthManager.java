package com.netflix.portal.client;

/**
 * Authentication operations of the Portal client.
 */
public class AuthManager {

    /**
     * Created eagerly at class load; PortalClient.getInstance() must already work when AuthManager
     * is first used.
     */
    private static final AuthManager authMgr = new AuthManager();

    private final PortalClient client;

    private AuthManager() {
        client = PortalClient.getInstance();
    }

    /**
     * Returns a thread-safe instance of this singleton class
     */
    public static AuthManager getInstance() {
        return authMgr;
    }

    /**
     * Authenticate an LDAP user.
     * @throws PortalClientException
     */
    public void ldapUserLogin(String username, String password) throws PortalClientException {
        // Failures surface as PortalClientException instead of a return value.
        client.authenticateLdapuser(username, password);
    }

    /**
     * Authenticate an LDAP user.
     */
    public void ldapUserLogin(String username, String password, PortalCallback<Void> callback) {
        client.authenticateLdapuser(username, password, callback);
    }

}

package com.netflix.portal.client;

import com.fasterxml.jackson.core.Base64Variant;
import com.fasterxml.jackson.core.Base64Variants;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netflix.portal.client.impl.DefaultPortalCallback;
import com.netflix.portal.model.account.AccountCreationResult;
import com.netflix.portal.model.account.Allocations;
import com.netflix.portal.model.account.ProratedAmount;
import com.netflix.portal.model.auth.CustomerInfo;
import com.netflix.portal.model.auth.ServiceCode;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Account related operations of the Portal client.
 */
public class AccountManager {

    /**
     * Created eagerly when the class is loaded, so PortalClient.getInstance() must already work
     * the first time AccountManager is touched.
     */
    private static final AccountManager acctMgr = new AccountManager();

    /**
     * Reference to the portal client
     */
    private final PortalClient client;

    /**
     * Reference to logged in user's information
     */
    private CustomerInfo customerInfo;

    /**
     * Expiration timeout for refreshing the customer information
     */
    private long customerInfoExpirationTimeout = 300000L;

    /**
     * Time to force refresh customer information
     */
    private long customerInfoExpirationTime;

    /**
     * Keeps the single shared PortalClient; every operation here delegates to it.
     */
    private AccountManager() {
        client = PortalClient.getInstance();
    }

    /**
     * Returns a thread-safe instance of this singleton class
     */
    public static AccountManager getInstance() {
        return acctMgr;
    }

    /**
     * Re-reads the interval on each call and passes the current value as the default, so a missing
     * key keeps the last interval. With 300000 ms read at time T, the cache expires at T + 300000.
     */
    private void updateCustomerInfoExpirationTime() {
        customerInfoExpirationTimeout = client.getConfigNonReloading().getLong("customer_info_refresh_interval", customerInfoExpirationTimeout);
        customerInfoExpirationTime = System.currentTimeMillis() + customerInfoExpirationTimeout;
    }

    /**
     * Purge all server data because login/profile has changed.
     */
    void resetState() {
        // force clearing of all cache:
        QueueManager.getInstance().clearCaches();
        // Only the queue and movie caches are cleared here; callers decide what happens to
        // customerInfo.
        MovieManager.getInstance().clearCaches();
    }

    /**
     * Authenticate with the portal.
     * Returns the customer info and stores it for further calls.
     */
    public CustomerInfo login(final String username, final String password, final Interceptor... interceptors) {
        // Caches the login result and restarts the refresh window, so getCustomerInfo() serves it
        // without another request.
        customerInfo = client.login(username, password, interceptors);
        updateCustomerInfoExpirationTime();
        return customerInfo;
    }

    public void login(final String login, final String password,
                      final PortalCallback<CustomerInfo> callback, final Interceptor... interceptors) {
        // Config is loaded before the login request and its result is not used; a config error
        // goes straight to the caller and no login is attempted.
        client.getConfig(new PortalCallback<PortalConfig>() {
            @Override
            public void success(PortalConfig result) {
                client.login(login, password, new PortalCallback<CustomerInfo>() {
                    @Override
                    public void success(CustomerInfo result) {
                        // Cache and expiry are updated before the caller is notified, so the
                        // callback already sees the new state.
                        customerInfo = result;
                        updateCustomerInfoExpirationTime();
                        callback.success(result);
                    }

                    @Override
                    public void error(PortalClientError exception) {
                        callback.error(exception);
                    }
                }, interceptors);
            }

            @Override
            public void error(PortalClientError exception) {
                callback.error(exception);
            }
        });
    }

    /**
     * Log out and clear cached data.
     */
    public void logout() {
        // No caches are cleared if client.logout() throws.
        client.logout();
        resetState();
        customerInfo = null;
    }


    public void logout(final PortalCallback<Void> callback) {
        client.logout(new PortalCallback<Void>() {
            @Override
            public void success(Void result) {
                // Both outcomes reset caches and drop customerInfo, so local state always ends
                // logged out even when the server call fails.
                resetState();
                customerInfo = null;
                callback.success(result);
            }

            @Override
            public void error(PortalClientError exception) {
                resetState();
                customerInfo = null;
                callback.error(exception);
            }
        });
    }

    /**
     * Register device token for push notification.
     */
    public void registerDeviceToken(String token, String type) {
        client.registerDeviceToken(token, type);
    }

    /**
     * Register device token for push notification.
     */
    public void registerDeviceToken(String token, String type, PortalCallback<Void> callback) {
        client.registerDeviceToken(token, type, callback);
    }

    /**
     * Setting: GET customer information. Refreshed when missing or expired.
     *
     * @return - customer information
     */
    public CustomerInfo getCustomerInfo() {
        // Refetches when nothing is cached or the window has strictly passed. At exactly the
        // expiry millisecond this keeps the cache, while the callback variant refetches.
        if (customerInfo == null || System.currentTimeMillis() > customerInfoExpirationTime) {
            customerInfo = client.getCustomerInfo();
            updateCustomerInfoExpirationTime();
        }

        return customerInfo;
    }

    /**
     * Setting: GET customer information. Refreshed when missing, expired or forced.
     *
     * @param forceRefresh - fetch from the server even if a valid cached copy exists
     */
    public void getCustomerInfo(final PortalCallback<CustomerInfo> callback, boolean forceRefresh) {
        // A valid cached copy is delivered on the calling thread before this method returns;
        // forceRefresh always goes to the server.
        if (!forceRefresh && customerInfo != null && System.currentTimeMillis() < customerInfoExpirationTime) {
            callback.success(customerInfo);
            return;
        }

        // As in login, config loads first and its failure skips the customer info request.
        client.getConfig(new PortalCallback<PortalConfig>() {
            @Override
            public void success(PortalConfig result) {
                client.getCustomerInfo(new PortalCallback<CustomerInfo>() {
                    @Override
                    public void success(CustomerInfo result) {
                        customerInfo = result;
                        updateCustomerInfoExpirationTime();
                        callback.success(result);
                    }

                    @Override
                    public void error(PortalClientError exception) {
                        callback.error(exception);
                    }
                });
            }

            @Override
            public void error(PortalClientError exception) {
                callback.error(exception);
            }
        });
    }

    /**
     * Get the service code
     */
    public ServiceCode getServiceCode() {
        return client.getServiceCode();
    }

    public void getServiceCode(final PortalCallback<ServiceCode> callback) {
        // Only success is overridden; errors are handled by DefaultPortalCallback built from the
        // caller's callback.
        client.getServiceCode(new DefaultPortalCallback<ServiceCode>(callback) {
            @Override
            public void success(ServiceCode result) {
                callback.success(result);
            }
        });
    }

    /**
     * Move user into a different profile. Caches are reset. Returns the current profile.
     *
     * @param profileId   the profile to switch to
     * @param masquerade  switch as masquerading if true
     * @param s1CookieVal the masquerade token/s1 cookie value
     */
    public CustomerInfo switchProfile(String profileId, boolean masquerade, String s1CookieVal) {
        // The masquerade flag is sent as the word "masquerading" or as an empty string.
        customerInfo = client.switchProfile(profileId, masquerade ? "masquerading" : "", s1CookieVal);
        // Caches are cleared after the new profile is stored, so data cached for the previous
        // profile is not served.
        resetState();
        return customerInfo;
    }

    /**
     * Setting: Move user into a different profile. Caches are reset. Returns the current profile.
     *
     * @param profileId   the profile to switch to
     * @param masquerade  switch as masquerading if true
     * @param s1CookieVal the masquerade token/s1 cookie value
     */
    public void switchProfile(String profileId, boolean masquerade, String s1CookieVal, final PortalCallback<CustomerInfo> callback) {
        client.switchProfile(profileId, masquerade ? "masquerading" : "", s1CookieVal, new DefaultPortalCallback<CustomerInfo>(callback) {
            @Override
            public void success(CustomerInfo result) {
                // Caches are reset before the new customer info is stored and before the caller is
                // notified.
                resetState();
                customerInfo = result;
                callback.success(result);
            }
        });
    }

    /**
     * Move user into a different account by logging in with the username and password of another account.
     * Caches are reset. Returns the current profile.
     *
     * @param username   masquerade account
     * @param password   masquerade password
     * @param profileId the profile to switch to
     */
    public CustomerInfo masquerade(String username, String password, String profileId) {
        customerInfo = client.masquerade(username, password, profileId);
        resetState();
        return customerInfo;
    }

    /**
     * Setting: Move user into a different account by logging in with the username and password of another account.
     * Caches are reset. Returns the current profile.
     *
     * @param username   masquerade account
     * @param password   masquerade password
     * @param profileId the profile to switch to
     */
    public void masquerade(String username, String password, String profileId, final PortalCallback<CustomerInfo> callback) {
        client.masquerade(username, password, profileId, new DefaultPortalCallback<CustomerInfo>(callback) {
            @Override
            public void success(CustomerInfo result) {
                resetState();
                customerInfo = result;
                callback.success(result);
            }
        });
    }

    /**
     * Move user into the account with the given user ID.
     * Caches are reset. Returns the current profile.
     *
     * @param userID           the userID to masquerade to
     * @param deviceCategory   device category
     * @param deviceESN        device ESN
     */
    public CustomerInfo masquerade(Long userID, String deviceCategory, String deviceESN) {
        customerInfo = client.masquerade(userID, deviceCategory, deviceESN);
        resetState();
        return customerInfo;
    }

    /**
     * Setting: Move user into the account with the given user ID.
     * Caches are reset. Returns the current profile.
     *
     * @param userID           the userID to masquerade to
     * @param deviceCategory   device category
     * @param deviceESN        device ESN
     */
    public void masquerade(Long userID, String deviceCategory, String deviceESN, final PortalCallback<CustomerInfo> callback) {
        client.masquerade(userID, deviceCategory, deviceESN, new DefaultPortalCallback<CustomerInfo>(callback) {
            @Override
            public void success(CustomerInfo result) {
                resetState();
                customerInfo = result;
                callback.success(result);
            }
        });
    }

    /**
     * Report application state
     *
     * @param info - report information
     */
    public void report(Map<String, String> info) {
        client.report(info);
    }

    /**
     * Report application state
     *
     * @param info - report information
     */
    public void report(Map<String, String> info, PortalCallback<Void> callback) {
        client.report(info, callback);
    }

    /**
     * Register a new account
     */
    public AccountCreationResult register(String email, String password) {
        return client.register(email, password);
    }

    /**
     * Register a new account
     */
    public void register(String email, String password, PortalCallback<AccountCreationResult> callback) {
        client.register(email, password, callback);
    }

    /**
     * Get the status of the current registration
     */
    public AccountCreationResult getRegistrationStatus() {
        return client.getRegistrationStatus();
    }

    /**
     * Get the status of the current registration
     */
    public void getRegistrationStatus(PortalCallback<AccountCreationResult> callback) {
        client.getRegistrationStatus(callback);
    }

    /**
     * Set the address of the account
     */
    public AccountCreationResult setAddress(String addressLine1, String addressLine2, String city, String state,
            String postalCode, String country, String phoneNumber, String countryCode) {
        return client.setAddress(addressLine1, addressLine2, city, state, postalCode, country, phoneNumber, countryCode);
    }

    /**
     * Set the address of the account
     */
    public void setAddress(String addressLine1, String addressLine2, String city, String state,
            String postalCode, String country, String phoneNumber, String countryCode,
            PortalCallback<AccountCreationResult> callback) {
        client.setAddress(addressLine1, addressLine2, city, state, postalCode, country, phoneNumber, countryCode, callback);
    }

    /**
     * Add a method of payment; the card data is encrypted before it is sent
     */
    public AccountCreationResult addMop(String firstName, String lastName, String cardNumber, String cardExpMonth,
            String cardExpYear, String cvv, String zip) {
        // Fetching the key, encrypting and encoding all happen on the calling thread; any
        // PortalClientException from them propagates to the caller.
        return client.addMop(firstName, lastName, getSecureMop(cardNumber, cardExpMonth, cardExpYear, cvv, zip));
    }

    /**
     * Add a method of payment; the card data is encrypted before it is sent
     */
    public void addMop(String firstName, String lastName, String cardNumber, String cardExpMonth,
            String cardExpYear, String cvv, String zip, final PortalCallback<AccountCreationResult> callback) {
        // The encrypted payment payload is built synchronously, including a blocking HTTP fetch,
        // before the async request starts.
        String secureMop;
        try {
            secureMop = getSecureMop(cardNumber, cardExpMonth, cardExpYear, cvv, zip);
        } catch (PortalClientException pce) {
            // Encryption failures are reported through the callback instead of being thrown, and
            // the add request is never sent.
            callback.error(new PortalClientError.ClientError(pce.getMessage()));
            return;
        }
        client.addMop(firstName, lastName, secureMop, callback);
    }

    /**
     * Add a gift card to the account
     */
    public AccountCreationResult addGiftCard(String card) {
        return client.addGiftCard(card);
    }

    /**
     * Add a gift card to the account
     */
    public void addGiftCard(String card, PortalCallback<AccountCreationResult> callback) {
        client.addGiftCard(card, callback);
    }

    /**
     * Create the account
     */
    public AccountCreationResult createAccount(long planId, boolean gift, String email, String password,
            String profileName, Integer requestedDelay) {
        return client.createAccount(planId, gift, email, password, profileName, requestedDelay);
    }

    /**
     * Create the account
     */
    public void createAccount(long planId, boolean gift, String email, String password,
            String profileName, Integer requestedDelay, PortalCallback<AccountCreationResult> callback) {
        client.createAccount(planId, gift, email, password, profileName, requestedDelay, callback);
    }

    /**
     * Provides the pro-rated price of a plan inclusive of credits and taxes
     *
     * @param planId plan for which pro-rated price is desired
     */
    public ProratedAmount getProratedPrice(int planId) {
        return client.getProratedPrice(planId);
    }

    /**
     * Provides the pro-rated price of a plan inclusive of credits and taxes
     *
     * @param planId plan for which pro-rated price is desired
     */
    public void getProratedPrice(int planId, final PortalCallback<ProratedAmount> callback) {
        client.getProratedPrice(planId, callback);
    }

    /**
     * Provides the pro-rated price of a blu ray inclusive of credits and taxes
     *
     * @return Pro-rated price including tax for rest of term for add-on
     */
    public ProratedAmount getBlurayProratedPrice() {
        return client.getBlurayProratedPrice();
    }

    /**
     * Provides the pro-rated price of a blu ray inclusive of credits and taxes
     */
    public void getBlurayProratedPrice(final PortalCallback<ProratedAmount> callback) {
        client.getBlurayProratedPrice(callback);
    }

    /**
     * Seamless Change Plan :
     * Switch the user to a new plan right away.
     *
     * @param planId plan to switch to
     */
    public void changePlan(int planId, boolean hdDiscOp) {
        client.changePlan(planId, hdDiscOp);
    }

    /**
     * Seamless Change Plan :
     * Switch the user to a new plan right away.
     *
     * @param planId plan to switch to
     */
    public void changePlan(int planId, boolean hdDiscOp, PortalCallback<Void> callback) {
        client.changePlan(planId, hdDiscOp, callback);
    }

    /**
     * Sets a user's preferred media format
     */
    public void setPreferredMediaType(String format) {
        client.setPreferredMediaType(format);
    }

    /**
     * Sets a user's preferred media format
     */
    public void setPreferredMediaType(String format, PortalCallback<Void> callback) {
        client.setPreferredMediaType(format, callback);
    }

    /**
     * Cancel a user's subscription
     */
    public void cancelSubscription(boolean atNextRenewal) {
        client.cancelSubscription(atNextRenewal);
    }

    /**
     * Cancel a user's subscription
     */
    public void cancelSubscription(boolean atNextRenewal, PortalCallback<Void> callback) {
        client.cancelSubscription(atNextRenewal, callback);
    }

    /**
     * Revoke a pending cancellation of a user's subscription
     */
    public void cancelSubscriptionCancellation() {
        client.cancelSubscriptionCancellation();
    }

    /**
     * Revoke a pending cancellation of a user's subscription
     */
    public void cancelSubscriptionCancellation(PortalCallback<Void> callback) {
        client.cancelSubscriptionCancellation(callback);
    }

    /**
     * Updates the different maximum allocation levels
     */
    public void setMaxOutAllocations(Allocations allocations) {
        client.setMaxOutAllocations(allocations);
    }

    /**
     * Updates the different maximum allocation levels
     */
    public void setMaxOutAllocations(Allocations allocations, PortalCallback<Void> callback) {
        client.setMaxOutAllocations(allocations, callback);
    }

    /**
     * Checks to see if the user has viewed the updated terms of service and will not prompt the user if the current terms were acknowledged
     */
    public boolean isCurrentTermsOfUse() {
        return client.isCurrentTermsOfUse();
    }

    /**
     * Checks to see if the user has viewed the updated terms of service and will not prompt the user if the current terms were acknowledged
     */
    public void isCurrentTermsOfUse(final PortalCallback<Boolean> callback) {
        client.isCurrentTermsOfUse(callback);
    }

    /**
     * Updates the terms of service as having been acknowledged if the user has viewed the latest terms of service update
     */
    public void acceptTermsOfUse() {
        client.acceptTermsOfUse();
    }

    /**
     * Updates the terms of service as having been acknowledged if the user has viewed the latest terms of service update
     */
    public void acceptTermsOfUse(final PortalCallback<Void> callback) {
        client.acceptTermsOfUse(callback);
    }

    /**
     * Builds three nested JSON layers: {"cc":{num,expMon,expYr,cvv,zip}} is RSA-encrypted into
     * EDATA; {"EDATA","AID","KID"} is Base64-encoded into PAYLOAD; the result is
     * {"VERSION":1,"PAYLOAD":...}.
     */
    private String getSecureMop(String cardNum, String cardExpMonth,
                                String cardExpYear, String cvv, String zip) {

        // The key parameters are fetched fresh on every call, with no caching between payments.
        RSAParams rsaParams = getRSAParams();
        // LinkedHashMap keeps insertion order, so the JSON keys come out in exactly this order.
        Map<String, Object> cc = new LinkedHashMap<>();
        cc.put("num", cardNum);
        cc.put("expMon", cardExpMonth);
        cc.put("expYr", cardExpYear);
        cc.put("cvv", cvv);
        cc.put("zip", zip);
        Map<String, Object> mopData = new LinkedHashMap<>();
        mopData.put("cc", cc);
        String mop = toJson(mopData);

        // Encrypted as a single RSA block. With OAEP and SHA-1 the plaintext can be at most the
        // key length minus 42 bytes, e.g. 214 bytes for a 2048-bit key; longer card JSON fails and
        // is reported as a PortalClientException.
        String edata = rsaEncrypt(mop, rsaParams.modulus, rsaParams.exponent);
        // AID and KID are copied from the fetched parameters so they travel with the data they
        // were used to encrypt.
        Long aid = rsaParams.aid;
        Long kid = rsaParams.kid;
        Map<String, Object> kgbData = new LinkedHashMap<>();
        kgbData.put("EDATA", edata);
        kgbData.put("AID", aid);
        kgbData.put("KID", kid);
        String kgb = toJson(kgbData);

        Map<String, Object> secureMop = new LinkedHashMap<>();
        secureMop.put("VERSION", 1);
        secureMop.put("PAYLOAD", base64Encode(kgb.getBytes()));

        return toJson(secureMop);
    }

    /**
     * Any serialization failure becomes an unchecked PortalClientException carrying Jackson's
     * message.
     */
    private static String toJson(Object value) {
        try {
            return new ObjectMapper().writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new PortalClientException("Cannot encode the payment data - " + e.getMessage());
        }
    }

    /**
     * Blocking request on the calling thread, using a new OkHttpClient on every call.
     */
    private RSAParams getRSAParams() {
        try {
            OkHttpClient httpClient = new OkHttpClient();
            // The response is expected to be JSON wrapped in a fixed 9-character prefix and
            // 2-character suffix.
            Request request = new Request.Builder().url("https://ncds.test.portal.example/v1/2/jsonp/current").build();
            Response response = httpClient.newCall(request).execute();
            ResponseBody body = response.body();
            // A missing body is an error because no key means the card data cannot be sent.
            if (body != null) {
                String content = body.string();
                // strip the JSONP wrapper and keep just the json
                content = content.substring(9);
                // Example: a 100-character response leaves 91 characters after the prefix and 89
                // after the suffix. A response shorter than 11 characters throws
                // StringIndexOutOfBoundsException, which the generic catch wraps.
                content = content.substring(0, content.length() - 2);
                ObjectMapper mapper = new ObjectMapper();
                // Properties are bound to the public fields of RSAParams. With Jackson's default
                // settings an unexpected property name makes this fail.
                return mapper.readValue(content, RSAParams.class);
            } else {
                throw new PortalClientException("No MOP crypto parameters were returned");
            }
        } catch (PortalClientException pce) {
            // Rethrown unchanged so the null-body message is not wrapped a second time by the
            // catch below.
            throw pce;
        } catch (Exception e) {
            // HTTP, parsing and substring failures all surface as one PortalClientException type.
            throw new PortalClientException ("Cannot get MOP crypto parameters - " + e.getMessage());
        }
    }

    private static String rsaEncrypt(String data, String modulus, String exponent) {
        try {
            // OAEP padding is randomized, so the same card data encrypts to different EDATA each
            // time.
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Modulus and exponent arrive as hexadecimal strings; for example "10001" parses to
            // 65537. A non-hex value throws NumberFormatException, which is wrapped below.
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(
                new BigInteger(modulus, 16),
                new BigInteger(exponent, 16));
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The ciphertext is as long as the modulus; a 256-byte block encodes to 344 Base64
            // characters.
            return base64Encode(cipher.doFinal(data.getBytes()));
        } catch (Exception e) {
            throw new PortalClientException ("Cannot encrypt the payment data - " + e.getMessage());
        }
    }

    /**
     * Jackson's default variant uses the standard alphabet with padding and no line breaks, so the
     * encoded string can be placed in JSON as is.
     */
    private static String base64Encode(byte[] data) {
        Base64Variant variant = Base64Variants.getDefaultVariant();
        return variant.encode(data);
    }

    /**
     * Field names must match the keys of the fetched JSON: modulus and exponent in hex, aid and
     * kid as numbers.
     */
    private static class RSAParams {
        public String modulus;
        public String exponent;
        public Long aid;
        public Long kid;
    }
}

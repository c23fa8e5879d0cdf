/*
 * Process-wide holder for the signed-in customer's CustomerInfo, created eagerly as a single
 * instance reached through getInstance.
 */
package com.elmenix.kryten.global;

import android.util.Log;

import com.netflix.portal.model.auth.CustomerInfo;

public class KrytenCustomer
{
    private static final String TAG = "KrytenCustomer";
    private static final KrytenCustomer ourInstance = new KrytenCustomer();

    public static KrytenCustomer getInstance() {
        return ourInstance;
    }

    private KrytenCustomer() {
    }

    /**
     * Null until setCustomerInfo is first called.
     */
    private CustomerInfo customerInfo;
    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }
    public void setCustomerInfo(CustomerInfo customerInfoParam) {
        // The argument must be non-null, since its profile name is read for the log before it is
        // stored.
        Log.d(TAG, "Updating customer info; profileName=" + customerInfoParam.getProfileName());
        this.customerInfo = customerInfoParam;
    }

}

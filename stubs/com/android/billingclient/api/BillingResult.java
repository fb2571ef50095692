// Stand-in for Google Play Billing (not served here): answers unpaid, no network.
package com.android.billingclient.api;

public final class BillingResult {
    /**
     * No debug message, unlike the real result.
     */
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

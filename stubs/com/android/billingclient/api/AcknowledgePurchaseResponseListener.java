// Stand-in for Google Play Billing (not served here): answers unpaid, no network.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

// Stand-in for Google Play Billing (not served here): answers unpaid, no network.
// The stand-in never returns details, so none is ever made here.
package com.android.billingclient.api;

public class SkuDetails {
    private SkuDetails() {
    }
}

/*
 * Receives the answer to a subscription sku query and launches the purchase flow for the first
 * returned SkuDetails over the given activity. The outcome of that flow reaches
 * PurchaseManager.PurchaseUpdateListener, not this class.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import paint.file.util.ToastHelper;
import quavivik.bit.coloring.book.art.number.pixel.features.subscribe.multiprice.PTSubscribeMultiPriceActivity;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * Starts the store's purchase flow for the queried subscription, or tells the user the store is
 * not available.
 */
public class SkuDetailsCallback implements SkuDetailsResponseListener {
    public final PTSubscribeMultiPriceActivity activity;

    public SkuDetailsCallback(PTSubscribeMultiPriceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A non-OK code, a null list and an empty list all lead to the same toast. Only the first
        // entry is bought, so a query that returns several skus buys just the first.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
            // Uses the shared client from PurchaseManager, which must have been built before the
            // query was made.
            PurchaseManager.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
        } else {
            ToastHelper.showToast(R.string.subscribe_billing_unavailable_sng);
        }
    }
}

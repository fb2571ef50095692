/*
 * Connects the subscription screen to billing callbacks. Billing events other than a user cancel
 * show a toast. A successful purchase is handed, with its sku, to a static handler on the screen.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.subscribe.listener;

import paint.file.util.ToastHelper;
import quavivik.bit.coloring.book.art.number.pixel.features.subscribe.multiprice.PTSubscribeMultiPriceActivity;
import quavivik.bit.coloring.book.art.number.pixel.module.billing.BillingEvent;
import quavivik.bit.coloring.book.art.number.pixel.module.billing.BillingListener;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * The subscription screen's billing observer: a purchase ends the screen as subscribed; a failed
 * purchase shows a toast and the screen stays.
 */
public class SubscribePurchaseListener extends BillingListener {
    /**
     * The screen passed in at construction; it is given back to the success handler unchanged.
     */
    public final PTSubscribeMultiPriceActivity activity;

    public SubscribePurchaseListener(PTSubscribeMultiPriceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingEvent(BillingEvent event) {
        // Only PURCHASE_CANCELED is silent. Every other event shows the same unavailable toast,
        // whatever went wrong.
        if (event != BillingEvent.PURCHASE_CANCELED) {
            ToastHelper.showToast(R.string.subscribe_billing_unavailable_sng);
        }
    }

    @Override
    public void onPurchaseSuccess(String sku) {
        // The listener keeps no state of its own; the activity's static method decides what a
        // success does.
        PTSubscribeMultiPriceActivity.handlePurchaseSuccess(activity, sku);
    }
}

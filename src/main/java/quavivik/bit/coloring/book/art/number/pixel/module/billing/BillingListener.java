/*
 * Callbacks are filtered by accountId, which PurchaseManager compares with TextUtils.equals.
 * initialize sets the id before adding the listener and removes any earlier listener with the same
 * id.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.billing;

/**
 * Billing observer for one account; PurchaseManager reports only to the listeners of the account
 * a purchase was made for.
 */
public abstract class BillingListener {
    public String accountId;

    public abstract void onBillingEvent(BillingEvent event);

    public abstract void onPurchaseSuccess(String sku);
}

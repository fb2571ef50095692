/*
 * Failure outcomes sent to BillingListener.onBillingEvent. PurchaseUpdateListener sends
 * PURCHASE_CANCELED for a user cancel and PURCHASE_FAILED for any other failed result.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.billing;

/**
 * What a BillingListener hears besides a successful purchase. PURCHASE: a purchase could not be
 * started (no billing client, or the account is not known).
 */
public enum BillingEvent {
    PURCHASE,
    PURCHASE_CANCELED,
    PURCHASE_FAILED
}

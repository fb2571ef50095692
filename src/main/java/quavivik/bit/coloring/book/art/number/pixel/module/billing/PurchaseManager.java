/*
 * Keeps one BillingClient and one purchase-update listener in static fields, so every screen
 * shares the same connection. initialize should run first: it records this install's account id,
 * registers the screen's listener and builds the client that refresh relies on. refresh and
 * restorePurchases query owned subscriptions, acknowledge each completed purchase of a plan in
 * skuIds, and update the pro flag in ConfigManager. Results of the store's purchase flow arrive in
 * PurchaseUpdateListener, which acknowledges them and forwards success or failure to the listeners
 * whose accountId matches.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.config.ConfigManager;
import app.prefs.KeyValueStore;
import quavivik.bit.coloring.book.art.number.pixel.module.subscribe.listener.SubscribePurchaseListener;

/**
 * Subscriptions through Play Billing. The pro flag (ConfigManager.setSubscribed) follows the
 * subscriptions the store reports; purchases are acknowledged and reported to the listeners of
 * the buying account.
 */
public class PurchaseManager {
    /**
     * Eagerly created singleton. All the state it uses is static, so the instance carries none of
     * its own.
     */
    public static PurchaseManager instance = new PurchaseManager();
    /** Week, month and year plans, in the order of the subscription screen's plans. */
    public static String[] skuIds = {"subscription_week", "subscription_month", "subscription_year"};
    /**
     * Created once by createClient with the application context, so it outlives the activity that
     * first asked for it. It stays null until initialize or restorePurchases runs.
     */
    public static BillingClient billingClient;
    public static BillingClient.Builder builder;
    /**
     * Every registered listener. initialize keeps at most one per accountId by removing earlier
     * ones.
     */
    public static List<BillingListener> listeners = new ArrayList<>();
    /**
     * The single PurchasesUpdatedListener given to the builder. Its accountId decides which
     * listeners hear the next purchase result.
     */
    public static PurchaseUpdateListener purchaseInfo = new PurchaseUpdateListener();

    /** Registers the screen's listener for this device's account (replacing an older one) and builds the client once. */
    public void initialize(Activity activity, SubscribePurchaseListener listener) {
        String accountId = getAccountId(activity);
        // An explicit iterator is needed here, because removing from the list inside a for-each
        // loop would throw ConcurrentModificationException.
        Iterator<BillingListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().accountId, accountId)) {
                iterator.remove();
            }
        }
        // The id is set before the listener is added, so hasAccount and the reporting loops can
        // find it.
        listener.accountId = accountId;
        listeners.add(listener);
        // Purchase results are routed by this id, so the latest initialize decides who hears them.
        purchaseInfo.accountId = accountId;
        // This only builds the client. refresh is what starts the connection.
        createClient(activity);
    }

    /** Connects when needed, then sets the pro flag from the subscriptions the store holds. */
    public void refresh(Activity activity) {
        // billingClient must already exist here; initialize or restorePurchases creates it.
        if (billingClient.isReady()) {
            updateSubscribed();
            return;
        }
        // startConnection is asynchronous. The pro flag is updated only once setup reports OK; a
        // failed setup leaves the flag as it was.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    updateSubscribed();
                }
            }

            // A dropped connection is not retried here. The next refresh sees isReady return false
            // and connects again.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** A stable id for this install, made once. */
    public String getAccountId(Context context) {
        // The id is a random UUID kept in KeyValueStore, so it survives restarts. An empty stored
        // value means no id has been made yet.
        String accountId = KeyValueStore.getString("sp_key_billing_account_id", "");
        if (accountId.isEmpty()) {
            accountId = UUID.randomUUID().toString();
            KeyValueStore.putString("sp_key_billing_account_id", accountId);
        }
        return accountId;
    }

    /** True when a listener was registered for the account. */
    public boolean hasAccount(String accountId) {
        for (BillingListener listener : listeners) {
            if (TextUtils.equals(listener.accountId, accountId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the store's subscriptions: an active one sets the pro flag; otherwise the listener
     * hears why nothing was restored.
     */
    public void restorePurchases(Activity activity, PurchaseListener listener) {
        // This makes sure a client exists, then queries without starting a connection. Any non-OK
        // code yields PURCHASE_UNKNOWN_ERROR.
        createClient(activity);
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onRestoreResult(result.getBillingResult(), PurchaseResult.PURCHASE_UNKNOWN_ERROR);
        } else if (activeSubscriptions(result).isEmpty()) {
            listener.onRestoreResult(result.getBillingResult(), PurchaseResult.PURCHASE_EMPTY_ERROR);
        } else {
            // Only this branch sets the flag, and the listener hears nothing here. A restore never
            // clears the flag.
            ConfigManager.getInstance().setSubscribed(true);
        }
    }

    private void createClient(Context context) {
        // Built once. Later calls keep the first client and listener, even when they come from
        // another activity.
        if (billingClient == null) {
            // Pending purchases are enabled. Those purchases have a state other than PURCHASED, so
            // the checks below skip them.
            builder = BillingClient.newBuilder(context.getApplicationContext()).setListener(purchaseInfo).enablePendingPurchases();
            billingClient = builder.build();
        }
    }

    private void updateSubscribed() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        // A non-OK query leaves the flag untouched, so a failed lookup never drops pro. On OK the
        // flag becomes true or false from the owned subscriptions; for example, a plan the store
        // no longer lists clears it.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ConfigManager.getInstance().setSubscribed(!activeSubscriptions(result).isEmpty());
        }
    }

    /** The purchased subscriptions of this app's plans, each acknowledged. */
    private List<Purchase> activeSubscriptions(Purchase.PurchasesResult result) {
        List<Purchase> active = new ArrayList<>();
        for (Purchase purchase : result.getPurchasesList()) {
            // There are two filters: the purchase must be completed, and its sku must be one of
            // skuIds. Subscriptions to other skus never count.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && Arrays.asList(skuIds).contains(purchase.getSku())) {
                acknowledge(purchase);
                active.add(purchase);
            }
        }
        return active;
    }

    private static void acknowledge(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            // The acknowledge result is ignored. A purchase whose acknowledgement fails still
            // reports isAcknowledged as false, so it is acknowledged again the next time it passes
            // through here.
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> {
            });
        }
    }

    /** Purchase results of the store's flow, for the account that started it. */
    public static class PurchaseUpdateListener implements PurchasesUpdatedListener {
        /**
         * Set by initialize. While it is null, it matches only listeners whose accountId is also
         * null.
         */
        public String accountId;

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int code = billingResult.getResponseCode();
            // An OK code with a null list falls through to the failure branch below, not to
            // success.
            if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // Purchases that are not completed, such as pending ones, are skipped without
                    // any callback.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    acknowledge(purchase);
                    // Each completed purchase in the batch is reported on its own; a batch of two
                    // calls onPurchaseSuccess twice on each matching listener.
                    for (BillingListener listener : listeners) {
                        if (TextUtils.equals(listener.accountId, accountId)) {
                            listener.onPurchaseSuccess(purchase.getSku());
                        }
                    }
                }
                return;
            }
            // Every non-OK code other than USER_CANCELED maps to PURCHASE_FAILED. PURCHASE is
            // never sent from here.
            BillingEvent event = code == BillingClient.BillingResponseCode.USER_CANCELED ? BillingEvent.PURCHASE_CANCELED : BillingEvent.PURCHASE_FAILED;
            for (BillingListener listener : listeners) {
                if (TextUtils.equals(listener.accountId, accountId)) {
                    listener.onBillingEvent(event);
                }
            }
        }
    }

    /**
     * Hears only the failure outcomes of restorePurchases; a successful restore does not call it.
     */
    public interface PurchaseListener {
        void onRestoreResult(BillingResult billingResult, PurchaseResult result);
    }

    public enum PurchaseResult {
        PURCHASE_EMPTY_ERROR,
        PURCHASE_UNKNOWN_ERROR
    }
}

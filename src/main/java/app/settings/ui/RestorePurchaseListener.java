/*
 * Handles the outcome of a restore-purchases request started from the settings screen's restore
 * row. onRestoreResult logs the restore event with Result Fail. It then shows a no-items toast
 * when the result is PURCHASE_EMPTY_ERROR, and a generic error toast for any other result,
 * including null.
 */
package app.settings.ui;

import com.android.billingclient.api.BillingResult;

import app.helper.avatar.AvatarUtils;
import quavivik.bit.coloring.book.art.number.pixel.module.billing.PurchaseManager;
import paint.file.util.ToastHelper;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

public class RestorePurchaseListener implements PurchaseManager.PurchaseListener {
    public RestorePurchaseListener(SettingsFragment fragment) {
    }

    @Override
    public void onRestoreResult(BillingResult billingResult, PurchaseManager.PurchaseResult result) {
        // App_SettingsFragment_RestorePurchase Result Fail
        String[] eventArray = new String[]{"Result", "Fail"};

        AvatarUtils.logFlurryEventPairs("App_SettingsFragment_RestorePurchase", eventArray);
        AvatarUtils.logAnalyticsEventPairs("App_SettingsFragment_RestorePurchase", eventArray);

        // The comparison uses ==, so a null result falls to the generic error message.
        ToastHelper.showToast(result == PurchaseManager.PurchaseResult.PURCHASE_EMPTY_ERROR ? R.string.settings_text_restore_no_sku_sng : R.string.settings_text_restore_unknow_error_sng);
    }
}

/*
 * Shows a subscription screen with three plan borders; tapping one records a plan index, and
 * tapping the free-trial button maps that index into PurchaseManager.skuIds and either starts a
 * subscription details query through the shared billing client or sends a PURCHASE event to the
 * listeners registered for the current account. A handler pulses the button every five seconds,
 * starting one second after creation, and onDestroy clears its queue. Back and close both open an
 * exit dialog whose positive button finishes the activity. handlePurchaseSuccess marks the config
 * as subscribed, returns RESULT_OK and closes the screen.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.subscribe.multiprice;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;

import app.base.DialogHost;
import app.helper.avatar.AvatarUtils;
import app.config.ConfigManager;
import quavivik.bit.coloring.book.art.number.pixel.module.billing.BillingEvent;
import quavivik.bit.coloring.book.art.number.pixel.module.billing.BillingListener;
import quavivik.bit.coloring.book.art.number.pixel.module.billing.PurchaseManager;
import quavivik.bit.coloring.book.art.number.pixel.module.billing.SkuDetailsCallback;
import quavivik.bit.coloring.book.art.number.pixel.module.subscribe.listener.SubscribePurchaseListener;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

public class PTSubscribeMultiPriceActivity extends DialogHost implements View.OnClickListener {

    public TextView freeTrialTv;
    public ImageView week1BorderIv;
    public ImageView month1BorderIv;
    public ImageView yearBorderIv;
    public ObjectAnimator scaleXAnimator;
    public ObjectAnimator scaleYAnimator;

    /**
     * Defaults to 0, the first plan, so a purchase works without any plan tap; selectPlan only
     * ever sets 0, 1 or 2.
     */
    public int selectedIndex = 0;

    /**
     * Created with the activity, so it runs on the looper of the thread that builds it; it holds
     * the repeating pulse callbacks.
     */
    public Handler handler = new Handler();

    public final void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.subscribe_exit_alert_title_sng));
        builder.setMessage(getString(R.string.subscribe_exit_alert_text_sng));
        // Only the positive button leaves the screen; the negative button just dismisses the
        // dialog and keeps the user here.
        builder.setPositiveButton(getString(R.string.common_text_later_sng), (dialogInterface, i) -> finish()); // 稍后退出
        builder.setNegativeButton(getString(R.string.common_text_try_sng), (dialogInterface, i) -> {}); // 尝试订阅
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.free_trial_tv) {
            String[] actions = {};
            AvatarUtils.logFlurryEventPairs("App_SubscribeActivity_Sub_Btn_Clicked", actions);
            AvatarUtils.logAnalyticsEventPairs("App_SubscribeActivity_Sub_Btn_Clicked", actions);

            // Bounds-checked lookup: with selectedIndex 2 and three ids, sku is skuIds[2]; if
            // skuIds had only two entries, sku stays null and TextUtils.isEmpty skips the whole
            // purchase path.
            int index = selectedIndex;
            String sku = null;
            if (index >= 0) {
                String[] skuIds = PurchaseManager.skuIds;
                if (index < skuIds.length) {
                    sku = skuIds[index];
                }
            }
            if (!TextUtils.isEmpty(sku)) {
                PurchaseManager purchaseManager = PurchaseManager.instance;
                final String userId = purchaseManager.getAccountId(this);
                // With no billing client, no query can run, so every listener whose accountId
                // matches this user gets a PURCHASE event instead; the else branch below does the
                // same for an account the manager does not know.
                if (PurchaseManager.billingClient == null) {
                    for (BillingListener listener : PurchaseManager.listeners) {
                        if (TextUtils.equals(listener.accountId, userId)) {
                            listener.onBillingEvent(BillingEvent.PURCHASE);
                        }
                    }
                } else if (purchaseManager.hasAccount(userId)) {
                    // The shared update listener is stamped with this user's account id and set on
                    // the shared builder before the query starts.
                    PurchaseManager.PurchaseUpdateListener purchaseInfo = PurchaseManager.purchaseInfo;
                    purchaseInfo.accountId = userId;
                    BillingClient.Builder builder = PurchaseManager.builder;
                    builder.setListener(purchaseInfo);
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(sku);
                    // A single-sku list is queried as type SUBS, and SkuDetailsCallback receives
                    // this activity to handle the result.
                    final ArrayList<String> arrayList2 = new ArrayList<>(arrayList);
                    BillingClient client = PurchaseManager.billingClient;
                    SkuDetailsResponseListener skuDetailsListener = new SkuDetailsCallback(this);
                    client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(arrayList2).setType(BillingClient.SkuType.SUBS).build(), skuDetailsListener);
                } else {
                    for (BillingListener listener : PurchaseManager.listeners) {
                        if (TextUtils.equals(listener.accountId, userId)) {
                            listener.onBillingEvent(BillingEvent.PURCHASE);
                        }
                    }
                }
            }
        } else if (id == R.id.img_close) {
            showExitDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_activity_multiprice_lut);

        freeTrialTv = findViewById(R.id.free_trial_tv);
        freeTrialTv.setOnClickListener(this);
        freeTrialTv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        week1BorderIv = findViewById(R.id.week1_border_iv);
        month1BorderIv = findViewById(R.id.month1_border_iv);
        yearBorderIv = findViewById(R.id.year_border_iv);

        // Each border maps to a fixed index (week 0, month 1, year 2), which onClick uses into
        // skuIds.
        week1BorderIv.setOnClickListener((v) -> selectPlan(0));
        month1BorderIv.setOnClickListener((v) -> selectPlan(1));
        yearBorderIv.setOnClickListener((v) -> selectPlan(2));
        findViewById(R.id.img_close).setOnClickListener(this);

        PurchaseManager purchaseManager = PurchaseManager.instance;
        // initialize registers the purchase listener for this screen before refresh is called.
        purchaseManager.initialize(this,new SubscribePurchaseListener(this));
        purchaseManager.refresh(this);

        // First pulse after one second; startPulseAnimation then keeps rescheduling itself.
        handler.postDelayed(this::startPulseAnimation, 1000L);
    }

    public final void selectPlan(final int index) {
        switch (index) {
            case 0:
                selectedIndex = 0;
                week1BorderIv.setImageResource(R.drawable.sub_multi_price_border_selected_spe);
                month1BorderIv.setImageResource(R.drawable.sub_multi_price_border_normal_spe);
                yearBorderIv.setImageResource(R.drawable.sub_multi_price_border_normal_spe);
                break;

            case 1:
                selectedIndex = 1;
                week1BorderIv.setImageResource(R.drawable.sub_multi_price_border_normal_spe);
                month1BorderIv.setImageResource(R.drawable.sub_multi_price_border_selected_spe);
                yearBorderIv.setImageResource(R.drawable.sub_multi_price_border_normal_spe);
                break;

            case 2:
                selectedIndex = 2;
                week1BorderIv.setImageResource(R.drawable.sub_multi_price_border_normal_spe);
                month1BorderIv.setImageResource(R.drawable.sub_multi_price_border_normal_spe);
                yearBorderIv.setImageResource(R.drawable.sub_multi_price_border_selected_spe);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Both animators exist only after the first pulse has run, so before that there is nothing
        // to cancel.
        if (scaleYAnimator != null && scaleXAnimator != null) {
            scaleYAnimator.cancel();
            scaleXAnimator.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops any pulse in progress; the handler chain is untouched, so the next scheduled pulse
        // creates fresh animators.
        if (scaleYAnimator != null && scaleXAnimator != null) {
            scaleYAnimator.cancel();
            scaleXAnimator.cancel();
        }
    }

    public final void startPulseAnimation() {
        if (freeTrialTv != null) {
            // Each cycle scales 1.0 to 1.06 to 1.0 over 500 ms and repeats once, about one second
            // of motion, replacing the previous animators.
            scaleXAnimator = ObjectAnimator.ofFloat(freeTrialTv, "scaleX", 1.0f, 1.06f, 1.0f);
            scaleXAnimator.setDuration(500L);
            scaleXAnimator.setRepeatCount(1);
            scaleYAnimator = ObjectAnimator.ofFloat(freeTrialTv, "scaleY", 1.0f, 1.06f, 1.0f);
            scaleYAnimator.setDuration(500L);
            scaleYAnimator.setRepeatCount(1);
            scaleXAnimator.start();
            scaleYAnimator.start();
            // Reposts every five seconds while freeTrialTv is set, until onDestroy removes all
            // callbacks.
            handler.postDelayed(this::startPulseAnimation, 5 * 1000L);
        }

    }

    /**
     * A null activity throws immediately; a null sku is logged as an empty string.
     */
    public static void handlePurchaseSuccess(final PTSubscribeMultiPriceActivity subscribeActivity, String productSku) {
        if (subscribeActivity == null) {
            throw new NullPointerException();
        }
        String actions2[] = new String[]{"ProductSku", productSku == null ? "" : productSku};
        AvatarUtils.logFlurryEventPairs("App_SubscribeActivity_Verify_Real_Purchase_Success", actions2);
        AvatarUtils.logAnalyticsEventPairs("App_SubscribeActivity_Verify_Real_Purchase_Success", actions2);

        // 订阅成功
        ConfigManager.getInstance().setSubscribed(true);
        // Lets the caller see RESULT_OK for a completed subscription.
        subscribeActivity.setResult(RESULT_OK);
        subscribeActivity.finish();
    }

}

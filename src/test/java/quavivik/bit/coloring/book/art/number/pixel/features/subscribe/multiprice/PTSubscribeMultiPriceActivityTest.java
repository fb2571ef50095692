/*
 * Tests drive the multi-price subscription screen against the BillingClient in
 * com.android.billingclient.api. That client posts all its answers to the main looper, so each
 * step idles the looper before asserting. The first test buys without a purchase: a toast says
 * billing is unavailable, the screen stays open and the user is not pro. Back and the close button
 * each raise an exit alert; its negative button keeps the screen and its positive button finishes
 * it. The second test builds the screen first, because reportTestPurchase reports to the last
 * client built.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.subscribe.multiprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.ConfigManager;
import quavivik.bit.coloring.book.art.number.pixel.module.billing.PurchaseManager;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/** The subscription screen against the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PTSubscribeMultiPriceActivityTest {
    /**
     * Runs every task waiting on the main looper, where the billing client posts its setup and
     * purchase answers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidBuyLeavesTheScreenOpenAndTheExitAlertClosesIt() {
        PTSubscribeMultiPriceActivity activity = Robolectric.buildActivity(PTSubscribeMultiPriceActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.year_border_iv).performClick();
        activity.findViewById(R.id.free_trial_tv).performClick();
        idle();
        assertEquals(activity.getString(R.string.subscribe_billing_unavailable_sng), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(ConfigManager.getInstance().isProUser());

        activity.onBackPressed();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse("try again keeps the screen", activity.isFinishing());
        activity.findViewById(R.id.img_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(ConfigManager.getInstance().isProUser());
    }

    @Test
    public void aPurchaseReportedByTheStoreSetsProAndReturnsOk() {
        PTSubscribeMultiPriceActivity activity = Robolectric.buildActivity(PTSubscribeMultiPriceActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.month1_border_iv).performClick();
        // selectedIndex indexes PurchaseManager.skuIds, so picking the one-month item selects
        // subscription_month.
        assertEquals("subscription_month", PurchaseManager.skuIds[activity.selectedIndex]);
        activity.findViewById(R.id.free_trial_tv).performClick();
        idle();
        assertFalse(activity.isFinishing());

        // Called after the buy click, so the purchase reaches the listener the screen gave the
        // client it built.
        BillingClient.reportTestPurchase("subscription_month");
        idle();
        assertTrue(ConfigManager.getInstance().isProUser());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

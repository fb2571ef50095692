/*
 * Checks PhotoEditUtils' daily bonus and paint share dialogs on a live MainActivity, and that
 * featured items are not reordered. setUp builds the activity and drains its start intents, then
 * rewinds the bonus prefs and spends every coin, because starting the activity already signs in
 * for today. Tests then use signedBefore to set the last sign-in's day index and time, which
 * steers the streak. The payouts seen are 20 for day 1, 70 for day 4 and 200 for day 7, and the
 * coin totals add up across calls within a test.
 */
package app.photoedit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static app.dialog.PromptDialogTest.forgetFileProviderRoots;
import static app.dialog.PromptDialogTest.idle;
import static app.dialog.PromptDialogTest.tap;
import static app.dialog.PromptDialogTest.text;
import static app.dialog.PromptDialogTest.view;
import static app.dialog.PromptDialogTest.waitFor;
import static app.dialog.PromptDialogTest.write;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.feature.coin.AvatarLimitStore;
import app.paint.model.PaintItem;
import app.prefs.KeyValueStore;
import paint.file.util.PaintFileUtils;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.main.MainActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.subscribe.multiprice.PTSubscribeMultiPriceActivity;

/** Daily bonus and the paint share dialog, on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditUtilsTest {
    /**
     * The prefs file name; DAY and TIME are keys inside it.
     */
    private static final String BONUS = "sp_filename_daily_bonus";
    private static final String DAY = "sp_key_daily_bonus_last_signed_day_index";
    private static final String TIME = "sp_key_daily_bonus_last_signed_time";
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;

    private MainActivity host;

    @Before
    public void setUp() throws Exception {
        // Clears the file-provider roots held by the shared helper before a new activity is built.
        forgetFileProviderRoots();
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Pops every intent the startup queued, so later getNextStartedActivity calls see only the
        // test's own.
        while (shadowOf(host).getNextStartedActivity() != null) {
        }
        // The start signed today in: each test begins before any sign-in, with no coins.
        KeyValueStore.putLong(BONUS, TIME, 0L);
        KeyValueStore.putInt(BONUS, DAY, 0);
        AvatarLimitStore.getInstance().spendCoins(coins());
    }

    private static int coins() {
        return AvatarLimitStore.getInstance().getCoins();
    }

    /**
     * Sets the last sign-in to the given day index, hoursAgo hours back. For example, (3, 30) puts
     * it 30 × 3,600,000 ms in the past, inside the 24 to 47 hour window that continues the streak.
     */
    private static void signedBefore(int dayIndex, long hoursAgo) {
        KeyValueStore.putInt(BONUS, DAY, dayIndex);
        KeyValueStore.putLong(BONUS, TIME, System.currentTimeMillis() - hoursAgo * HOUR);
    }

    @Test
    public void dailyBonusPaysTodayHighlightsDaySevenAndWatchesAnAdForMore() throws Exception {
        // No sign-in is stored, so this is day 1 and pays 20.
        PhotoEditUtils.showDailyBonusDialog(host, false);
        assertEquals("+20coins!", text(R.id.add_coin_anim_tv));
        assertEquals("20", text(R.id.tv_common_coin));
        assertEquals(20, coins());
        assertEquals(1, KeyValueStore.getInt(BONUS, DAY, 0));

        tap(view(R.id.ok_tv));
        DailyBonusFragment more = (DailyBonusFragment) host.getSupportFragmentManager().findFragmentByTag("fragment_daily_bonus_more_coins_tag");
        assertNotNull(more);
        // The more-coins dialog is 83% of the screen width, truncated to an int.
        assertEquals((int) (host.getResources().getDisplayMetrics().widthPixels * 0.83f), more.getDialog().getWindow().getAttributes().width);
        tap(more.requireView().findViewById(R.id.watch_ad_tv));
        assertEquals("the rewarded video adds 20", 40, coins());
        tap(more.requireView().findViewById(R.id.close_iv));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("fragment_daily_bonus_more_coins_tag"));

        // Day index 6 signed 30 hours ago continues to day 7, which pays 200: 40 + 200 = 240.
        signedBefore(6, 30);
        PhotoEditUtils.showDailyBonusDialog(host, false);
        assertEquals("+200coins!", text(R.id.add_coin_anim_tv));
        assertEquals(240, coins());
        assertEquals(View.VISIBLE, view(R.id.day_7_checked_iv).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_title_day7).getVisibility());
        // Day 6 keeps its check mark after the streak moves on.
        assertEquals(View.VISIBLE, view(R.id.layout_day6).findViewById(R.id.daily_bonus_check_iv).getVisibility());
        assertEquals(7, KeyValueStore.getInt(BONUS, DAY, 0));
    }

    @Test
    public void dailyBonusRollsOverAfterADayAndRestartsAfterABreakOrAWeek() throws Exception {
        PhotoEditUtils.showDailyBonusDialog(host, false);
        Dialog first = ShadowDialog.getLatestDialog();
        // Same day: no automatic dialog; the home entry shows the claimed state and pays nothing.
        PhotoEditUtils.showDailyBonusDialog(host, false);
        // The same object is still latest, so the repeat call opened nothing new.
        assertSame(first, ShadowDialog.getLatestDialog());
        PhotoEditUtils.showDailyBonusDialog(host, true);
        assertEquals(View.GONE, view(R.id.ok_tv).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.coin_center_tv).getVisibility());
        // The home-entry view pays nothing, so coins stay at 20.
        assertEquals(20, coins());
        tap(view(R.id.coin_center_tv));
        assertNotNull("the claimed dialog leads to the task center", view(R.id.reward_video_item_view));

        // Less than 24 hours is still today's sign-in.
        signedBefore(3, 20);
        PhotoEditUtils.showDailyBonusDialog(host, false);
        // Still 20: the 20-hour sign-in counts as today.
        assertEquals(20, coins());
        // 24 to 47 hours continue the streak: day 4 pays 70.
        signedBefore(3, 30);
        PhotoEditUtils.showDailyBonusDialog(host, false);
        // 20 + 70 = 90.
        assertEquals(90, coins());
        assertEquals(4, KeyValueStore.getInt(BONUS, DAY, 0));
        // 48 hours or more break it: back to day 1.
        signedBefore(4, 50);
        PhotoEditUtils.showDailyBonusDialog(host, false);
        // Back to day 1: 90 + 20 = 110.
        assertEquals(110, coins());
        assertEquals(1, KeyValueStore.getInt(BONUS, DAY, 0));
        // A finished week starts over at day 1.
        signedBefore(7, 30);
        PhotoEditUtils.showDailyBonusDialog(host, false);
        assertEquals("+20coins!", text(R.id.add_coin_anim_tv));
        // After day 7 the week restarts at day 1: 110 + 20 = 130.
        assertEquals(130, coins());
        assertEquals(1, KeyValueStore.getInt(BONUS, DAY, 0));
    }

    @Test
    public void paintShareDialogSharesImageAndVideoAndSendsWatermarkRemovalToSubscription() throws Exception {
        String name = "p0001_1_1_0_1_0_0";
        // Slot 1 gets both a picture and a video; the video is why the video button and its
        // preview appear.
        File png = write(PaintFileUtils.getPaintPath(name, 1));
        write(PaintFileUtils.getVideoPath(name, 1));
        // The home gallery hands the picture as a file:// link.
        PhotoEditUtils.showShareDialog(host, "file://" + png.getPath(), "assets://animals/" + name, 1, true);
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, view(R.id.share_video_btn).getVisibility());
        // The preview is shown asynchronously, so the test polls for it.
        waitFor(() -> share.findViewById(R.id.share_video_view).getVisibility() == View.VISIBLE);

        tap(share.findViewById(R.id.share_img_btn));
        Intent chooser = shadowOf(host).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT, and its type tells an image share
        // from a video share.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        tap(share.findViewById(R.id.share_video_btn));
        chooser = shadowOf(host).getNextStartedActivity();
        assertEquals("video/mp4", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        assertEquals(View.VISIBLE, share.findViewById(R.id.remove_watermark_cl).getVisibility());
        tap(share.findViewById(R.id.remove_watermark_cl));
        assertEquals(PTSubscribeMultiPriceActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Going to the subscription screen also closes the share dialog.
        assertFalse(share.isShowing());

        // Wallpapers use the full-screen layout; without a video its button is disabled.
        String wallpaper = "p0007_12_3_0_1_0_0";
        PhotoEditUtils.showShareDialog(host, write(PaintFileUtils.getPaintPath(wallpaper, 2)).getPath(), "assets://wallpapers/" + wallpaper, 2, false);
        assertFalse(view(R.id.share_video_btn_iv).isEnabled());
        tap(view(R.id.share_img_btn_iv));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void featuredItemsAloneKeepTheirOrder() {
        List<PaintItem> list = Arrays.asList(new PaintItem("a_1_1_0_1_3_0", "f"), new PaintItem("b_1_1_0_1_3_0", "f"));
        for (int i = 0; i < 20; i++) {
            // Run 20 times so that a random reorder would be caught; with only these two items the
            // list must come back equal every time.
            assertEquals(list, PhotoEditUtils.shuffleFeaturedItems(list, 5));
        }
    }
}

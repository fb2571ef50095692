/*
 * Robolectric tests of PromptDialog's gates and dialogs, all shown on a MainActivity built in
 * setUp. setUp clears FileProvider's cached roots, starts the activity, drains the intents started
 * during launch and spends the start balance, so every test begins at zero coins with no pending
 * intent. The public static helpers are shared: view and text always read the most recently shown
 * dialog, so a test must open a dialog before reading it. opened consumes the next started intent,
 * so its calls must follow the order in which screens are started. Tests then follow a button tap
 * to the screen it starts, the coins it charges or pays, and the flags it stores in KeyValueStore.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.ConfigManager;
import app.feature.coin.AvatarLimitStore;
import app.feature.photoedit.back.PhotoEditBackListener;
import app.helper.avatar.AvatarUtils;
import app.paint.model.PaintItem;
import app.photoedit.util.PhotoEditUtils;
import app.prefs.KeyValueStore;
import paint.file.util.ClickThrottle;
import paint.file.util.PaintFileUtils;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.appcore.webview.PTWebViewActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.main.MainActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint.NumberPaintActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.subscribe.multiprice.PTSubscribeMultiPriceActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.taskcenter.TaskItemView;

/** Unlock gates, paint dialogs, task center, avatar share and the small dialogs, on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PromptDialogTest {
    // Sample paints under src/main/assets: field 4 is the number tag, field 5 the level.
    private static final PaintItem FREE = new PaintItem("p0001_1_1_0_1_0_0", "animals");
    /**
     * The level field is 1 here, a coin tier priced at 20.
     */
    private static final PaintItem COIN20 = new PaintItem("p0002_1_3_0_1_1_0", "animals");
    /**
     * The level field 2 is the video-unlock level.
     */
    private static final PaintItem VIDEO = new PaintItem("p0003_3_3_0_1_2_0", "flowers");
    /**
     * The level field 3 is the subscription-only level.
     */
    private static final PaintItem PRO = new PaintItem("p0004_10_3_0_1_3_1", "people");
    /**
     * The level field 11 is a coin tier priced at 30.
     */
    private static final PaintItem COIN30 = new PaintItem("p0006_4_1_0_0_11_0", "food");

    /**
     * Activity every dialog is attached to; its started intents are what opened reads.
     */
    private MainActivity host;

    @Before
    public void setUp() throws Exception {
        // This must run before the activity is built, so that no root cached for an earlier test's
        // data directory is reused.
        forgetFileProviderRoots();
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The empty loop drains every intent started during launch, so opened sees only screens
        // started by the test.
        while (shadowOf(host).getNextStartedActivity() != null) {
        }
        // Spending the whole balance leaves zero coins, which the arithmetic below assumes, e.g.
        // 35 added minus a 30 price leaves 5.
        AvatarLimitStore.getInstance().spendCoins(coins()); // the daily bonus of the start
    }

    /**
     * Runs every task queued on the main looper, including work posted by click handlers and
     * dialogs.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user tap: the double-tap guard is cleared first, as if time had passed. */
    public static void tap(View v) throws Exception {
        // The idle lets work posted by the handler finish, such as starting an activity or
        // dismissing the dialog.
        click(v);
        idle();
    }

    public static void click(View v) throws Exception {
        // lastClickTime is a static field, so it is read and set with a null target; resetting it
        // to 0 lets taps that follow each other quickly all get through.
        Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        // performClick returns false when the view has no listener, which fails the test here
        // instead of silently doing nothing.
        assertTrue("no click handler", v.performClick());
    }

    /** FileProvider caches its roots per authority; each test has its own data directory. */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is a static map, hence the null target; clearing it makes FileProvider build its
        // roots again for the current data directory.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart (about 5 seconds), idling the looper after each
        // sleep; the final assertion fails if the condition never became true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static <T extends View> T view(int id) {
        // This returns null if the latest dialog has no view with that id.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    public static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int coins() {
        return AvatarLimitStore.getInstance().getCoins();
    }

    /**
     * Each call removes one intent from the started queue, so checking two screens takes two
     * calls.
     */
    private Intent opened(Class<?> screen) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The paint sheet as HomeAvatarFragment joins it: currentPaint, tags, the two color buttons. */
    private View sheet(PaintItem item) {
        // The listeners below call the same handlers the fragment wires, with the host passed as
        // the activity.
        PromptDialog sheet = new PromptDialog(host, true);
        sheet.currentPaint = item;
        View view = View.inflate(sheet.context, R.layout.dialog_art_more_paint_lut, null);
        sheet.dialog.setContentView(view);
        view.findViewById(R.id.number_color_cl).setOnClickListener(v -> sheet.onNumberColorClick(host, view, v));
        view.findViewById(R.id.custom_color_cl).setOnClickListener(v -> sheet.onCustomColorClick(host, view, v));
        // This sets the badges from the paint's name; the returned view lets tests click the color
        // buttons and check them.
        sheet.bindPaintTags(item, view);
        sheet.show();
        return view;
    }

    /**
     * Three arbitrary bytes are enough, because the tests only check whether the file exists or is
     * found.
     */
    public static File write(String path) throws Exception {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void coinGateChargesThePriceItShowsStoresTheFlagAndOpensTheEditor() throws Exception {
        PromptDialog.openPaint(host, COIN30, 2, 11, false);
        // The level 11 paint shows its price of 30 before any tap.
        assertEquals("30", text(R.id.coin_purchase_tv));
        tap(view(R.id.coin_purchase_ll));
        // Not enough coins: nothing charged, the not-enough dialog offers subscription and tasks.
        assertEquals(0, coins());
        // The not-enough dialog is now the latest one, so view reads its buttons.
        assertNotNull(view(R.id.task_center_btn));
        tap(view(R.id.subscription_btn));
        opened(PTSubscribeMultiPriceActivity.class);

        // 35 coins cover the 30 price, leaving 5.
        AvatarLimitStore.getInstance().addCoins(35);
        PromptDialog.openPaint(host, COIN30, 2, 11, false);
        Dialog purchase = ShadowDialog.getLatestDialog();
        tap(view(R.id.coin_purchase_ll));
        assertEquals(5, coins());
        // The flag is read with a default of true, so false proves that the purchase wrote it.
        assertFalse(KeyValueStore.getBoolean("sp_filename_resource", COIN30.name, true));
        assertEquals("assets://food/p0006_4_1_0_0_11_0", opened(FreePaintSvgActivity.class).getStringExtra("key_paint_svg_original_path"));
        assertFalse(purchase.isShowing());

        // Bought: the next tap opens at once and charges nothing.
        PromptDialog.openPaint(host, COIN30, 2, 11, false);
        // No new dialog is shown: the purchase dialog from before stays the latest one.
        assertSame(purchase, ShadowDialog.getLatestDialog());
        opened(FreePaintSvgActivity.class);
        assertEquals(5, coins());
    }

    @Test
    public void unlockButtonsPlayTheVideoOrOpenTheSubscriptionOrChargeCoins() throws Exception {
        View video = sheet(VIDEO);
        assertEquals(View.VISIBLE, video.findViewById(R.id.custom_color_watch_video_iv).getVisibility());
        // click without idle: the editor is only started once the looper runs the video's
        // completion.
        click(video.findViewById(R.id.custom_color_cl));
        assertNull("the editor waits for the video", shadowOf(host).getNextStartedActivity());
        idle();
        assertEquals("assets://flowers/p0003_3_3_0_1_2_0", opened(FreePaintSvgActivity.class).getStringExtra("key_paint_svg_original_path"));

        // The level 3 paint needs a subscription, so the number button opens the subscribe screen.
        tap(sheet(PRO).findViewById(R.id.number_color_cl));
        opened(PTSubscribeMultiPriceActivity.class);

        // 25 coins minus the 20 price leaves 5.
        AvatarLimitStore.getInstance().addCoins(25);
        tap(sheet(COIN20).findViewById(R.id.number_color_cl));
        assertEquals("20", text(R.id.coin_purchase_tv));
        tap(view(R.id.coin_purchase_ll));
        assertEquals(5, coins());
        assertFalse(KeyValueStore.getBoolean("sp_filename_resource", COIN20.name, true));
        assertEquals("assets://animals/p0002_1_3_0_1_1_0", opened(NumberPaintActivity.class).getStringExtra("key_paint_svg_original_path"));
        // Bought: the badge is gone and the button opens the editor without a dialog.
        View again = sheet(COIN20);
        // After purchase the paint badge is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.paint_tag_iv).getVisibility());
        tap(again.findViewById(R.id.number_color_cl));
        opened(NumberPaintActivity.class);
        assertEquals(5, coins());
    }

    @Test
    public void proUsersPassEveryGate() throws Exception {
        // A subscribed user skips every gate, so no badge, video or price dialog appears.
        ConfigManager.getInstance().setSubscribed(true);
        View pro = sheet(PRO);
        assertEquals(View.GONE, pro.findViewById(R.id.paint_tag_iv).getVisibility());
        tap(pro.findViewById(R.id.number_color_cl));
        opened(NumberPaintActivity.class);

        PromptDialog.openPaint(host, COIN30, 2, 11, false);
        opened(FreePaintSvgActivity.class);
        // Opening a coin paint as a subscriber leaves the balance at zero.
        assertEquals(0, coins());
    }

    @Test
    public void paintedDialogsContinueSwitchRepaintAndDelete() throws Exception {
        // With no saved work, the painted dialog's number button starts the number editor.
        PromptDialog.openPaint(host, FREE, 2, 0, false);
        tap(view(R.id.number_color_btn));
        opened(NumberPaintActivity.class);

        File work = write(PaintFileUtils.getPaintPath(FREE.name, 2));
        PromptDialog.openPaint(host, FREE, 2, 0, false);
        tap(view(R.id.continue_btn));
        assertEquals("file://" + work.getPath(), opened(FreePaintSvgActivity.class).getStringExtra("key_paint_my_art_file_path"));

        PromptDialog.openPaint(host, FREE, 2, 0, false);
        tap(view(R.id.paint_type_btn));
        opened(NumberPaintActivity.class);

        PromptDialog.openPaint(host, FREE, 2, 0, false);
        tap(view(R.id.repaint_tv));
        // The repaint confirmation panel appears in the same dialog before anything starts.
        assertEquals(View.VISIBLE, view(R.id.rl_restart).getVisibility());
        tap(view(R.id.tv_restart_ok));
        assertEquals("assets://animals/p0001_1_1_0_1_0_0", opened(FreePaintSvgActivity.class).getStringExtra("key_paint_svg_original_path"));
        // Confirming the repaint deletes the saved work and opens the paint from its asset path.
        assertFalse("repaint starts from scratch", work.exists());

        // Type -1 reads the last paint type, 2 by default, and deletes that work.
        write(work.getPath());
        new PromptDialog(host, true).showPaintedDialog(host, FREE, -1);
        Dialog painted = ShadowDialog.getLatestDialog();
        tap(view(R.id.delete_tv));
        tap(view(R.id.tv_delete_ok));
        assertFalse(work.exists());
        assertFalse(painted.isShowing());
    }

    @Test
    public void finishedDialogSharesAndSavesTheImageAndTheVideo() throws Exception {
        // A finished type 1 work has a PNG and a sibling MP4 under the same name.
        File png = write(PaintFileUtils.getPaintPath(FREE.name, 1));
        write(png.getPath().replace(".png", ".mp4"));
        PromptDialog.openPaint(host, FREE, 1, 0, true);

        tap(view(R.id.share_img_btn));
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        tap(view(R.id.share_video_btn));
        chooser = shadowOf(host).getNextStartedActivity();
        assertEquals("video/mp4", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Each share pays its task reward of 20, so two shares give 40.
        assertEquals("both share tasks paid", 40, coins());

        ShadowToast.reset();
        tap(view(R.id.save_img_btn));
        // The gallery save finishes with a toast, so the test waits up to about 5 seconds for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The gallery entry is made; the success toast needs java.io opened to Robolectric on JDK 17.
        android.content.ContentValues entry = shadowOf(host.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The gallery entry is named after the paint with the type suffix, here "-1".
        assertEquals("p0001_1_1_0_1_0_0-1.png", entry.getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/png", entry.getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE));

        tap(view(R.id.repaint_tv));
        tap(view(R.id.tv_restart_ok));
        // A type 1 repaint opens the number editor, where the type 2 repaint above opened
        // FreePaintSvgActivity.
        opened(NumberPaintActivity.class);
    }

    @Test
    public void taskCenterShowsEachTaskStateAndTheLiveCoinLabel() throws Exception {
        // The listener count is saved so the end of the test can check that closing a center
        // removes its listener.
        int listeners = AvatarLimitStore.getInstance().coinListeners.size();
        // Marking the share task done pays 20 coins, which the label then shows.
        AvatarUtils.markTaskDone("ShareOnePic", true);
        new PromptDialog(host, true).showTaskCenter(host, false);
        Dialog center = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, ((TaskItemView) view(R.id.color_share_pic_item_view)).doneView.getVisibility());
        assertEquals(View.VISIBLE, ((TaskItemView) view(R.id.reward_video_item_view)).goView.getVisibility());
        assertEquals("20", text(R.id.tv_common_coin));
        AvatarLimitStore.getInstance().addCoins(5);
        // The coin label updates through a listener, so the looper must run before the label reads
        // 25.
        idle();
        assertEquals("25", text(R.id.tv_common_coin));

        tap(view(R.id.color_share_pic_item_view));
        assertEquals(host.getString(R.string.task_has_done_sng), ShadowToast.getTextOfLatestToast());
        tap(view(R.id.reward_video_item_view));
        // 25 plus the video task's reward of 20 gives 45, and the center closes itself.
        assertEquals(45, coins());
        assertTrue(AvatarUtils.isTaskRewarded("RewardVideo"));
        assertFalse(center.isShowing());

        new PromptDialog(host, true).showTaskCenter(host, false);
        assertEquals(View.VISIBLE, ((TaskItemView) view(R.id.reward_video_item_view)).doneView.getVisibility());
        tap(view(R.id.number_color_one_pic_item_view));
        String path = opened(NumberPaintActivity.class).getStringExtra("key_paint_svg_original_path");
        // The number-paint task opens a tagged paint, checked by its file name without the
        // extension.
        assertTrue(path, PaintFileUtils.isTaggedPaint(PaintFileUtils.getFileNameWithoutExtension(path)));

        new PromptDialog(host, true).showTaskCenter(host, false);
        tap(view(R.id.subscription_banner_iv));
        opened(PTSubscribeMultiPriceActivity.class);
        new PromptDialog(host, true).showTaskCenter(host, false);
        tap(view(R.id.img_close));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("every closed center dropped its coin listener", listeners, AvatarLimitStore.getInstance().coinListeners.size());
    }

    @Test
    public void taskDoneStateLastsOneDayAndPaysOnce() throws Exception {
        // Task state is stored as "date,state"; a Done entry from a past date counts as open
        // again.
        KeyValueStore.putString("sp_filename_task_center", "RewardVideo", "2000-01-01,Done");
        KeyValueStore.putString("sp_filename_task_center", "ShareOnePic", PaintFileUtils.getTodayDate() + ",Not_Done");
        new PromptDialog(host, true).showTaskCenter(host, false);
        assertEquals("yesterday's task is open again", View.VISIBLE, ((TaskItemView) view(R.id.reward_video_item_view)).goView.getVisibility());
        assertEquals(View.VISIBLE, ((TaskItemView) view(R.id.color_share_pic_item_view)).goView.getVisibility());

        AvatarUtils.markTaskDone("RewardVideo", true);
        // The second call on the same day pays nothing, so the balance stays at one reward of 20.
        AvatarUtils.markTaskDone("RewardVideo", true);
        assertEquals("paid once per day", 20, coins());
        assertTrue(AvatarUtils.isTaskRewarded("RewardVideo"));

        ConfigManager.getInstance().setSubscribed(true);
        AvatarUtils.markTaskDone("ShareOnePic", true);
        // While subscribed, marking a task done leaves the balance unchanged.
        assertEquals("pro users earn no task coins", 20, coins());
        new PromptDialog(host, true).showTaskCenter(host, false);
        assertEquals(View.VISIBLE, ((TaskItemView) view(R.id.color_save_pics_item_view)).doneView.getVisibility());
    }

    @Test
    public void coinPricesFollowTheLevelInTheName() throws Exception {
        // Pairs of level and coin price; for example, level 12 gives the name "p9_1_1_0_0_12_0"
        // and a price of 50.
        int[][] tiers = {{1, 20}, {11, 30}, {12, 50}, {13, 80}, {14, 100}};
        for (int[] tier : tiers) {
            PaintItem item = new PaintItem("p9_1_1_0_0_" + tier[0] + "_0", "food");
            assertTrue(PhotoEditUtils.isHighTier(tier[0]));
            PromptDialog.openPaint(host, item, 2, tier[0], false);
            assertEquals(String.valueOf(tier[1]), text(R.id.coin_purchase_tv));
            // The unlock buttons price the same paint from its name, with the "-state" part cut.
            new PromptDialog(host, 0.83f, 0f).showCoinPurchaseDialog(PhotoEditUtils.getSvgPreviewPath(item.name + "-2"), 0, -1, null);
            assertEquals(String.valueOf(tier[1]), text(R.id.coin_purchase_tv));
        }
        // Free, video and pro levels are no coin tiers: level 0 opens at once.
        assertFalse(PhotoEditUtils.isHighTier(0) || PhotoEditUtils.isHighTier(2) || PhotoEditUtils.isHighTier(3));
        Dialog last = ShadowDialog.getLatestDialog();
        PromptDialog.openPaint(host, new PaintItem("p9_1_1_0_0_0_0", "food"), 2, 0, false);
        // A level 0 paint shows no new dialog and starts the editor directly.
        assertSame(last, ShadowDialog.getLatestDialog());
        opened(FreePaintSvgActivity.class);
    }

    @Test
    public void avatarShareWatermarksForNonProAndOffersTheTemplateStrip() throws Exception {
        // A 64x64 PNG in the share directory is the picture to share.
        File pose = new File(PaintFileUtils.getShareCommonDir(), "pose.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(pose)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        PromptDialog share = new PromptDialog(host, true);
        share.showAvatarShareDialog(host, pose.getPath(), true);
        // The watermarked copy is made in the background, so the test waits until the current path
        // ends in "pose_watermark.png".
        waitFor(() -> share.currentImagePath.endsWith("pose_watermark.png"));
        assertTrue(new File(share.currentImagePath).exists());
        RecyclerView strip = share.dialog.findViewById(R.id.share_more_img_rv);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(strip.getAdapter().getItemCount() > 0);

        tap(share.dialog.findViewById(R.id.share_img_btn));
        Intent chooser = shadowOf(host).getNextStartedActivity();
        String stream = String.valueOf(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared stream points to a watermarked file whose name contains "pose_watermark_".
        assertTrue(stream, stream.contains("pose_watermark_"));
        tap(share.dialog.findViewById(R.id.remove_watermark_cl));
        opened(PTSubscribeMultiPriceActivity.class);

        ConfigManager.getInstance().setSubscribed(true);
        PromptDialog proShare = new PromptDialog(host, true);
        // For a subscriber, the remove-watermark button is hidden and the current path stays the
        // original picture.
        proShare.showAvatarShareDialog(host, pose.getPath(), false);
        assertEquals(View.GONE, proShare.dialog.findViewById(R.id.remove_watermark_cl).getVisibility());
        assertEquals(pose.getPath(), proShare.currentImagePath);
    }

    @Test
    public void hintGuideGenderAndLimitDialogs() throws Exception {
        new PromptDialog(host).showGradualModeHint();
        Dialog hint = ShadowDialog.getLatestDialog();
        ((CheckBox) view(R.id.checkbox_dontshow)).setChecked(true);
        // The hint's button has no id to read, so it is found in the window by its platform OK
        // label.
        tap(button(hint.getWindow().getDecorView(), host.getString(android.R.string.ok)));
        assertFalse(host.getSharedPreferences("Quavivik_SP", 0).getBoolean("gradual_model", true));
        new PromptDialog(host).showGradualModeHint();
        assertSame("not shown again", hint, ShadowDialog.getLatestDialog());

        new PromptDialog(host, true).showInstagramGuide();
        tap(view(R.id.ins_guide_btn_tv));
        opened(PTWebViewActivity.class);

        List<String> picked = new ArrayList<>();
        new PromptDialog(host, 1f, 0).showGenderSelectDialog(() -> picked.add("boy"), () -> picked.add("girl"));
        // Picking girl runs only the second callback and closes the dialog.
        tap(view(R.id.ll_girl));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        new PromptDialog(host).showAvatarCoinLimitDialog(v -> picked.add("coin"));
        // The coin limit dialog shows 200.
        assertEquals("200", text(R.id.coin_tv));
        tap(view(R.id.button_ll));
        new PromptDialog(host).showAvatarProLimitDialog(v -> picked.add("pro"));
        tap(view(R.id.button_tv));
        // The callbacks ran in order: girl, then coin, then pro.
        assertEquals("[girl, coin, pro]", picked.toString());
    }

    @Test
    public void borderRepaintBackAndRateDialogsReportTheChoice() throws Exception {
        List<String> picked = new ArrayList<>();
        new PromptDialog(host).showAddBorderDialog((index, top, bottom, left, right) -> picked.add(index + ":" + top), PhotoEditUtils.buildBorderList());
        RecyclerView borders = view(R.id.add_border_recyclerview);
        // The RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(3) would be null without these calls.
        borders.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        borders.layout(0, 0, 900, 1600);
        tap(borders.getChildAt(3));
        tap(view(R.id.add_border_ok_tv));
        // Border index 3 reports a top inset of 20 dp, converted to pixels for the host.
        assertEquals("3:" + PaintFileUtils.dpToPx(host, 20f), picked.get(0));

        new PromptDialog(host).showRepaintDialog(v -> picked.add("repaint"));
        tap(view(R.id.button1));
        new PromptDialog(host).showPhotoEditBack(new PhotoEditBackListener() {
            @Override
            public void onCancel() {
                picked.add("cancel");
            }

            @Override
            public void onDiscard() {
                picked.add("discard");
            }
        });
        tap(view(R.id.positive_btn));
        // The list from index 1 skips the border entry; the back dialog's positive button reports
        // discard, not cancel.
        assertEquals("[repaint, discard]", picked.subList(1, picked.size()).toString());

        PhotoEditUtils.showRateDialog(host);
        tap(view(R.id.btn_dialog_no));
        // Declining the rate dialog raises the cancel count from 0 to 1.
        assertEquals(1, KeyValueStore.getInt("sp_key_rate_alert_cancel_count", 0));
        PhotoEditUtils.showRateDialog(host);
        tap(view(R.id.btn_dialog_ok));
        assertTrue(KeyValueStore.getBoolean("sp_key_rate_alert_comment_clicked", false));
        // Agreeing sets the comment-clicked flag and shows the store-not-installed toast.
        assertEquals(host.getString(R.string.rate_alert_gp_not_install_sng), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search for the first Button whose text equals the label, or null. CheckBox is
     * skipped because it is itself a Button subclass and could carry the same text.
     */
    private static Button button(View root, String label) {
        if (root instanceof Button && !(root instanceof CheckBox) && label.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Covers the paint by number screen on a 100x100 sample. It checks the colour strip, which marks
 * the regions of the selected colour and moves on as each colour is completed. It also checks that
 * progress is saved on back and restored on reopen, and the hint bulb with its free count, coin
 * purchase and unlimited use for subscribers. The save, share and replay video exports are
 * covered, as is a paint missing from the assets. Taps are placed by mapping a known inner point
 * of each region through the view's two matrices, so they hit the right region wherever the
 * picture was fitted or panned.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgActivityTest.assertCloseColor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.ConfigManager;
import app.feature.coin.AvatarLimitStore;
import app.paint.model.PaintItem;
import app.photoedit.util.PhotoEditUtils;
import app.prefs.KeyValueStore;
import paint.file.util.ClickThrottle;
import paint.file.util.PaintFileUtils;
import paint.region.ColorRegionLoader;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgPath;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint.view.SvgCustomView;

/**
 * Paint by number on the sample animals/p0001 (100x100; colours #8FD3F4 on id00001/7/8, then
 * #7CC576, #F4A261, #C0392B, #8D5524, #FFD54F on id00002..6).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // region hit-testing (Path/Region) and the exported png
public class NumberPaintActivityTest {
    /**
     * The paint's file name; exports go to My Art as NAME-1.png and progress to
     * Progress/NAME-1.txt.
     */
    private static final String NAME = "p0001_1_1_0_1_0_0";
    private static final String PAINT = "assets://animals/" + NAME;
    /** A point of region id0000<n+1> where it is the top-most one. */
    private static final float[][] INSIDE = {{10, 10}, {10, 90}, {30, 65}, {50, 30}, {50, 70}, {86, 14}, {35, 51}, {65, 51}};

    /**
     * Runs before each test and resets state that outlives a single test.
     */
    @Before
    public void forgetEarlierProgress() {
        ColorRegionLoader.clearNumberPaint(PAINT); // progress is cached per process
        // Tests start as non-subscribers; the hint test turns the subscription on.
        ConfigManager.getInstance().setSubscribed(false);
        // The finger guide was seen before: its Lottie player needs okio, which the build leaves out.
        KeyValueStore.putBoolean("sp_filename_paint", "sp_key_number_paint_guide_show", true);
    }

    /**
     * Same polling as FreePaintSvgActivityTest.waitFor: 10 ms steps, the main looper idled each
     * round, and failure after 20 seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void drainWrites() throws Exception {
        // Awaits an empty writer task so exports and progress writes queued ahead of it are done,
        // then runs the callbacks they posted.
        ColorRegionLoader.writer.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the screen the way the catalogue does, through PhotoEditUtils.openNumberPaint. */
    private static NumberPaintActivity open() throws InterruptedException {
        NumberPaintActivity activity = start(NAME);
        // Waits for both the parsed SVG and the colour strip's adapter, which arrive after setup;
        // taps and strip checks need both.
        waitFor(() -> activity.svgCustomView.parsed && activity.colorAdapter != null);
        assertTrue(activity.svgCustomView.getWidth() > 0);
        return activity;
    }

    private static NumberPaintActivity start(String name) {
        // A plain Activity is the caller. The intent openNumberPaint starts is read back, and its
        // path extra is checked to be the asset path built from the name.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoEditUtils.openNumberPaint(caller, new PaintItem(name, "animals"), false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals("assets://animals/" + name, intent.getStringExtra("key_paint_svg_original_path"));
        return Robolectric.buildActivity(NumberPaintActivity.class, intent).setup().get();
    }

    private static SvgPath path(NumberPaintActivity activity, String id) {
        return activity.svgCustomView.getSvgData().findPath(id);
    }

    /** Taps the view where the paint's point of region id is shown. */
    private static void tap(SvgCustomView view, String id) {
        // The point goes through drawMatrix, which fits the paint to the view, then through
        // zoomMatrix, which holds pans and zooms, so taps follow a moved picture. For "id00003",
        // substring(2) is "00003", giving 3 and INSIDE[2] = (30, 65).
        Matrix matrix = new Matrix(view.drawMatrix);
        matrix.postConcat(view.zoomMatrix);
        float[] p = INSIDE[Integer.parseInt(id.substring(2)) - 1].clone();
        matrix.mapPoints(p);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        // Idling lets the fill's posted work run before the caller checks colours.
        ShadowLooper.idleMainLooper();
    }

    /**
     * One flag per region id00001..id00008, true where the region is marked for the selected
     * colour.
     */
    private static boolean[] grayed(NumberPaintActivity activity) {
        boolean[] marks = new boolean[8];
        for (int i = 0; i < 8; i++) {
            marks[i] = path(activity, "id0000" + (i + 1)).grayed;
        }
        return marks;
    }

    /**
     * Maps a paint point to the export: 10 * 20.48 = 204.8, which rounds to pixel 205.
     */
    private static int pixel(File png, float svgX, float svgY) throws Exception {
        try (FileInputStream in = new FileInputStream(png)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The export is 2048 square for the 100x100 paint.
            return bitmap.getPixel(Math.round(svgX * 20.48f), Math.round(svgY * 20.48f));
        }
    }

    @Test
    public void selectingAColourMarksItsRegionsTapsFillThemAndTheLastColourFinishes() throws Exception {
        NumberPaintActivity activity = open();
        SvgCustomView view = activity.svgCustomView;
        // The strip lists each colour once: #8FD3F4 appears a single time even though three
        // regions use it.
        assertEquals(Arrays.asList("#8FD3F4", "#7CC576", "#F4A261", "#C0392B", "#8D5524", "#FFD54F"), activity.colorAdapter.colors);
        // The first colour starts selected: its three regions are marked.
        assertEquals("#8FD3F4", activity.selectedColor);
        assertTrue(Arrays.equals(new boolean[]{true, false, false, false, false, false, true, true}, grayed(activity)));

        // Tapping the second swatch selects green; an unmarked region ignores a tap.
        RecyclerView strip = activity.findViewById(R.id.number_paint_color_pick_rv);
        // The strip's second child is the green swatch; clicking it moves the marks to green's
        // single region.
        strip.getChildAt(1).performClick();
        assertEquals("#7CC576", activity.selectedColor);
        assertTrue(Arrays.equals(new boolean[]{false, true, false, false, false, false, false, false}, grayed(activity)));
        tap(view, "id00001");
        // Blue region id00001 is not marked for green, so the tap leaves it unfilled and fillColor
        // still differs from targetColor.
        assertNotEquals(path(activity, "id00001").targetColor, path(activity, "id00001").fillColor);

        // A drag pans the picture and paints nothing; taps then follow the moved picture.
        float[] green = INSIDE[1].clone();
        // The drag starts over green's region, as placed by drawMatrix.
        view.drawMatrix.mapPoints(green);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, green[0], green[1], 0));
        // A 60 pixel move to the right between DOWN and UP turns the gesture into a pan.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, green[0] + 60, green[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, green[0] + 60, green[1], 0));
        // Mapping the origin through zoomMatrix gives the pan: x moved right and y is unchanged.
        float[] moved = {0, 0};
        view.zoomMatrix.mapPoints(moved);
        assertTrue(moved[0] > 0 && moved[1] == 0);
        // No region is recorded as filled; the drag ended over green's region without painting it.
        assertTrue(ColorRegionLoader.parseColorList(PAINT).isEmpty());

        // Green has one region: filling it completes the colour and the strip moves on.
        tap(view, "id00002");
        assertEquals(Color.parseColor("#7CC576"), path(activity, "id00002").fillColor);
        assertTrue(ColorRegionLoader.parseColorList(PAINT).contains("id00002"));
        // Green's only region is done, so green leaves the strip and the selection goes back to
        // blue, whose regions are marked again.
        assertFalse(activity.colorAdapter.colors.contains("#7CC576"));
        assertEquals("#8FD3F4", activity.colorAdapter.selectedColor);
        assertTrue(path(activity, "id00001").grayed);

        // Paint the rest colour by colour as the strip offers them.
        while (!activity.colorAdapter.colors.isEmpty()) {
            int target = Color.parseColor(activity.colorAdapter.selectedColor);
            for (SvgPath svgPath : view.getSvgPathDataList()) {
                if (svgPath.targetColor == target) {
                    tap(view, svgPath.pathId);
                    assertEquals(svgPath.pathId, target, svgPath.fillColor);
                }
            }
        }
        // All eight regions are recorded, and finishing shows both the toast and the success
        // animation.
        assertEquals(8, ColorRegionLoader.parseColorList(PAINT).size());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.paint_number_finished_sng)));
        assertEquals(View.VISIBLE, activity.successAnimView.getVisibility());
    }

    @Test
    public void progressIsStoredRestoredOnReopenAndBackExportsMyArt() throws Exception {
        NumberPaintActivity activity = open();
        // id00001, id00007 and id00008 are the blue regions, marked at start, so these three taps
        // fill them.
        tap(activity.svgCustomView, "id00001");
        tap(activity.svgCustomView, "id00007");
        tap(activity.svgCustomView, "id00008");
        assertEquals("37%", ColorRegionLoader.getPercentText(PAINT)); // 3 of 8 regions

        // Back saves and closes; the export and the progress record are written on the writer,
        // hence drainWrites before the checks.
        activity.findViewById(R.id.number_paint_back_iv).performClick();
        drainWrites();
        assertTrue(activity.isFinishing());
        File png = new File(PaintFileUtils.getMyArtPath(), NAME + "-1.png");
        assertTrue(png.exists());
        // id00001 at (10, 10) exported blue; id00002 at (10, 90) was not painted and stays white.
        assertCloseColor(Color.parseColor("#8FD3F4"), pixel(png, 10, 10));
        assertCloseColor(Color.WHITE, pixel(png, 10, 90));
        // The last-paint record for NAME holds 1, the same number as the -1 suffix of the export.
        assertEquals(1, KeyValueStore.getInt("sp_filename_last_paint", NAME, -1));
        // The finished regions are on disk for the next session.
        String record = new String(Files.readAllBytes(new File(PaintFileUtils.getQuavivikDir(), "Progress/" + NAME + "-1.txt").toPath()));
        // The record holds one region id per line.
        assertEquals(Arrays.asList("id00001", "id00007", "id00008"), Arrays.asList(record.trim().split("\n")));

        // Opened again: the finished regions are filled and their colour left the strip.
        NumberPaintActivity again = open();
        assertEquals(Color.parseColor("#8FD3F4"), path(again, "id00007").fillColor);
        assertNotEquals(path(again, "id00002").targetColor, path(again, "id00002").fillColor);
        assertEquals(Arrays.asList("#7CC576", "#F4A261", "#C0392B", "#8D5524", "#FFD54F"), again.colorAdapter.colors);
        assertEquals("#7CC576", again.selectedColor);
        assertEquals("37%", ColorRegionLoader.getPercentText(PAINT));
    }

    @Test
    public void loadingThePaintAgainFitsItOnceAndAHintCentresItsRegionWhereverTheViewBoxStarts() throws Exception {
        NumberPaintActivity activity = open();
        SvgCustomView view = activity.svgCustomView;
        // Keeps the fitted matrix as text to compare after reloading.
        String fit = view.drawMatrix.toShortString();
        view.setSvgResource(PAINT);
        // Two loads in a row start two parse threads; the first is kept so the wait covers both.
        Thread first = view.parseThread;
        view.setSvgResource(PAINT);
        waitFor(() -> view.parsed && !first.isAlive() && !view.parseThread.isAlive());
        ShadowLooper.idleMainLooper();
        // The matrix equals the first fit, so the fit was applied once and not stacked by each
        // load.
        assertEquals(fit, view.drawMatrix.toShortString());
        float[] p = {30, 70};
        view.drawMatrix.mapPoints(p);
        // Applying drawMatrix and then inverseMatrix must return the point, so the inverse is kept
        // in step with the fit: (30, 70) comes back within 0.01.
        view.inverseMatrix.mapPoints(p);
        assertEquals(30, p[0], 0.01f);
        assertEquals(70, p[1], 0.01f);

        view.getSvgData().bounds.offset(40, 40); // as if the viewBox were "40 40 100 100"
        // fitToRect is given the rectangle 50..70 x 50..60. Its centre (60, 55) must show at the
        // view's centre within half a pixel, even with the bounds shifted.
        view.fitToRect(new RectF(50, 50, 70, 60));
        float[] c = {60, 55};
        view.drawMatrix.mapPoints(c);
        assertEquals(view.getWidth() / 2f, c[0], 0.5f);
        assertEquals(view.getHeight() / 2f, c[1], 0.5f);
    }

    private static int hints() {
        // Hints left to use; 2 when nothing is stored, which is what a new user sees.
        return KeyValueStore.getInt("sp_filename_number_paint", "sp_key_number_paint_bulb_tip_count", 2);
    }

    /** Taps the "one hint" tile as a user would, past the double-tap guard. */
    private static void tapTile(Dialog dialog) throws Exception {
        // ClickThrottle keeps the last click time in a static field. Setting it to 0 makes the
        // next click count as the first, so the tile click is not dropped as a double tap.
        Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        dialog.findViewById(R.id.bulb_tips_item_1_view).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void twoFreeHintsThenTheCoinDialogAtTwentyCoinsAHintAndProIsUnlimited() throws Exception {
        NumberPaintActivity activity = open();
        SvgCustomView view = activity.svgCustomView;
        TextView count = activity.findViewById(R.id.number_paint_bulb_tip_description_tv);
        View coinIcon = activity.findViewById(R.id.number_paint_bulb_tip_coin_iv);
        View bulb = activity.findViewById(R.id.number_paint_bulb_tip_fl);
        assertEquals("2", count.getText().toString());
        // A frame is drawn before the user asks for a hint: the marked unfilled regions are known.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        // The first bulb click uses a free hint: the count drops from 2 to 1 and the view frames
        // one of the three marked blue regions.
        bulb.performClick();
        // The hint frames one of the marked regions: its centre comes to the middle of the view.
        boolean centred = false;
        for (String id : new String[]{"id00001", "id00007", "id00008"}) {
            RectF box = new RectF();
            // Each candidate's bounding-box centre is mapped through drawMatrix; one of them must
            // land within 2 pixels of the view's middle.
            path(activity, id).path.computeBounds(box, true);
            float[] c = {box.centerX(), box.centerY()};
            view.drawMatrix.mapPoints(c);
            centred |= Math.abs(c[0] - view.getWidth() / 2f) < 2 && Math.abs(c[1] - view.getHeight() / 2f) < 2;
        }
        assertTrue(centred);
        assertEquals("1", count.getText().toString());
        // The second free hint uses up the count: the stored value becomes 0, the number is hidden
        // and the coin icon shows.
        bulb.performClick();
        assertEquals(0, hints());
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.VISIBLE, coinIcon.getVisibility());

        // Out of hints: the coin dialog. One coin short buys nothing; 20 coins buy one hint.
        AvatarLimitStore.getInstance().addCoins(19);
        bulb.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tapTile(dialog);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.task_center_coin_not_enough_sng)));
        assertEquals(19, AvatarLimitStore.getInstance().getCoins());
        assertEquals(0, hints());
        // One more coin makes 20; the second dialog's tile spends all of it and the count shows 1
        // again.
        AvatarLimitStore.getInstance().addCoins(1);
        bulb.performClick();
        tapTile(ShadowDialog.getLatestDialog());
        assertEquals(0, AvatarLimitStore.getInstance().getCoins());
        assertEquals(1, hints());
        assertEquals("1", count.getText().toString());

        // Pro: a hint with no count left, no dialog and nothing charged.
        KeyValueStore.putInt("sp_filename_number_paint", "sp_key_number_paint_bulb_tip_count", 0);
        ConfigManager.getInstance().setSubscribed(true);
        // The newest dialog is kept so the check below can tell that no new dialog opened.
        Dialog last = ShadowDialog.getLatestDialog();
        // Resetting drawMatrix to identity lets the check see that the hint still framed a region.
        view.drawMatrix.reset();
        bulb.performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertFalse(view.drawMatrix.isIdentity());
        // The stored count stays 0; a subscriber's hint is not taken from it.
        assertEquals(0, hints());
    }

    @Test
    public void closingTheBuyHintsDialogLetsGoOfItsCoinListener() throws Exception {
        NumberPaintActivity activity = open();
        // With no hints left, the bulb opens the buy dialog.
        KeyValueStore.putInt("sp_filename_number_paint", "sp_key_number_paint_bulb_tip_count", 0);
        // Counts the coin listeners before the dialog opens; after closing, the list must be back
        // to that size, so no listener is left behind.
        int listeners = AvatarLimitStore.getInstance().coinListeners.size();
        activity.findViewById(R.id.number_paint_bulb_tip_fl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(listeners, AvatarLimitStore.getInstance().coinListeners.size());
    }

    @Test
    public void saveWritesMyArtAndTheGalleryAndShareOpensTheShareDialog() throws Exception {
        NumberPaintActivity activity = open();
        tap(activity.svgCustomView, "id00001");
        // Save exports NAME-1.png to My Art and also inserts a gallery entry under the same
        // display name.
        activity.findViewById(R.id.number_paint_save_iv).performClick();
        drainWrites();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.save_picture_success_sng)));
        assertTrue(new File(PaintFileUtils.getMyArtPath(), NAME + "-1.png").exists());
        // The content resolver shadow records inserts; the first one goes to external images with
        // that name.
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals(NAME + "-1.png", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));

        // Share prepares its picture on the writer too, and its dialog offers both an image and a
        // video button.
        activity.findViewById(R.id.number_paint_share_iv).performClick();
        drainWrites();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(R.id.share_img_btn));
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_video_btn).getVisibility());
    }

    @Test
    public void theSavedVideoColoursTheRegionsInTheirOrderAndEndsOnTheSavedPicture() throws Exception {
        NumberPaintActivity activity = open();
        tap(activity.svgCustomView, "id00001");
        tap(activity.svgCustomView, "id00007");
        activity.findViewById(R.id.number_paint_back_iv).performClick();
        drainWrites();

        // The replay video for this work and number 1 is decoded frame by frame with jcodec, and
        // each frame is turned into packed RGB.
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(PaintFileUtils.getVideoPath(NAME, 1))));
        List<Picture> frames = new ArrayList<>();
        for (Picture frame; (frame = grab.getNativeFrame()) != null; ) {
            Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
            frames.add(rgb);
        }
        assertEquals(2 + 8, frames.size()); // a frame a step, then the picture held a second
        // The 320x320 frames show the 100x100 paint at 3.2x: id00001 at (10, 10), id00007 at (35, 51).
        assertCloseColor(Color.WHITE, rgb(frames.get(0), 32, 32));
        assertCloseColor(Color.parseColor("#8FD3F4"), rgb(frames.get(1), 32, 32));
        // (35, 51) * 3.2 = (112, 163.2): in frame 1, id00007 is still white because it is the
        // second step.
        assertCloseColor(Color.WHITE, rgb(frames.get(1), 112, 163));
        Bitmap saved = BitmapFactory.decodeFile(new File(PaintFileUtils.getMyArtPath(), NAME + "-1.png").getPath());
        // The saved picture, scaled to the frame size, is what the last frame should show.
        Bitmap expected = Bitmap.createScaledBitmap(saved, 320, 320, true);
        long difference = 0;
        // Every fourth pixel each way gives 80 x 80 = 6400 samples. The sum over three channels,
        // divided by 6400 and then by 3, is the mean channel difference, which must stay under 8.
        for (int y = 0; y < 320; y += 4) {
            for (int x = 0; x < 320; x += 4) {
                int actual = rgb(frames.get(frames.size() - 1), x, y);
                int pixel = expected.getPixel(x, y);
                difference += Math.abs(Color.red(actual) - Color.red(pixel)) + Math.abs(Color.green(actual) - Color.green(pixel))
                        + Math.abs(Color.blue(actual) - Color.blue(pixel));
            }
        }
        assertTrue("mean difference " + difference / 6400 / 3, difference / 6400 / 3 < 8);
    }

    private static int rgb(Picture picture, int x, int y) {
        // Plane 0 of an RGB picture holds three bytes a pixel, R, G then B, row by row. For x =
        // 32, y = 32 in a 320-wide frame the index is 3 * (32 * 320 + 32) = 30816.
        byte[] data = picture.getPlaneData(0);
        int i = 3 * (y * picture.getWidth() + x);
        // Each stored byte is the channel value less 128, so adding 128 brings back 0..255.
        return Color.rgb(data[i] + 128, data[i + 1] + 128, data[i + 2] + 128);
    }

    @Test
    public void aMissingPaintOpensWithAnEmptyStripAndSaveShareAndBackReportOrSkip() throws Exception {
        // No paint of this name is in the assets, so the screen opens with no SVG and an empty
        // strip.
        String missing = "p0099_1_1_0_1_0_0";
        NumberPaintActivity activity = start(missing);
        waitFor(() -> activity.colorAdapter != null);
        assertTrue(activity.colorAdapter.colors.isEmpty());
        assertFalse(activity.svgCustomView.hasSvg);

        // Nothing to export: the spinner goes and the failure is told.
        activity.findViewById(R.id.number_paint_save_iv).performClick();
        // Save has nothing to export, so it must report failure and close its loading dialog.
        drainWrites();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.save_failed_sng)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.number_paint_share_iv).performClick();
        drainWrites();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.share_failed_sng)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Back with no picture finishes without exporting, so My Art holds no file.
        activity.findViewById(R.id.number_paint_back_iv).performClick();
        drainWrites();
        assertTrue(activity.isFinishing());
        assertEquals(0, new File(PaintFileUtils.getMyArtPath()).list().length);
    }
}

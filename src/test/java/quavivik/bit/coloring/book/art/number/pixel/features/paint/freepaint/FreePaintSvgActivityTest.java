/*
 * Exercises the SVG free paint screen on a sample paint from the assets. A tap colours the region
 * under it, undo and redo step through that change, and save exports a 2048 square png to My Art.
 * A second test walks the option boxes: fill spares painted regions, cover repaints them, gradual
 * sets a two-stop gradient, and pick copies a region's colour back. The static helpers waitFor,
 * drainSaves, readPng and assertCloseColor are shared with the other paint tests.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.function.BooleanSupplier;

import paint.file.util.PaintFileUtils;
import paint.region.ColorRegionLoader;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgDocument;

/** SVG free paint on the sample paint food/p0006 (regions id00001..5; id00003 spans 25..75 x 35..53). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // region hit-testing (Path/Region) and the exported png
public class FreePaintSvgActivityTest {
    private static final String PAINT = "assets://food/p0006_4_1_0_0_11_0";

    /**
     * Runs before each test, so a region painted in one test does not show as painted in the next.
     */
    @Before
    public void forgetEarlierProgress() {
        ColorRegionLoader.clearFreePaint(PAINT); // the region colours are cached per process
    }

    /**
     * Polls the condition every 10 ms for up to 20 seconds, idling the main looper each round so
     * posted callbacks and results handed to the main thread can run. Past the deadline it fails
     * with "timed out" instead of hanging.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lets the picture writes queued so far finish and their callbacks run. */
    static void drainSaves() throws Exception {
        // An empty task submitted and awaited returns only after the tasks queued ahead of it,
        // given that the writer runs them in order. Idling the looper then runs the callbacks
        // those writes posted.
        ColorRegionLoader.writer.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    /** Reads a saved png (a stream: decodeFile needs java.io opened to the test JVM). */
    static Bitmap readPng(String name) throws Exception {
        try (FileInputStream in = new FileInputStream(new File(PaintFileUtils.getMyArtPath(), name))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static FreePaintSvgActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreePaintSvgActivity.class)
                .putExtra("key_paint_svg_original_path", PAINT);
        FreePaintSvgActivity activity = Robolectric.buildActivity(FreePaintSvgActivity.class, intent).setup().get();
        // currentState is set once the SVG is parsed; tap and colorOf read it, so they must not
        // run before that.
        waitFor(() -> activity.paintView.currentState != null);
        assertTrue(activity.paintView.getWidth() > 0);
        return activity;
    }

    /** Where the view shows the paint's point (docX, docY). */
    private static float[] shownAt(FreePaintSvgCustomView view, float docX, float docY) {
        // Rebuilds the fit the view is expected to use: the paint's viewBox scaled to the view,
        // keeping its aspect and centred. For a 100x100 viewBox in a 1080x1920 view the scale is
        // 10.8 and the top offset is (1920 - 1080) / 2 = 420, so (50, 44) shows at (540, 895.2).
        SvgDocument doc = view.currentState;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(doc.viewBoxX, doc.viewBoxY, doc.viewBoxX + doc.width, doc.viewBoxY + doc.height),
                new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.CENTER);
        float[] p = {docX, docY};
        matrix.mapPoints(p);
        return p;
    }

    /** Taps the view where the paint's point (docX, docY) is shown. */
    private static void tap(FreePaintSvgCustomView view, float docX, float docY) {
        float[] p = shownAt(view, docX, docY);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, make a tap with no movement, so it
        // reads as a tap and not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
    }

    private static int colorOf(FreePaintSvgCustomView view, String id) {
        return view.getPathColor(view.currentState.findPath(id));
    }

    public static void assertCloseColor(int expected, int actual) {
        // The export is ARGB_4444: 4 bits a channel.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= 17
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 17
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 17);
    }

    @Test
    public void tapPaintsTheRegionInTheChosenColourWithUndoRedoAndSaveWritesMyArt() throws Exception {
        FreePaintSvgActivity activity = open();
        FreePaintSvgCustomView view = activity.paintView;
        assertEquals(View.VISIBLE, activity.titleBar.getVisibility());

        // Unpainted regions show their outlines: the cake's left edge (x 25) over the white plate.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        float[] edge = shownAt(view, 25, 44);
        int darkest = 255;
        // Reads the red channel at the mapped edge point and one pixel either side, keeping the
        // darkest, so a one-pixel rounding of the mapped point still finds the line.
        for (int dx = -1; dx <= 1; dx++) {
            darkest = Math.min(darkest, Color.red(shown.getPixel(Math.round(edge[0]) + dx, Math.round(edge[1]))));
        }
        assertTrue("no outline: " + darkest, darkest < 128);

        // Picking the second saved colour makes it the fill colour; its value is read back from
        // the swatch's drawable.
        activity.savedColorView2.performClick();
        int chosen = ((ColorDrawable) activity.savedColorView2.getDrawable()).getColor();
        assertEquals(chosen, view.fillColor);
        // (50, 44) lies in id00003, which spans 25..75 x 35..53, so only that region takes the
        // colour.
        tap(view, 50, 44);
        assertEquals(chosen, colorOf(view, "id00003"));
        assertEquals(Color.WHITE, colorOf(view, "id00002"));
        assertTrue(activity.undoButton.isEnabled());

        activity.undoButton.performClick();
        assertEquals(Color.WHITE, colorOf(view, "id00003"));
        assertTrue(activity.redoButton.isEnabled());
        activity.redoButton.performClick();
        assertEquals(chosen, colorOf(view, "id00003"));

        activity.saveView.performClick();
        drainSaves();
        Bitmap saved = readPng("p0006_4_1_0_0_11_0-2.png");
        assertNotNull(saved);
        // The export is 2048 square: paint point (50, 44) lands at (1024, 901).
        assertCloseColor(chosen, saved.getPixel(1024, 901));
        // Paint point (50, 70) lands at 70 * 20.48 = 1433.6, inside id00002, which was never
        // painted.
        assertCloseColor(Color.WHITE, saved.getPixel(1024, 1433));
    }

    @Test
    public void fillModeSparesPaintedRegionsCoverRepaintsGradualAndPickFollowTheirBoxes() throws Exception {
        FreePaintSvgActivity activity = open();
        FreePaintSvgCustomView view = activity.paintView;
        // The starting fill colour paints id00003 first, so the later taps meet a painted region.
        int first = view.fillColor;
        tap(view, 50, 44);
        activity.savedColorView4.performClick();
        int second = view.fillColor;

        // Fill mode: a painted region keeps its colour and no undo step is added.
        tap(view, 50, 44);
        assertEquals(first, colorOf(view, "id00003"));
        assertEquals(1, view.undoStack.size());

        // Cover mode repaints it.
        activity.colorCoverBox.setChecked(true);
        tap(view, 50, 44);
        assertEquals(second, colorOf(view, "id00003"));

        // Gradual: from the colour to the same hue at saturation 0.2.
        activity.gradualColorBox.setChecked(true);
        // (50, 70) lies in id00002, so the gradient lands on that region.
        tap(view, 50, 70);
        float[] hsv = new float[3];
        // The expected second stop keeps the colour's hue and value and sets saturation to 0.2.
        // For pure blue (hue 240, saturation 1, value 1) that gives #CCCCFF.
        Color.colorToHSV(second, hsv);
        hsv[1] = 0.2f;
        assertArrayEquals(new int[]{second, Color.HSVToColor(hsv)}, view.currentState.findPath("id00002").gradientColors);

        // Pick: the tapped region's colour becomes the paint colour and the box unchecks.
        activity.savedColorView1.performClick();
        activity.pickColorBox.setChecked(true);
        tap(view, 50, 44);
        assertEquals(second, view.fillColor);
        assertEquals(second, activity.colorPicker.getColor());
        assertFalse(activity.pickColorBox.isChecked());
        assertEquals(FreePaintCustomView.Mode.FILLCOLOR, view.mode);
    }

    @Test
    public void aBitmapPathToAMissingFileHidesTheLoadingReportsAndCloses() throws Exception {
        // The SVG screen is given a bitmap path key whose file does not exist. It must report the
        // failure, close, and leave no loading dialog showing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreePaintSvgActivity.class)
                .putExtra("key_paint_bitmap_original_path", "/no/such/picture.png");
        FreePaintSvgActivity activity = Robolectric.buildActivity(FreePaintSvgActivity.class, intent).setup().get();
        waitFor(activity::isFinishing);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.loading_picture_failed_sng)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

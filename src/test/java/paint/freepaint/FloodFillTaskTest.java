/*
 * Runs FloodFillTask on bitmaps set into a FreePaintCustomView attached to a Robolectric activity,
 * with native graphics so the pixels are real. The fill helper sets the view's fields, starts the
 * task and polls until it finishes, and a watchdog turns a hang into a failure. Plain fills are
 * compared pixel by pixel with a 4-way breadth-first search over the same drawing. The other tests
 * check the gradual fill's fade and repainting, and that the fill writes pixels without the main
 * looper being run.
 */
package paint.freepaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayDeque;
import java.util.Timer;
import java.util.TimerTask;

import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintCustomView;

/** The scanline flood fill of the bitmap free paint, on real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloodFillTaskTest {
    /**
     * The fill colour is neither black nor white, so filled pixels can be told apart from both
     * line and paper pixels.
     */
    private static final int FILL = Color.rgb(200, 30, 60);

    /**
     * The view is set as the activity's content, so it is attached to a window like the real one.
     */
    private static FreePaintCustomView newView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FreePaintCustomView view = new FreePaintCustomView(activity);
        activity.setContentView(view);
        return view;
    }

    /** Runs one fill as the view's tap does; fails if it has not ended after 10 s. */
    private static void fill(FreePaintCustomView view, Bitmap bitmap, FreePaintCustomView.Mode mode, int color, int x, int y) throws InterruptedException {
        // The task reads the bitmap, mode and colour from the view, so they must be set before it
        // runs. fillTask holds the running fill, as the view does itself.
        view.sourceBitmap = bitmap;
        view.mode = mode;
        view.fillColor = color;
        FloodFillTask task = new FloodFillTask(view, x, y);
        view.fillTask = task;
        // The timer is a daemon, so it never keeps the JVM alive. After 10 s it cancels the task,
        // so a looping fill ends and fails the assertion below instead of hanging.
        Timer watchdog = new Timer(true);
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                task.cancel(false); // the fill loop checks this flag
            }
        }, 10000);
        task.execute(x, y);
        // AsyncTask only reports FINISHED after its completion step has run on the main thread, so
        // the main looper must be idled while waiting.
        while (task.getStatus() != AsyncTask.Status.FINISHED) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        watchdog.cancel();
        // A cancelled task means the watchdog fired.
        assertFalse("the fill did not end", task.isCancelled());
    }

    /**
     * Width comes from the first row. '#' becomes black and any other character white.
     */
    private static Bitmap draw(String... rows) {
        Bitmap bitmap = Bitmap.createBitmap(rows[0].length(), rows.length, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[0].length(); x++) {
                bitmap.setPixel(x, y, rows[y].charAt(x) == '#' ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** Fills a fresh copy of rows from the seed and compares every pixel with a plain 4-way search. */
    private static void assertFillsExactlyTheArea(FreePaintCustomView view, int seedX, int seedY, String... rows) throws InterruptedException {
        // Reference search: from the seed it spreads to the four neighbours, stopping at '#'
        // pixels and the bitmap edges, and marks each pixel once in reached.
        Bitmap bitmap = draw(rows);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        boolean[] reached = new boolean[w * h];
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[]{seedX, seedY});
        while (!queue.isEmpty()) {
            int[] p = queue.poll();
            // Pixels outside the bitmap, already reached, or on a line are skipped. Index y * w +
            // x addresses the flat array.
            if (p[0] < 0 || p[1] < 0 || p[0] >= w || p[1] >= h || reached[p[1] * w + p[0]] || rows[p[1]].charAt(p[0]) == '#') {
                continue;
            }
            reached[p[1] * w + p[0]] = true;
            queue.add(new int[]{p[0] + 1, p[1]});
            queue.add(new int[]{p[0] - 1, p[1]});
            queue.add(new int[]{p[0], p[1] + 1});
            queue.add(new int[]{p[0], p[1] - 1});
        }
        fill(view, bitmap, FreePaintCustomView.Mode.FILLCOLOR, FILL, seedX, seedY);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A reached pixel must be the fill colour, and every other pixel must keep its
                // drawn colour.
                int expected = reached[y * w + x] ? FILL : rows[y].charAt(x) == '#' ? Color.BLACK : Color.WHITE;
                assertEquals("pixel " + x + "," + y + " from seed " + seedX + "," + seedY, expected, bitmap.getPixel(x, y));
            }
        }
    }

    @Test
    public void fillReachesEveryEdgeAndCornerOfItsAreaAndStopsAtTheLines() throws Exception {
        FreePaintCustomView view = newView();
        // The open areas touch every edge and corner. Seed (10, 4) is the single white pixel boxed
        // in by the ### ring at columns 9 to 11.
        String[] maze = {
                "....#.......",
                "....#..#....",
                "....#..#....",
                "....#..#.###",
                "####...#.#.#",
                ".......#.###",
                "..#....#....",
                "..#....#....",
        };
        assertFillsExactlyTheArea(view, 0, 0, maze);
        assertFillsExactlyTheArea(view, 11, 7, maze);
        assertFillsExactlyTheArea(view, 10, 4, maze);
        // A one-pixel-wide column: the fill covers rows 0 and 1 and stops at the line on row 2,
        // leaving row 3 white.
        assertFillsExactlyTheArea(view, 0, 1, ".", ".", "#", ".");
        assertFillsExactlyTheArea(view, 4, 0, ".#...");
        // Each of the five fills pushes one undo entry.
        assertEquals(5, view.undoStack.size());
    }

    @Test
    public void gradualFillFadesWithDistanceToItsFloorAndEndsOnItsOwnPaleColour() throws Exception {
        FreePaintCustomView view = newView();
        Bitmap strip = Bitmap.createBitmap(300, 3, Bitmap.Config.ARGB_8888);
        strip.eraseColor(Color.WHITE);
        fill(view, strip, FreePaintCustomView.Mode.FILLGRADUALCOLOR, Color.RED, 0, 1);
        // Saturation falls 0.006 a pixel from the seed, down to 0.2; hue and value stay.
        assertEquals(Color.RED, strip.getPixel(0, 1));
        // At 50 px the saturation is 1 - 50 × 0.006 = 0.7.
        assertEquals(Color.HSVToColor(new float[]{0f, 1f - 50 * 0.006f, 1f}), strip.getPixel(50, 1));
        int pale = Color.HSVToColor(new float[]{0f, 0.2f, 1f});
        // Saturation reaches the 0.2 floor at (1 - 0.2) / 0.006 ≈ 133 px, so column 200 and every
        // row beyond it are pale.
        assertEquals(pale, strip.getPixel(200, 1));
        assertEquals(pale, strip.getPixel(299, 2));

        // Cover mode, same colour, tapped in that pale end: the pixels far from the new seed get the
        // pale colour again, which must not keep them in the fill.
        fill(view, strip, FreePaintCustomView.Mode.FILLGRADUALCOLOR, Color.RED, 299, 1);
        assertEquals(Color.RED, strip.getPixel(299, 1));
        // Pixel (140, 0) is 159 px from the new seed, which would give 1 - 0.954 < 0.2, so it is
        // painted with the pale colour again.
        assertEquals(pale, strip.getPixel(140, 0));
    }

    @Test
    public void fillRunsOffTheMainThreadAndEndsOnTheAreasOwnColour() throws Exception {
        FreePaintCustomView view = newView();
        // The last white pixel before the line is (2, 0).
        Bitmap bitmap = draw("...#.");
        view.sourceBitmap = bitmap;
        view.fillColor = FILL;
        view.fillTask = new FloodFillTask(view, 0, 0);
        view.fillTask.execute(0, 0); // the main looper is not run
        // Polls for up to 5 s without idling the main looper, so the pixel can only change if the
        // fill runs on another thread.
        for (int i = 0; i < 500 && bitmap.getPixel(2, 0) != FILL; i++) {
            Thread.sleep(10);
        }
        assertEquals(FILL, bitmap.getPixel(2, 0));
        // The area is already FILL here; filling it with the same colour must still end, which the
        // helper checks.
        fill(view, bitmap, FreePaintCustomView.Mode.FILLCOLOR, FILL, 0, 0);
    }
}

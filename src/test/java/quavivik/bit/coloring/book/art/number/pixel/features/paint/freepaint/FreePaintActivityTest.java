/*
 * Checks the bitmap free paint screen on a small generated picture. A tap floods the connected
 * white area around it, undo and redo swap that fill, pick mode reads a colour back, and save
 * writes the result to My Art, which a reopen shows again. A second test contrasts plain fill,
 * which only takes white, with cover mode, which repaints a coloured area. A third feeds a path
 * that does not exist. Each test writes the picture into the camera folder and opens it through
 * PhotoEditUtils.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.paint.model.PaintItem;
import app.photoedit.util.PhotoEditUtils;
import paint.file.util.PaintFileUtils;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * Bitmap free paint of a camera picture, opened the way the paint list opens it
 * (PhotoEditUtils.openFreePaintEditor). The picture is 40x30 white, a black line at x = 20 and a
 * blue block at 28..33 x 8..13.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the flood fill works on real pixels
public class FreePaintActivityTest {
    /**
     * The work's name: open() writes NAME.png in the camera folder, and saves land in My Art as
     * NAME-0.png.
     */
    private static final String NAME = "cameras_13_1_1";
    private static final int BLUE = Color.BLUE;

    private static FreePaintActivity open() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int y = 0; y < 30; y++) {
            picture.setPixel(20, y, Color.BLACK);
        }
        for (int x = 28; x <= 33; x++) {
            for (int y = 8; y <= 13; y++) {
                picture.setPixel(x, y, BLUE);
            }
        }
        // The PNG has to be on disk before reopen(), because the editor is pointed at the work
        // only by its name.
        try (FileOutputStream out = new FileOutputStream(new File(PaintFileUtils.getCameraDir(), NAME + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return reopen();
    }

    /** Opens the work the way the paint list and the home gallery open it. */
    private static FreePaintActivity reopen() throws Exception {
        // A bare FragmentActivity is the caller here; the intent it starts is read back from its
        // shadow and used to build the editor.
        FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoEditUtils.openFreePaintEditor(list, new PaintItem(NAME, "Camera"), false);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(FreePaintActivity.class.getName(), intent.getComponent().getClassName());
        FreePaintActivity activity = Robolectric.buildActivity(FreePaintActivity.class, intent).setup().get();
        FreePaintSvgActivityTest.waitFor(() -> activity.paintEngine != null);
        // A width above zero shows the view was laid out, which tapPixel needs to turn picture
        // pixels into screen points.
        assertTrue(activity.paintView.getWidth() > 0);
        return activity;
    }

    /** Taps the view over pixel (x, y) of the picture and waits for the fill, if one starts. */
    private static void tapPixel(FreePaintCustomView view, int x, int y) throws InterruptedException {
        Drawable drawable = view.getDrawable();
        // Aims at the centre of the pixel in drawable units, then the image matrix takes that
        // point to view coordinates. For a drawable as wide as the picture, x = 5 gives 5.5; for
        // one twice as wide, 11.
        float[] p = {(x + 0.5f) * drawable.getIntrinsicWidth() / view.sourceBitmap.getWidth(),
                (y + 0.5f) * drawable.getIntrinsicHeight() / view.sourceBitmap.getHeight()};
        view.getImageMatrix().mapPoints(p);
        // Only an ACTION_UP is sent, and the fill and pick checks rely on the view acting on it
        // alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0], p[1], 0));
        // A null task means the tap started no fill, so the wait also ends at once in that case.
        FreePaintSvgActivityTest.waitFor(() -> view.fillTask == null || view.fillTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void tapFloodFillsTheWhiteAreaPickPassesTheColourBackAndSaveWritesMyArt() throws Exception {
        FreePaintActivity activity = open();
        FreePaintCustomView view = activity.paintView;
        int color = view.fillColor;

        // Pixel (5, 5) is white and left of the black line, so the fill covers x 0..19 and stops
        // at the line; the right side and the blue block keep their colours.
        tapPixel(view, 5, 5);
        Bitmap painted = view.getmBitmap();
        assertEquals(color, painted.getPixel(0, 0));
        assertEquals(color, painted.getPixel(19, 29));
        assertEquals(Color.BLACK, painted.getPixel(20, 15));
        assertEquals(Color.WHITE, painted.getPixel(21, 0));
        assertEquals(BLUE, painted.getPixel(30, 10));
        assertTrue(view.modified);
        assertTrue(activity.undoButton.isEnabled());

        activity.undoButton.performClick();
        // Undo puts white back at the tapped pixel, and redo brings the fill colour back.
        assertEquals(Color.WHITE, view.getmBitmap().getPixel(5, 5));
        activity.redoButton.performClick();
        assertEquals(color, view.getmBitmap().getPixel(5, 5));

        // Pick mode hands the tapped colour to the wheel and the paint, then leaves pick mode.
        activity.pickColorCheckBox.setChecked(true);
        // In pick mode, tapping inside the blue block reads its colour instead of filling.
        tapPixel(view, 30, 10);
        assertEquals(BLUE, activity.colorPicker.getColor());
        assertEquals(BLUE, view.fillColor);
        assertFalse(activity.pickColorCheckBox.isChecked());
        assertEquals(FreePaintCustomView.Mode.FILLCOLOR, view.mode);

        activity.titleBarSaveIcon.performClick();
        FreePaintSvgActivityTest.drainSaves();
        // Save names the file NAME-0.png; its pixel (39, 0), right of the line, stays white.
        Bitmap saved = FreePaintSvgActivityTest.readPng(NAME + "-0.png");
        assertNotNull(saved);
        assertEquals(color, saved.getPixel(5, 5));
        assertEquals(Color.WHITE, saved.getPixel(39, 0));

        // Reopened, the work shows its painting, and a save keeps it.
        FreePaintActivity reopened = reopen();
        assertEquals(color, reopened.paintView.getmBitmap().getPixel(5, 5));
        reopened.titleBarSaveIcon.performClick();
        FreePaintSvgActivityTest.drainSaves();
        assertEquals(color, FreePaintSvgActivityTest.readPng(NAME + "-0.png").getPixel(5, 5));
    }

    @Test
    public void coverBoxDecidesWhetherAlreadyColouredPixelsTakeTheFill() throws Exception {
        FreePaintActivity activity = open();
        FreePaintCustomView view = activity.paintView;
        int color = view.fillColor;

        // Fill mode: only white areas take colour.
        tapPixel(view, 30, 10);
        // In fill mode a tap on coloured pixels starts no fill at all, so fillTask stays null.
        assertNull(view.fillTask);
        assertEquals(BLUE, view.getmBitmap().getPixel(30, 10));

        // Cover mode: the blue block is repainted, its white surroundings are not.
        activity.colorCoverCheckBox.setChecked(true);
        // Checking the cover box turns colorFillEnabled off.
        assertFalse(view.colorFillEnabled);
        tapPixel(view, 30, 10);
        // The block's corners (28, 8) and (33, 13) take the colour, while the pixels just outside,
        // (27, 8) and (34, 13), stay white: the cover fill stops at the blue area's edge.
        assertEquals(color, view.getmBitmap().getPixel(28, 8));
        assertEquals(color, view.getmBitmap().getPixel(33, 13));
        assertEquals(Color.WHITE, view.getmBitmap().getPixel(27, 8));
        assertEquals(Color.WHITE, view.getmBitmap().getPixel(34, 13));

        // Covering a pixel with its own colour starts no fill.
        tapPixel(view, 30, 10);
        // Only the cover fill made an undo step; the plain-fill tap and this same-colour tap added
        // none.
        assertEquals(1, view.undoStack.size());
    }

    @Test
    public void aBitmapPathThatCannotBeOpenedIsReportedAndClosesTheScreen() throws Exception {
        // A bitmap path to a file that does not exist. The screen must show the loading failure
        // toast and finish, which can happen after setup returns, hence the wait.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreePaintActivity.class)
                .putExtra("key_paint_bitmap_original_path", "/no/such/picture.png");
        FreePaintActivity activity = Robolectric.buildActivity(FreePaintActivity.class, intent).setup().get();
        FreePaintSvgActivityTest.waitFor(activity::isFinishing);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.loading_picture_failed_sng)));
    }
}

/*
 * Drives the camera path end to end. A tap on the library's first cell starts CameraActivity,
 * which finishes at once and starts FreePaintActivity with the picture left in the ImageSource
 * singleton. The free paint screen paints that same bitmap and stores it as a numbered camera
 * work, and a save writes it to My Art. Opening again takes the next number.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.dialog.PromptDialogTest;
import app.home.library.PaintLibraryFragmentTest;
import core.image.ImageSource;
import paint.file.util.PaintFileUtils;
import paint.region.ColorRegionLoader;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Builds the activity through its full start-up, then waits until the paint engine is set,
     * because it may appear only after setup returns. Callers read paintEngine and filePath
     * straight away.
     */
    private static FreePaintActivity paint(Intent intent) throws Exception {
        FreePaintActivity freePaint = Robolectric.buildActivity(FreePaintActivity.class, intent).setup().get();
        PromptDialogTest.waitFor(() -> freePaint.paintEngine != null);
        return freePaint;
    }

    @Test
    public void cameraHandsAPictureToFreePaintWhichOpensOnItAsANewCameraWork() throws Exception {
        // The library tab's first cell opens the camera.
        View cell = PaintLibraryFragmentTest.openCell(null);
        cell.performClick();
        Intent open = shadowOf((Activity) cell.getContext()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        // The camera screen hands off without staying: it is already finishing right after setup,
        // and its only trace is the intent it started.
        assertTrue(camera.isFinishing());
        Intent paint = shadowOf(camera).getNextStartedActivity();
        assertEquals(FreePaintActivity.class.getName(), paint.getComponent().getClassName());
        assertTrue(paint.getBooleanExtra("key_from_camera", false));
        assertNotNull(ImageSource.getInstance().bitmap);

        // The picture is kept where camera works are read from, under the next camera index.
        FreePaintActivity freePaint = paint(paint);
        // assertSame, not assertEquals: free paint must draw on the very bitmap the camera left in
        // ImageSource.
        assertSame(ImageSource.getInstance().bitmap, freePaint.paintEngine.bitmap);
        assertEquals(new File(PaintFileUtils.getCameraDir(), "xxx_cameras_1_1.png").getPath(), freePaint.filePath);
        assertTrue(new File(freePaint.filePath).exists());
        freePaint.titleBarSaveIcon.performClick();
        // Awaiting an empty task on the writer lets the save queued by the click finish before the
        // file is checked.
        ColorRegionLoader.writer.submit(() -> { }).get();
        assertTrue(new File(PaintFileUtils.getMyArtPath(), "xxx_cameras_1_1-0.png").exists());

        // A second picture makes a second work.
        assertEquals(new File(PaintFileUtils.getCameraDir(), "xxx_cameras_1_2.png").getPath(), paint(paint).filePath);
    }
}

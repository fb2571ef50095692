package quavivik.bit.coloring.book.art.number.pixel.features.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.home.library.PaintLibraryFragmentTest;
import core.image.ImageSource;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void cameraHandsAPictureToFreePaintWhichOpensOnIt() throws Exception {
        // The library tab's first cell opens the camera.
        View cell = PaintLibraryFragmentTest.openCell(null);
        cell.performClick();
        Intent open = shadowOf((Activity) cell.getContext()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        assertTrue(camera.isFinishing());
        Intent paint = shadowOf(camera).getNextStartedActivity();
        assertEquals(FreePaintActivity.class.getName(), paint.getComponent().getClassName());
        assertTrue(paint.getBooleanExtra("key_from_camera", false));
        assertNotNull(ImageSource.getInstance().bitmap);

        FreePaintActivity freePaint = Robolectric.buildActivity(FreePaintActivity.class, paint).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (freePaint.paintEngine == null) {
            if (System.currentTimeMillis() > end || freePaint.isFinishing()) {
                fail("free paint did not open the camera picture");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(freePaint.filePath.startsWith("assets://Camera/"));
        assertSame(ImageSource.getInstance().bitmap, freePaint.paintEngine.bitmap);
    }
}

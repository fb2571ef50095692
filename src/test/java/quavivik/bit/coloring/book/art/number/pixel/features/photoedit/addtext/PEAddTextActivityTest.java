/*
 * Tests the add-text screen through a shared open helper, which waits until the colour and font
 * lists have loaded before any check runs. One test reopens an existing text layer and checks that
 * its colour is shown and selected. It also checks that Done returns the uuid, the colour, a scale
 * of 1 or 2 and a static result bitmap sized by that scale. The other test checks that empty text
 * and Back both finish with RESULT_CANCELED and no result intent.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

@RunWith(RobolectricTestRunner.class)
public class PEAddTextActivityTest {

    /**
     * The loop keeps idling the main looper until both colors and fonts are non-null, and fails
     * after 15000 ms rather than hanging the test run.
     */
    static PEAddTextActivity open(Intent intent) {
        PEAddTextActivity activity = Robolectric.buildActivity(PEAddTextActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (activity.colorAdapter.colors == null || activity.fontAdapter.fonts == null) {
            if (System.currentTimeMillis() > end) {
                fail("style lists did not load");
            }
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void anExistingTextReopensWithItsColourSelectedAndItsPictureAtTheReturnedScale() {
        int red = Color.parseColor("#FF4E50");
        Intent intent = new Intent()
                .putExtra("PHOTO_EDIT_ADD_TEXT_UUID", "layer-1")
                .putExtra("PHOTO_EDIT_ADD_TEXT", "Hello")
                .putExtra("PHOTO_EDIT_ADD_TEXT_FONT", R.font.montserrat)
                .putExtra("PHOTO_EDIT_ADD_TEXT_COLOR", red);
        PEAddTextActivity activity = open(intent);
        assertEquals(red, activity.editText.getCurrentTextColor());
        // The adapter marks the entry that matches the colour passed in, and for this colour the
        // test expects position 3.
        assertEquals(3, activity.colorAdapter.selectedIndex);

        // Done without a change hands the same colour back, under the layer's uuid.
        activity.onDoneClick(null);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("layer-1", result.getStringExtra("PHOTO_EDIT_ADD_TEXT_UUID"));
        assertEquals(red, result.getIntExtra("PHOTO_EDIT_ADD_TEXT_COLOR", 0));
        int scale = result.getIntExtra("PHOTO_EDIT_ADD_TEXT_SCALE", 0);
        // Only 1 or 2 are accepted, and the bitmap width is then checked against the field width;
        // a field 300 px wide at scale 2 must give a 600 px bitmap.
        assertTrue(scale == 1 || scale == 2);
        // The picture is the on-screen text enlarged by that scale.
        assertEquals(activity.editText.getWidth() * scale, PEAddTextActivity.resultBitmap.getWidth());
    }

    @Test
    public void emptyTextOrBackReturnsNothing() {
        // An intent with no extras opens the screen for a new text, with no uuid or starting
        // colour.
        PEAddTextActivity empty = open(new Intent());
        empty.editText.setText("");
        empty.onDoneClick(null);
        assertTrue(empty.isFinishing());
        // RESULT_CANCELED is the code an activity finishes with when setResult was never called,
        // so together with the null intent it shows nothing was returned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertNull(shadowOf(empty).getResultIntent());

        // A second activity is built because the first one is already finishing.
        PEAddTextActivity back = open(new Intent());
        back.editText.setText("kept?");
        back.onBackClick(null);
        // The keyboard closing after Back must not submit the text.
        back.commitIfActive();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertNull(shadowOf(back).getResultIntent());
    }
}

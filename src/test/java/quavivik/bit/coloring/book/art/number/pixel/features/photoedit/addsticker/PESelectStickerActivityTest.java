/*
 * Checks the sticker picker end to end under Robolectric. It builds the activity and runs pending
 * main-looper work, then checks the sticker list read from the asset folders, with the Glasses
 * entries first. It then clicks one row and checks the result intent it finishes with. Finally it
 * confirms that ShapeEditor.decode accepts the returned URL.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.module.photo.editor.ShapeEditor;

@RunWith(RobolectricTestRunner.class)
public class PESelectStickerActivityTest {

    @Test
    public void listsEveryStickerAssetGlassesFirstAndReturnsThePickedUrl() {
        PESelectStickerActivity activity = Robolectric.buildActivity(PESelectStickerActivity.class).setup().get();
        // Pending main-thread tasks run here so the sticker list and the adapter are filled before
        // anything is counted.
        ShadowLooper.idleMainLooper();

        // Glasses (2), Hats (1), Hearts (1) under PhotoEdit/Stickers.
        assertEquals(4, activity.stickers.size());
        assertTrue(activity.stickers.get(0).path.startsWith("file:///android_asset/PhotoEdit/Stickers/Glasses/"));
        assertTrue(activity.stickers.get(1).path.startsWith("file:///android_asset/PhotoEdit/Stickers/Glasses/"));
        RecyclerView list = activity.findViewById(R.id.list_rv);
        assertEquals(4, list.getAdapter().getItemCount());

        // Child 2 is the third laid-out row, the first entry after the two Glasses stickers, so
        // the URL is compared against stickers index 2.
        list.getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String url = result.getStringExtra("intent_key_sticker_url");
        assertEquals(activity.stickers.get(2).path, url);
        // The default is true, so the assertion passes only if the extra is present and set to
        // false.
        assertFalse(result.getBooleanExtra("intent_key_is_avatar_url", true));
        // The editor can read what the picker returns.
        assertNotNull(ShapeEditor.decode(activity, url));
    }
}

/*
 * Opens the artist templates gallery and lets pending main-looper work run so that the grid holds
 * its three templates, then taps the second cell. The tap must start the avatar photo editor and
 * pass, under intent_key_image_url, the template's full-size background. That path is derived from
 * the thumbnail path by swapping artist_thumb_ for artist_background_.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.artist.artisttemplates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor.PEMainAvatarActivity;

/**
 * "Create my art": the artist backgrounds of assets/PhotoEdit/ArtistMaker in a grid.
 */
@RunWith(RobolectricTestRunner.class)
public class APArtistTemplatesGalleryActivityTest {

    @Test
    public void gridListsTheArtistTemplatesAndATapOpensTheAvatarPhotoEditorOnTheFullPicture() {
        APArtistTemplatesGalleryActivity activity = Robolectric.buildActivity(APArtistTemplatesGalleryActivity.class).setup().get();
        // Idling the main looper runs posted work, so the grid is filled before its items are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.artist_templates_rv);
        assertEquals(3, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The started intent is only recorded, so the editor itself never runs.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PEMainAvatarActivity.class.getName(), intent.getComponent().getClassName());
        // The thumbnail's full-size background, artist_thumb_N -> artist_background_N.
        String thumb = activity.templates.get(1).path;
        assertEquals(thumb.replace("artist_thumb_", "artist_background_"), intent.getStringExtra("intent_key_image_url"));
        // The thumbnail must come from the bundled ArtistMaker assets, so the swapped name points
        // at a sibling asset file.
        assertTrue(thumb.startsWith("file:///android_asset/PhotoEdit/ArtistMaker/artist_thumb_"));
    }
}

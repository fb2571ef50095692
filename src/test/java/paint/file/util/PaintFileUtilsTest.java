/*
 * Writes small PNG saves into the MyArt folder with chosen modification times, then checks how
 * PaintFileUtils lists, describes, deletes and shares them. Deleting is also checked for its side
 * effects on saved progress, the last-state record and the delete event. The other tests cover the
 * name-parsing helpers the listing rests on, the path from a saved file name back to its paint,
 * and the ten-shade list built from one colour. The three constant names are paints the test
 * treats as a number paint, a free paint and an SVG paint.
 */
package paint.file.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.event.EventBus;
import app.paint.model.PaintFileInfo;
import app.paint.model.PaintItem;
import app.prefs.KeyValueStore;
import paint.region.ColorRegionLoader;
import quavivik.bit.coloring.book.art.number.pixel.features.main.MainActivity;

/** Saved works (the MyArt pictures) and the paint-name rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PaintFileUtilsTest {
    private static final String NUMBER = "p0001_1_1_0_1_0_0";
    private static final String FREE = "p0005_3_3_0_0_0_0";
    private static final String SVG = "p0003_3_3_0_1_2_0";

    /**
     * Every save is 40 by 20, so its aspect ratio is 40 / 20 = 2. The modification time controls
     * its place in the newest-first listing.
     */
    private static File saved(String fileName, long lastModified) throws Exception {
        File file = new File(PaintFileUtils.getMyArtPath(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(lastModified);
        return file;
    }

    private static List<String> names(List<PaintFileInfo> files) {
        List<String> names = new ArrayList<>();
        for (PaintFileInfo info : files) {
            names.add(info.name);
        }
        return names;
    }

    @Test
    public void savedWorksAreListedNewestFirstDeletedOneStateAtATimeAndSharedThroughTheChooser() throws Exception {
        // The times 3,000,000, 1,000,000 and 2,000,000 ms fix the order; the cover file is newest
        // of all but has no state.
        File number = saved(NUMBER + "-1.png", 3_000_000L);
        File free = saved(FREE + "-0.png", 1_000_000L);
        // Only the free paint gets a video at its state-0 path, so its deletion can be seen to
        // remove it.
        File freeVideo = new File(PaintFileUtils.getVideoPath(FREE, 0));
        assertTrue(freeVideo.createNewFile());
        File svg = saved(SVG + "-2.png", 2_000_000L);
        saved("cover.png", 4_000_000L); // no state: not a saved work

        // Filter 1 returns only the number paint. Filter 0 returns the other two newest first: the
        // SVG save (2,000,000) before the free one (1,000,000).
        assertEquals(Arrays.asList(NUMBER + "-1.png"), names(PaintFileUtils.listPaintFiles(1, true)));
        assertEquals(Arrays.asList(SVG + "-2.png", FREE + "-0.png"), names(PaintFileUtils.listPaintFiles(0, true)));
        assertEquals(number.getPath(), PaintFileUtils.listPaintFiles(1, false).get(0).path);
        assertEquals(2f, PaintFileUtils.listPaintFiles(1, false).get(0).aspectRatio, 0.001f);
        // The display info holds the saved picture's path, a progress-display mode and the state,
        // as strings.
        assertArrayEquals(new String[]{number.getPath(), "ShowNumberPercent", "1"}, PaintFileUtils.getPaintDisplayInfo(NUMBER));

        // Deleting the number-paint state drops its picture, progress and last-state record, and
        // tells the galleries.
        String asset = "assets://animals/" + NUMBER;
        // The test relies on parseColorList handing back the stored list for this asset key, so
        // adding an id records progress that the delete must clear.
        ColorRegionLoader.parseColorList(asset).add("id00001");
        KeyValueStore.putInt("sp_filename_last_paint", NUMBER, 1);
        List<String> events = new ArrayList<>();
        EventBus.register("delete_paint_success", (event, data) -> events.add(event));
        // No save with state 0 exists for this paint, so the delete reports false and removes
        // nothing.
        assertFalse(PaintFileUtils.deletePaint(new PaintItem(NUMBER, "animals"), 0));
        assertTrue(PaintFileUtils.deletePaint(new PaintItem(NUMBER, "animals"), 1));
        // The delete event is delivered through the main looper, so it is idled before the event
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("delete_paint_success"), events);
        assertFalse(number.exists());
        assertTrue(ColorRegionLoader.parseColorList(asset).isEmpty());
        assertEquals(-1, KeyValueStore.getInt("sp_filename_last_paint", NUMBER, -1));
        // A second delete of the same state finds nothing left and reports false.
        assertFalse(PaintFileUtils.deletePaint(new PaintItem(NUMBER, "animals"), 1));
        // The free-paint state goes with its video.
        assertTrue(PaintFileUtils.deletePaint(new PaintItem(FREE, "flowers"), 0));
        assertFalse(free.exists() || freeVideo.exists());
        // Deleting one paint leaves other saves untouched.
        assertTrue(svg.exists());

        // Share: a copy in ShareCommon offered to other apps through the FileProvider.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear(); // roots of an earlier test's data directory
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the activities started while MainActivity was set up, so the next one read is the
        // share chooser.
        while (shadowOf(host).getNextStartedActivity() != null) {
        }
        PaintFileUtils.sharePaintFile(host, svg.getPath(), "Quavivik");
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(host.getPackageName() + ".fileprovider", stream.getAuthority());
        // The shared copy is named after the save plus an underscore suffix, so it is a new file,
        // not the picture in MyArt.
        assertTrue(stream.toString(), stream.getLastPathSegment().startsWith(SVG + "-2_"));
        // Exactly one copy is left in the ShareCommon folder after one share.
        assertEquals(1, new File(PaintFileUtils.getShareCommonDir()).list().length);
    }

    @Test
    public void malformedAndAvatarNamesReadAsPlainFreePaints() {
        // The names are empty, too short, non-numeric, out of range, and an avatar name. Each
        // reads as level 0 with no category and no flags.
        for (String name : new String[]{"", "p9", "p9_1_1", "p9_x_1_0_1", "p9_99_1_0_1_0_0", "me_1_1_0_1_3_1#avatar"}) {
            assertEquals(name, 0, PaintFileUtils.getPaintLevel(name));
            assertEquals(name, "", PaintFileUtils.getCategoryName(name));
            assertFalse(name, PaintFileUtils.isPromoPaint(name) || PaintFileUtils.isSpecialPaint(name));
            assertFalse(name, PaintFileUtils.isWallpaperPaint(name));
        }
        // Four fields are too few for a tagged paint; an avatar name is never tagged, though
        // isAvatarPaint recognises its #avatar suffix.
        assertFalse(PaintFileUtils.isTaggedPaint("p9_1_1_0"));
        assertFalse(PaintFileUtils.isTaggedPaint("me_1_1_0_1_0_0#avatar"));
        assertTrue(PaintFileUtils.isAvatarPaint("me_1_1_0_1_0_0#avatar"));
        // The level is read before the "-state" of a saved work even when it is the last field.
        assertEquals(3, PaintFileUtils.getPaintLevel("p9_1_1_0_1_3-2"));
    }

    @Test
    public void aSavedPictureFindsItsPaintAgain() {
        // The state goes and "#suffix" of an avatar work stays; the asset folder is looked up.
        assertEquals("a_1-2#x", PaintFileUtils.buildPaintFileName("a_1-1#x", 2));
        assertEquals("flowers/" + SVG, PaintFileUtils.resolveCategory(SVG + "-2.png"));
        // A name whose asset folder is not found gives an empty folder before the slash.
        assertEquals("/p9_1_1_0_1_0_0", PaintFileUtils.resolveCategory("p9_1_1_0_1_0_0-1.png"));
        // The check works on a full path, not just a bare file name.
        assertTrue(PaintFileUtils.isWallpaperByName("/x/MyArt/p0007_12_3_0_1_0_0-1.png"));
        // No progress text before the paint was ever opened.
        assertEquals("", ColorRegionLoader.getPercentText("assets://flowers/" + SVG));
    }

    @Test
    public void shadeListHasTenShadesDarkestFirstAndSlidesAwayFromWhite() {
        // One mid colour, one near white and one near black, to test both ends of the range.
        for (int base : new int[]{Color.rgb(0x33, 0x66, 0x99), 0xFFF0F0F0, Color.rgb(0x10, 0x10, 0x10)}) {
            String label = Integer.toHexString(base);
            List<Integer> shades = PaintFileUtils.buildShadeList(base);
            assertEquals(label, 10, shades.size());
            // White never appears, and the channel sums never fall from one shade to the next, so
            // the list runs from darkest to lightest.
            assertFalse(label, shades.contains(Color.WHITE));
            for (int i = 1; i < shades.size(); i++) {
                int a = shades.get(i - 1);
                int b = shades.get(i);
                assertTrue(label + " at " + i, Color.red(a) + Color.green(a) + Color.blue(a) <= Color.red(b) + Color.green(b) + Color.blue(b));
            }
        }
        // A mid colour: ten different shades around it.
        assertEquals(10, PaintFileUtils.buildShadeList(Color.rgb(0x33, 0x66, 0x99)).stream().distinct().count());
    }
}

/*
 * Robolectric tests of the paint catalogue and of what a paint's file name encodes. The first test
 * walks every folder in PaintCategories.ASSET_FOLDERS and checks that each name's category field
 * equals its folder and that the file loads as an SVG with paths and a color order. It also
 * collects the level-0 names, and it then requires PaintPicker's random picks to equal that free
 * set exactly. The second test runs a table of sample names through the PaintFileUtils and
 * PhotoEditUtils parsers.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.data.PaintCategories;
import app.paint.model.PaintItem;
import app.photoedit.util.PhotoEditUtils;
import paint.file.util.PaintFileUtils;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.StreamDecoder;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgDocument;

/** The paint catalogue: the asset folders, their sample paints and the random free pick. */
@RunWith(RobolectricTestRunner.class)
public class PaintPickerTest {

    @Test
    public void everyFolderHoldsPaintsOfItsCategoryAndThePickerOnlyReturnsFreeOnes() throws Exception {
        // The real application assets are used, so this test follows whatever sample paints are
        // packaged under the asset folders.
        Context context = RuntimeEnvironment.getApplication();
        Set<String> free = new HashSet<>();
        for (String folder : PaintCategories.ASSET_FOLDERS) {
            String[] names = context.getAssets().list(folder);
            // An empty or missing folder fails with the folder name as the message.
            assertTrue(folder, names.length > 0);
            for (String name : names) {
                // The category field of the name is the folder the paint lives in, and it loads.
                assertEquals(name, folder, PaintFileUtils.getCategoryName(name));
                SvgDocument doc = StreamDecoder.loadSvg(context, "assets://" + folder + "/" + name).doc;
                assertNotNull(name, doc);
                // A document with no paths or no color order counts as a broken paint.
                assertFalse(name, doc.paths.isEmpty() || doc.colorOrder.isEmpty());
                // Only level 0 counts as free; every other level is left out of the expected pick
                // set.
                if (PaintFileUtils.getPaintLevel(name) == 0) {
                    free.add(folder + "/" + name);
                }
            }
        }
        // Exactly three sample paints are free, one each in animals, flowers and wallpapers.
        assertEquals(new HashSet<>(Arrays.asList("animals/p0001_1_1_0_1_0_0", "flowers/p0005_3_3_0_0_0_0",
                "wallpapers/p0007_12_3_0_1_0_0")), free);

        Set<String> picked = new HashSet<>();
        // 200 draws must cover all three free paints, and a single non-free pick would make the
        // sets unequal.
        for (int i = 0; i < 200; i++) {
            PaintItem item = PaintPicker.getInstance().pickRandomPaint();
            picked.add(item.folder + "/" + item.name);
        }
        assertEquals(free, picked);
    }

    @Test
    public void eachSampleReadsItsTagLevelPriceAndFlagsFromItsName() {
        // name, tagged (number paint), level, coin price, special (hot), wallpaper, new
        Object[][] samples = {
                {"p0001_1_1_0_1_0_0", true, 0, 0, false, false, true},
                {"p0002_1_3_0_1_1_0", true, 1, 20, false, false, false},
                {"p0003_3_3_0_1_2_0", true, 2, 0, false, false, true},
                {"p0004_10_3_0_1_3_1", true, 3, 0, true, false, false},
                {"p0005_3_3_0_0_0_0", false, 0, 0, false, false, false},
                {"p0006_4_1_0_0_11_0", false, 11, 30, false, false, true},
                {"p0007_12_3_0_1_0_0", true, 0, 0, false, true, false},
        };
        for (Object[] s : samples) {
            String name = (String) s[0];
            assertEquals(name, s[1], PaintFileUtils.isTaggedPaint(name));
            assertEquals(name, s[2], PaintFileUtils.getPaintLevel(name));
            int level = (int) s[2];
            // Only a high-tier level is priced from the name. For example, p0002 has level 1 and
            // costs 20, p0006 has level 11 and costs 30, and p0003 has level 2, which is not a
            // coin tier, so its expected price is 0.
            assertEquals(name, s[3], PhotoEditUtils.isHighTier(level) ? PhotoEditUtils.getRewardByKey(name) : 0);
            assertEquals(name, s[4], PaintFileUtils.isSpecialPaint(name));
            assertEquals(name, s[5], PaintFileUtils.isWallpaperByName(name));
            // New: the version field is this build (1), or the name is listed as new (p0003).
            assertEquals(name, s[6], PaintFileUtils.isRecentPaint(name));
            // A saved work of the paint reads the same level.
            assertEquals(name, s[2], PaintFileUtils.getPaintLevel(name + "-1"));
        }
    }
}

/*
 * Runs both SVG exporters on one bundled paint. Each must return a path in the app folder that is
 * named after the paint's last path segment, and the number-colour export adds "_color" to that
 * name. The colour export must also leave a non-empty file on disk.
 */
package quavivik.bit.coloring.book.art.number.pixel.appcore.images.svg.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import paint.file.util.PaintFileUtils;

/** The SVG exports of the sample paint animals/p0001. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the path data is parsed into real Paths
public class SvgParseUtilsTest {
    /**
     * Both exports take the part after the folder, p0001_1_1_0_1_0_0, as their file name.
     */
    private static final String PAINT = "assets://animals/p0001_1_1_0_1_0_0";

    @Test
    public void bothExportsAreWrittenInTheAppsFolder() {
        String dir = PaintFileUtils.getQuavivikDir();
        assertEquals(dir + "/p0001_1_1_0_1_0_0.svg", SvgParseUtils.parseAndSaveFreePaintSvgFile(PAINT));
        assertEquals(dir + "/p0001_1_1_0_1_0_0_color.svg", SvgParseUtils.exportNumberSvgColorFile(PAINT));
        assertTrue(new File(dir, "p0001_1_1_0_1_0_0_color.svg").length() > 0);
    }
}

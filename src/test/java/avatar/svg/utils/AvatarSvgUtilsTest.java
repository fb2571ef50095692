/*
 * Turns a seven-unit boy avatar into render layers through AvatarConfigLoader, using painting type
 * -1 and the front layer of the default template. It then checks the two ways AvatarSvgUtils draws
 * those layers: composeModuleBitmap flattens them into one bitmap, and createLayoutView gives each
 * part its own tagged ImageView. The tests read real pixels under native graphics mode, so colours
 * are compared with a small per-channel tolerance. Only the face colour index varies between
 * avatars, so any colour difference between the two bitmaps comes from that one unit.
 */
package avatar.svg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.AppContextHolder;
import app.helper.avatar.AvatarUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarConfigLoader;
import paint.app.core.lib.shared.common.base.features.avatar.config.layer.AvatarLayerInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.render.AvatarRenderSettings;
import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarLayer;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.AvatarUnit;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.config.AvatarScale;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * An avatar's layers drawn from the grey part SVGs, recoloured by each unit's colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarSvgUtilsTest {

    /**
     * colorIndex is one-based: index 3 picks entry 2 of the part's palette, as the assertions
     * below rely on.
     */
    private static AvatarUnit unit(String type, int style, int color) {
        AvatarUnit unit = new AvatarUnit();
        unit.unitType = type;
        unit.styleIndex = style;
        unit.colorIndex = color;
        return unit;
    }

    /**
     * Every unit is fixed except the face colour. The shoes unit has no part in the front layer,
     * so it draws nothing.
     */
    private static APAvatarInfo avatar(int faceColor) {
        APAvatarInfo info = new APAvatarInfo();
        info.gender = "boy";
        info.avatarUnits = new ArrayList<>(Arrays.asList(unit("face", 1, faceColor), unit("hair", 1, 9),
                unit("lefteye", 1, 12), unit("righteye", 1, 12), unit("mouth", 2, 4), unit("coat", 2, 25), unit("shoes", 1, 3)));
        return info;
    }

    /**
     * Settings, front layer and render items come from the same calls the loader test checks, so a
     * change in the YAML assets shows up here too.
     */
    private static List<AvatarLayerInfo> layers(APAvatarInfo info) {
        AvatarRenderSettings settings = AvatarConfigLoader.loadPaintingType(-1);
        AvatarLayer front = AvatarConfigLoader.findFrontLayer(info,
                AvatarConfigLoader.loadAvatarTemplate("avatar_template_default.yaml"), settings);
        return AvatarConfigLoader.buildAvatarRenderItems(info, front, settings, null);
    }

    /**
     * Each RGB channel may differ by up to 2, to absorb rounding in rasterising. Alpha must be
     * exactly 255, so a transparent or edge-blended pixel fails.
     */
    private static void assertColor(String expected, int actual) {
        int want = Color.parseColor(expected);
        assertTrue(String.format("want %08X got %08X", want, actual), Math.abs(Color.red(want) - Color.red(actual)) <= 2
                && Math.abs(Color.green(want) - Color.green(actual)) <= 2 && Math.abs(Color.blue(want) - Color.blue(actual)) <= 2
                && Color.alpha(actual) == 255);
    }

    @Test
    public void layersComposeIntoABitmapWithEachPartInItsUnitsColour() {
        // The palette list is zero-based: colour index 3 maps to skin.get(2) and index 16 to
        // skin.get(15).
        List<String> skin = AvatarUtils.getPartColors("face");
        // 532 by 532 is the design size, so design coordinates can be used directly as pixel
        // positions.
        Bitmap light = AvatarSvgUtils.composeModuleBitmap(AppContextHolder.appContext, 532, 532, layers(avatar(3)));
        Bitmap dark = AvatarSvgUtils.composeModuleBitmap(AppContextHolder.appContext, 532, 532, layers(avatar(16)));

        assertEquals(532, light.getWidth());
        // (266, 280) is inside the face below the eyes and above the mouth: the grey part is
        // drawn in the face unit's skin colour.
        assertColor(skin.get(2), light.getPixel(266, 280));
        assertColor(skin.get(15), dark.getPixel(266, 280));
        // The coat (style 2, centre 266/452) takes the coat colour, and its darker pocket stays
        // as much darker; the corner stays empty.
        assertColor(AvatarUtils.getPartColors("coat").get(24), light.getPixel(166, 497));
        // Checks the pocket against a fixed colour, showing that the recolouring keeps its shading
        // relative to the coat colour.
        assertColor("#006B12", light.getPixel(266, 480));
        // The bitmap starts transparent, and no part covers the corner.
        assertEquals(0, Color.alpha(light.getPixel(5, 5)));
    }

    @Test
    public void layoutViewPlacesOneTaggedImagePerPartAroundItsCentre() {
        List<AvatarLayerInfo> layers = layers(avatar(3));
        layers.add(null); // an empty slot adds no view
        // Layout view sizes are design units times AvatarScale.scale.
        int size = (int) (532 * AvatarScale.scale);
        FrameLayout layout = (FrameLayout) AvatarSvgUtils.createLayoutView(AppContextHolder.appContext, size, size, layers, 0);

        // Seven units plus a null slot give six views: shoes has no part in the front layer and
        // the null adds none.
        assertEquals(6, layout.getChildCount());
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) tags.add(layout.getChildAt(i).getTag());
        // The child order is the drawing order, so the coat is painted first (behind) and the hair
        // last (on top).
        assertEquals(Arrays.asList("coat", "face", "lefteye", "righteye", "mouth", "hair"), tags);

        ImageView face = layout.findViewWithTag("face");
        Bitmap faceBitmap = ((BitmapDrawable) face.getDrawable()).getBitmap();
        // The face is 200 x 240 design units, centred on (266, 250), all at the screen scale.
        assertEquals((int) (200 * AvatarScale.scale), faceBitmap.getWidth(), 1);
        // The view's X is the scaled centre minus half the bitmap width, which centres the image
        // on the part's point; Y below works the same way.
        assertEquals(266 * AvatarScale.scale - faceBitmap.getWidth() / 2, face.getX(), 1);
        assertEquals(250 * AvatarScale.scale - faceBitmap.getHeight() / 2, face.getY(), 1);
        // At 5/8 of the face's height: 250 - 240/2 + 240*5/8 = 280, the same design point the
        // compose test samples for skin.
        assertColor(AvatarUtils.getPartColors("face").get(2), faceBitmap.getPixel(faceBitmap.getWidth() / 2, faceBitmap.getHeight() * 5 / 8));

        // The right eye is the left eye's file mirrored: its highlight (at 25.5/11.5 of 44 x 30)
        // is on the other side.
        Bitmap left = ((BitmapDrawable) ((ImageView) layout.findViewWithTag("lefteye")).getDrawable()).getBitmap();
        Bitmap right = ((BitmapDrawable) ((ImageView) layout.findViewWithTag("righteye")).getDrawable()).getBitmap();
        int w = left.getWidth();
        // These are the highlight's column and row, scaled from the 44 by 30 design size to the
        // actual bitmap. Its mirror column is w - 1 - x.
        int x = (int) (w * 25.5f / 44), y = (int) (left.getHeight() * 11.5f / 30);
        // The left eye must not be symmetric at this row, or the mirroring could not be seen.
        assertNotEquals(left.getPixel(x, y), left.getPixel(w - 1 - x, y));
        // Each pixel of the right eye equals the left eye's pixel at the mirrored column, in both
        // directions.
        assertEquals(left.getPixel(x, y), right.getPixel(w - 1 - x, y));
        assertEquals(left.getPixel(w - 1 - x, y), right.getPixel(x, y));
    }
}

/*
 * Loads the sample YAML assets through AvatarConfigLoader's static methods and checks the
 * structures the avatar screens read from them: tabs per gender, part files behind every style,
 * colour palettes, suits and default bundles, layer templates and the pose list. It also covers
 * the random avatar-name index, how the parser handles missing files and values of the wrong type,
 * and the rules for colour indices. Style and colour lookups all take the AvatarRenderSettings
 * returned by loadPaintingType(-1), so that call must succeed before anything else here can.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.base.AppContextHolder;
import app.helper.avatar.AvatarUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.ExtraConfig;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.EmojiGroup;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.DefaultProductSet;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ProductBundle;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ProductCollection;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ProductGroup;
import paint.app.core.lib.shared.common.base.features.avatar.config.render.AvatarRenderSettings;
import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarLayer;
import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarPart;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.AvatarResItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.FeatureUiInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.TabItemInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.AvatarUnit;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.StyleItem;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * The avatar config as the screens read it from the sample YAML assets.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarConfigLoaderTest {

    /**
     * Builds a bare unit with only type, style and colour index set; colour, gradientColor and the
     * rest stay at their defaults unless a test sets them.
     */
    static AvatarUnit unit(String type, int style, int color) {
        AvatarUnit unit = new AvatarUnit();
        unit.unitType = type;
        unit.styleIndex = style;
        unit.colorIndex = color;
        return unit;
    }

    @Test
    public void sampleConfigGivesTabsPartsColoursClothesAndTemplateLists() throws Exception {
        // Painting type -1 gives the default settings; an unknown type such as 7 gives null, as
        // the third test shows.
        AvatarRenderSettings settings = AvatarConfigLoader.loadPaintingType(-1);
        for (String gender : new String[]{"boy", "girl"}) {
            FeatureUiInfo tabs = AvatarConfigLoader.loadUnitTypeConfig(gender);
            List<String> types = new ArrayList<>();
            for (TabItemInfo tab : tabs.items) {
                types.add(tab.unitType);
                assertEquals("style", tab.type);
                // Each tab must offer at least two items; the message names the gender and tab
                // that failed.
                assertTrue(gender + " " + tab.unitType, tab.items.size() >= 2);
                // Every item of a tab names a drawable icon and a style with a part file to draw.
                for (AvatarResItem item : tab.items) {
                    // getIdentifier returns 0 when no drawable has that name. The assertion
                    // message is the icon name.
                    assertNotEquals(item.icon, 0, AppContextHolder.appContext.getResources()
                            .getIdentifier(item.icon, "drawable", AppContextHolder.appContext.getPackageName()));
                    // Colour index 1 is just a valid index; only the style, taken from the item's
                    // index, decides the file.
                    StyleItem style = AvatarConfigLoader.findStyleItem(unit(tab.unitType, item.index, 1), settings);
                    String file = style.fileGroup.files.get(0).file;
                    // open throws if the part file is missing from assets, and read() >= 0 rules
                    // out an empty file.
                    try (InputStream in = AppContextHolder.appContext.getAssets().open("avatar/parts/" + file)) {
                        assertTrue(in.read() >= 0);
                    }
                }
            }
            assertEquals(Arrays.asList("face", "hair", "lefteye", "mouth", "coat"), types);
            // The right eye has no tab of its own: it is listed as the feature affected by the eye
            // tab at index 2, so changing one eye changes both.
            assertEquals("righteye", tabs.items.get(2).affectedFeatures.get(0).unitType);
        }

        // Parts are drawn grey and take the colour the unit's index picks from its palette.
        assertEquals("#A5A5A5", AvatarConfigLoader.findColorStyle(unit("coat", 1, 1), settings).fill);
        assertEquals("#F2C360", AvatarConfigLoader.findUnitColor(unit("hair", 1, 3), settings).colorSet.fill);

        // Each catalogue suit of either gender is a suit of the suit table.
        ProductCollection suits = AvatarConfigLoader.loadProductCollection("clothes_suitinfo_default.yaml");
        // Suits are keyed by group name so bundle entries can be checked against them.
        Map<String, ProductGroup> suitById = new HashMap<>();
        for (ProductGroup group : suits.groups) suitById.put(group.name, group);
        AvatarUnit coat2 = suitById.get("suit_02").units.get(0);
        assertEquals("coat", coat2.unitType);
        assertEquals(2, coat2.styleIndex);
        // Suit colour indices are one-based like every unit's, so 27 picks palette entry 26.
        assertEquals(27, coat2.colorIndex);
        DefaultProductSet products = AvatarConfigLoader.loadDefaultProducts("avatar_default_products.yaml");
        List<String> bundles = new ArrayList<>();
        for (ProductBundle bundle : products.bundles) {
            bundles.add(bundle.title);
            assertEquals(2, bundle.items.get(0).clothes.size());
            // Every clothes entry of a bundle must name a suit in the table. assertNotNull uses
            // the unitId as its message.
            bundle.items.get(0).clothes.forEach(c -> assertNotNull(c.unitId, suitById.get(c.unitId)));
        }
        assertEquals(Arrays.asList("boy", "girl"), bundles);

        assertEquals(7, AvatarConfigLoader.loadAvatarLayer("avatar_clothes_boy_templates.yaml").parts.size());
        // An empty APAvatarInfo still finds a front layer; it has six parts, one fewer than the
        // seven of the boy clothes template.
        AvatarLayer front = AvatarConfigLoader.findFrontLayer(new APAvatarInfo(),
                AvatarConfigLoader.loadAvatarTemplate("avatar_template_default.yaml"), settings);
        assertEquals(6, front.parts.size());

        ExtraConfig poses = AvatarConfigLoader.loadExtraConfig("avatar_template_list_default.yaml");
        EmojiGroup happy = poses.groupData.groups.get(0);
        assertEquals(2, poses.groupData.groups.size());
        // Pose entries carry asset URLs rather than bare file names.
        assertEquals("file:///android_asset/avatar/poses/boy_pose_01.png", happy.boys.emojiList.items.get(0).file);
    }

    @Test
    public void newAvatarNamesTakeARandomIndexFromOneToNineButNotTheLastOne() {
        // With boy_avatar_5 stored as the last name, 5 must never be picked. With 200 draws from
        // the other eight values, the chance that any one of them never appears is about 8 ×
        // (7/8)^200 ≈ 2e-11, so the test does not flake.
        AvatarUtils.getAvatarPrefs().preferences.edit().putString("sp_key_last_avatar_name", "boy_avatar_5").commit();
        HashSet<Integer> picked = new HashSet<>();
        for (int i = 0; i < 200; i++) picked.add(AvatarConfigLoader.pickAvatarIndex());
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 6, 7, 8, 9)), picked);
    }

    @Test
    public void missingFilesAndValuesOfTheWrongTypeDoNotBreakTheLoad() {
        // A gender with no config, an unknown painting type, a missing template and an empty file
        // name all give null rather than throwing.
        assertNull(AvatarConfigLoader.loadUnitTypeConfig("robot"));
        assertNull(AvatarConfigLoader.loadPaintingType(7));
        assertNull(AvatarConfigLoader.loadAvatarTemplate("no_such_template.yaml"));
        assertNull(AvatarConfigLoader.loadAvatarLayer(""));
        // A file whose root is a list where a map is expected reads as missing.
        assertNull(AvatarConfigLoader.loadAvatarLayer("yaml/app/featureUI/ui_paintingtype_default_boy.yaml"));

        // Each field has the wrong type. A non-string unitType gives null, a non-numeric string
        // "abc" gives 0, the string "12.5" is parsed, a Long 150 becomes 150f, and a Boolean gives
        // 0.
        Map<Object, Object> part = new LinkedHashMap<>();
        part.put("unitType", 5);
        part.put("x", "abc");
        part.put("y", "12.5");
        part.put("scale", 150L);
        part.put("angle", true);
        Map<Object, Object> data = new LinkedHashMap<>();
        // The string entry in the list is skipped, leaving one part. A layer key whose value is
        // not a list still yields a layer, with no parts, so two layers come back.
        data.put("avatarFront", Arrays.asList(part, "not a part"));
        data.put("avatarBack", "not a list");
        // A null key reads every layer. The LinkedHashMap keeps insertion order, so avatarFront is
        // layer 0.
        List<AvatarLayer> layers = AvatarConfigLoader.parseAvatarLayers(data, null);
        assertEquals(2, layers.size());
        assertEquals(1, layers.get(0).parts.size());
        AvatarPart parsed = layers.get(0).parts.get(0);
        assertNull(parsed.unitType);
        assertEquals(0f, parsed.x, 0);
        assertEquals(12.5f, parsed.y, 0);
        assertEquals(150f, parsed.scale, 0);
        assertEquals(0f, parsed.angle, 0);
        assertTrue(layers.get(1).parts.isEmpty());
        // With a key only that layer is read.
        List<AvatarLayer> back = AvatarConfigLoader.parseAvatarLayers(data, "avatarBack");
        assertEquals(1, back.size());
        assertEquals("avatarBack", back.get(0).name);
    }

    @Test
    public void colourIndexIsOneBasedAndOutOfRangeLeavesNoFill() {
        AvatarRenderSettings settings = AvatarConfigLoader.loadPaintingType(-1);
        List<String> hair = AvatarUtils.getPartColors("hair");
        // Index 1 maps to entry 0 and index 32 to entry 31, so the hair palette holds 32 colours.
        assertEquals(hair.get(0), AvatarConfigLoader.findUnitColor(unit("hair", 1, 1), settings).colorSet.fill);
        assertEquals(hair.get(31), AvatarConfigLoader.findUnitColor(unit("hair", 1, 32), settings).colorSet.fill);
        for (int outOfRange : new int[]{0, -1, 33}) {
            // Out-of-range indices still return a colour object, but with a null fill, so the part
            // keeps its grey.
            assertNull(AvatarConfigLoader.findUnitColor(unit("hair", 1, outOfRange), settings).colorSet.fill);
        }
        // An explicit colour wins over the index; a type without render data gets no colour.
        AvatarUnit picked = unit("hair", 1, 40);
        picked.color = "#112233";
        picked.gradientColor = "#445566";
        // The explicit colour becomes the fill and gradientColor becomes the secondary colour,
        // even though index 40 is out of range.
        assertEquals("#112233", AvatarConfigLoader.findUnitColor(picked, settings).colorSet.fill);
        assertEquals("#445566", AvatarConfigLoader.findUnitColor(picked, settings).colorSet.secondaryColor);
        // For a type with no render data the whole result is null, not an empty colour set, so
        // callers must check it before reading colorSet.
        assertNull(AvatarConfigLoader.findUnitColor(unit("hat", 1, 1), settings));

        // A style the painting type lacks gives a bare item without files, so nothing is drawn.
        StyleItem missing = AvatarConfigLoader.findStyleItem(unit("hair", 9, 1), settings);
        // The returned item keeps the requested id 9, so callers get an object rather than null.
        assertEquals(9, missing.id);
        assertNull(missing.fileGroup);
    }
}

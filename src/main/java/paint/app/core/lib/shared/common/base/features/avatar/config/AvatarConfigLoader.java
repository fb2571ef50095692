/*
 * Turns asset files read through AvatarFileUtils into avatar configuration objects, then uses
 * those objects to work out what each avatar part should be drawn with. The load methods walk an
 * untyped tree of Map and List values. They check key and value types before most casts and skip
 * entries of the wrong shape, so a malformed asset usually gives partly filled objects instead of
 * an exception. The lookup half chains findAvatarUnit, findPaintingUnit, findStyleItem,
 * findUnitColor and findColorStyle to pair each template part with the avatar's chosen unit, style
 * and colour. The build methods then wrap each pairing in an AvatarLayerInfo. A static lock guards
 * the painting-unit scan, and loadPaintingType stamps the static loadTime.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import avatar.storage.AvatarFileUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.AvatarPartSlot;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.AvatarShareRequest;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.EmojiImageLayer;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.EmojiLayer;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.EmojiSize;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.FrameLayer;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.FrameSequence;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.ExtraConfig;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.EmojiGroup;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.EmojiGroupData;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.EmojiItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.GenderGroup;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.iap.IapEmojiItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.latest.NewEmojiItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.list.EmojiList;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.item.ExtraItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.layer.AvatarLayerInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ClothingItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.DefaultProductSet;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.GenderItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ProductBundle;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ProductCollection;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ProductGroup;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ProductItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.render.AvatarRenderSettings;
import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarLayer;
import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarPart;
import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarPartConfig;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.AvatarResItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.FeatureUiInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.TabItemInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.UnitColorOverride;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.AvatarUnit;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.ColorPalette;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.ColorSet;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.ColorSetPair;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.ColorStyle;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.ItemFile;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.ItemGroup;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.ItemMapping;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.PaintingUnit;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.StyleItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.UnitStyleSet;
import app.base.AppContextHolder;
import app.helper.avatar.AvatarUtils;

import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

public class AvatarConfigLoader {
    /**
     * Set to the current wall-clock milliseconds at the start of every loadPaintingType call,
     * before its file is read. It therefore records the latest attempt even when the asset turns
     * out to be missing and null is returned.
     */
    public static long loadTime;
    /**
     * Monitor held by findPaintingUnit while it reads and scans
     * AvatarRenderSettings.paintingUnits. It only orders that scan against other code that
     * synchronizes on this same object.
     */
    public static final Object lock = new Object();

    /**
     * Fills an AvatarPartConfig from the asset's "avatar_template" section and passes a null key
     * to parseAvatarLayers, so every layer under that section is kept. Null is returned only when
     * the asset can't be read as a map. A map without that section still gives a config, with
     * layers left unset.
     */
    public static AvatarPartConfig loadAvatarTemplate(String fileName) {
        Map data = AvatarFileUtils.readMapFromAssets(AppContextHolder.appContext, fileName);
        if (data == null) return null;
        AvatarPartConfig config = new AvatarPartConfig();
        for (Object key : data.keySet()){
            // Null, non-string and empty top-level keys are skipped, so only named sections reach
            // the switch below, and a key with a null value is dropped before its name is looked
            // at.
            if (key == null || !(key instanceof String)) continue;
            String prefix = (String)key;
            if (TextUtils.isEmpty(prefix)) continue;

            Object obj = data.get(key);
            if (obj == null) continue;

            switch (prefix){
                case "avatar_template":
                    if (obj instanceof Map){
                        // A value under "avatar_template" that is not a map leaves config.layers
                        // untouched instead of replacing it with an empty list.
                        config.layers = parseAvatarLayers((Map) obj, null);
                    }
                    break;
                case "mapping":

                    break;
                default: break;
            }
        }
        return config;
    }


    /**
     * Loads a file whose top level describes a single layer. Every top-level key is parsed as a
     * layer, and that layer is returned only when exactly one came out. Zero or several keys give
     * a fresh empty AvatarLayer, not null. Null comes back only for an empty file name or an asset
     * that can't be read as a map.
     */
    public static AvatarLayer loadAvatarLayer(String fileName){
        if (TextUtils.isEmpty((fileName))) return null;
        Map data = AvatarFileUtils.readMapFromAssets(AppContextHolder.appContext, fileName);
        if (data == null) return null;
        List<AvatarLayer> layers = parseAvatarLayers(data, null);
        AvatarLayer avatarLayer = new AvatarLayer();
        // For a file with the two keys "avatarFront" and "avatarBack", parseAvatarLayers returns
        // two layers, this test fails and the caller receives the empty default layer instead of
        // either of them.
        if (layers.size() == 1){
            avatarLayer = layers.get(0);
        }

        return avatarLayer;
    }


    /**
     * Builds one ProductGroup per top-level key and, inside it, one AvatarUnit per nested key. The
     * group key becomes the group name, the nested key becomes unitType, and the unit's "style"
     * and "color" entries become its style and colour indices. Null is returned only when the
     * asset can't be read as a map.
     */
    public static ProductCollection loadProductCollection(String fileName) {
        Map data = AvatarFileUtils.readMapFromAssets(AppContextHolder.appContext, fileName);
        if (data == null) return null;

        ProductCollection collection = new ProductCollection();
        Set<Object> keys = data.keySet();
        List<ProductGroup> productGroups = new ArrayList<>();

        ProductGroup groupItem;
        List<AvatarUnit> unitItems;

        // A group is appended for every top-level key. A non-string key gives a group whose name
        // stays unset, and a value that is not a map gives a group whose units stay unset. The
        // groups list therefore has exactly one entry per key.
        for (Object key : keys){
            groupItem = new ProductGroup();
            if (key != null && key instanceof String) {
                groupItem.name = (String) key;
            }
            Object obj = data.get(key);
            if (obj != null && obj instanceof Map) {
                Map aMap = (Map) obj;
                AvatarUnit unitItem;
                unitItems = new ArrayList<>();
                for (Object unitKey : aMap.keySet()){
                    unitItem = new AvatarUnit();
                    // As with groups, a unit is created for every nested key. A non-string key
                    // leaves unitType unset, which later makes the unit unmatchable by
                    // findPaintingUnit and findAvatarUnit.
                    if (unitKey != null && unitKey instanceof String) {
                        unitItem.unitType = (String) unitKey;
                    }

                    Object unitObj = aMap.get(unitKey);
                    if (unitObj != null && unitObj instanceof Map) {
                        Map unitMap = (Map) unitObj;
                        for (Object itemKey : unitMap.keySet()){
                            if (itemKey == null || !(itemKey instanceof String)) continue;

                            Object itemObj = unitMap.get(itemKey);
                            switch ((String) itemKey){
                                // "style" accepts an integer or a numeric string: " 4 " is trimmed
                                // and read as 4. A string such as "abc" logs the parse failure and
                                // leaves styleIndex at whatever AvatarUnit starts with. Other
                                // types, such as a double 4.0, are ignored without a log.
                                case "style":
                                    if (itemObj == null) continue;
                                    if (itemObj instanceof Integer) {
                                        unitItem.styleIndex = (Integer) itemObj;
                                    }else if (itemObj instanceof String){
                                        try {
                                            unitItem.styleIndex = Integer.parseInt(((String) itemObj).trim());
                                        } catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;
                                // "color" follows exactly the same rules as "style" and fills
                                // colorIndex. findUnitColor later reads that index as a 1-based
                                // position in the part's preset colour list.
                                case "color":
                                    if (itemObj == null) continue;
                                    if (itemObj instanceof Integer) {
                                        unitItem.colorIndex = (Integer) itemObj;
                                    }else if (itemObj instanceof String){
                                        try {
                                            unitItem.colorIndex = Integer.parseInt(((String) itemObj).trim());
                                        } catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    // Each unit is added even when its value is not a map, so an entry with no
                    // settings still yields an AvatarUnit that carries only its type.
                    unitItems.add(unitItem);
                }
                groupItem.units = unitItems;
            }
            productGroups.add(groupItem);
        }
        collection.groups = productGroups;
        return collection;
    }


    /**
     * Reads the "default" section into a DefaultProductSet. Each key in it is a bundle title whose
     * value lists product entries, and each product may list clothing items. Other top-level keys
     * are ignored, so a file without "default" gives a set whose bundles stay unset. Null is
     * returned only for an unreadable asset.
     */
    public static DefaultProductSet loadDefaultProducts(String fileName) {
        Map data = AvatarFileUtils.readMapFromAssets(AppContextHolder.appContext, fileName);
        if (data == null) return null;

        DefaultProductSet defaultSet = new DefaultProductSet();

        for (Object key : data.keySet()){
            if (key == null || !(key instanceof String)) continue;
            String keyName = (String) key;
            if (TextUtils.isEmpty(keyName)) continue;

            switch (keyName){
                case "default":
                    Object productObj = data.get(key);
                    if (productObj == null || !(productObj instanceof Map)) continue;
                    Map collection = (Map) productObj;
                    ArrayList<ProductBundle> productBundleList = new ArrayList<>();
                    // A bundle is added for every key under "default". A non-string key yields an
                    // untitled bundle with no items, and a value that is not a list leaves the
                    // bundle's items unset.
                    for (Object productKey : collection.keySet()){
                        ProductBundle productBundle = new ProductBundle();
                        if (productKey != null && productKey instanceof String){
                            productBundle.title = (String) productKey;
                            Object fashionsObj = collection.get(productKey);
                            if (fashionsObj != null && fashionsObj instanceof List) {
                                List fashions = (List) fashionsObj;
                                ArrayList<ProductItem> productItemList = new ArrayList<>();

                                // Every list element produces a ProductItem, even one that is not
                                // a map. Positions in the built list therefore match positions in
                                // the file, with empty items standing in for malformed entries.
                                for (Object obj : fashions){
                                    ProductItem productItem = new ProductItem();
                                    if (obj != null && obj instanceof Map) {
                                        Map obMap = (Map) obj;
                                        for (Object keyO : obMap.keySet()){
                                            if (keyO == null || !(keyO instanceof String)) continue;
                                            Object itemValue = obMap.get(keyO);
                                            switch ((String)keyO){
                                                // groupTitle, groupID and productID are copied only
                                                // when the value is a string. A bare number in the
                                                // file, such as groupID: 12, is dropped instead of
                                                // converted.
                                                case "groupTitle":
                                                    if (itemValue == null || !(itemValue instanceof String)) continue;
                                                    productItem.groupTitle = (String)itemValue;
                                                    break;
                                                case "groupID":
                                                    if (itemValue == null || !(itemValue instanceof String)) continue;
                                                    productItem.groupId = (String)itemValue;
                                                    break;
                                                case "productID":
                                                    if (itemValue == null || !(itemValue instanceof String)) continue;
                                                    productItem.productId = (String)itemValue;
                                                    break;
                                                // The clothes list is rebuilt whole: each element
                                                // becomes a ClothingItem, left empty when the
                                                // element is not a map, and the finished list
                                                // replaces productItem.clothes.
                                                case "clothes":
                                                    if (itemValue == null || !(itemValue instanceof List)) continue;
                                                    List clothesList = (List) itemValue;
                                                    ArrayList<ClothingItem> clothingItemList = new ArrayList<>();
                                                    for (Object clothesObj : clothesList){
                                                        ClothingItem clothingItem = new ClothingItem();
                                                        if (clothesObj != null && clothesObj instanceof Map){
                                                            Map clothesMap = (Map) clothesObj;
                                                            for (Object clothesKeyObj: clothesMap.keySet()){
                                                                if (clothesKeyObj == null || !(clothesKeyObj instanceof String)) continue;
                                                                Object clothesValue = clothesMap.get(clothesKeyObj);
                                                                switch ((String)clothesKeyObj){
                                                                    case "unitID":
                                                                        if (clothesValue == null || !(clothesValue instanceof String)) continue;
                                                                        clothingItem.unitId = (String)clothesValue;
                                                                        break;
                                                                    // Icon names are lowercased as they are read, so
                                                                    // "Hat_01" is stored as "hat_01". The unitID is kept
                                                                    // exactly as written.
                                                                    case "displayIcon":
                                                                        if (clothesValue == null || !(clothesValue instanceof String)) continue;
                                                                        clothingItem.displayIcon = ((String)clothesValue).toLowerCase();
                                                                        break;
                                                                    case "chooseIcon":
                                                                        if (clothesValue == null || !(clothesValue instanceof String)) continue;
                                                                        clothingItem.chooseIcon = ((String)clothesValue).toLowerCase();
                                                                        break;
                                                                }
                                                            }
                                                        }
                                                        // a clothing item is tied to the product id read so far
                                                        clothingItem.paid = !TextUtils.isEmpty(productItem.productId);
                                                        // productItem.productId is read at the moment
                                                        // "clothes" is handled, so the result depends on the
                                                        // order the map yields its keys. If "productID"
                                                        // comes after "clothes", these items get a null
                                                        // productId and paid false. With an id such as
                                                        // "pack1" already read, every clothing item in the
                                                        // list is marked paid and carries "pack1".
                                                        clothingItem.productId = productItem.productId;
                                                        clothingItemList.add(clothingItem);
                                                    }
                                                    productItem.clothes = clothingItemList;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                    productItemList.add(productItem);
                                }
                                productBundle.items = productItemList;
                            }
                        }
                        productBundleList.add(productBundle);
                    }
                    defaultSet.bundles = (productBundleList);
                    break;
                default:
                    break;
            }
        }
        return defaultSet;

    }

    /**
     * Parses an emoji pack: its canvas size, a still-image flag, and a list of layers. Each layer
     * is either a positioned image file or an animated sequence of frames made of avatar part
     * slots. The pack's name comes from the file name, not from the file's contents. Null is
     * returned only when the asset can't be read as a map.
     */
    @SuppressWarnings("unchecked")
    public static AvatarShareRequest loadEmojiPack(String fileName){
        Map data = AvatarFileUtils.readMapFromAssets(AppContextHolder.appContext, fileName);
        if (data == null) return null;
        String groupTitle = "";
        // The name is the text between the last '/' and the last '.', so "emoji/pack/wave.yaml"
        // gives "wave". A path lacking either character leaves the name as the empty string.
        if (fileName.contains(".") && fileName.contains("/")) {
            int lastPointPos = fileName.lastIndexOf(".");
            int lastSepPos = fileName.lastIndexOf("/");
            groupTitle = fileName.substring(lastSepPos+1, lastPointPos);
        }
        AvatarShareRequest emojiItem = new AvatarShareRequest();
        emojiItem.name = groupTitle;

        for (Object objKey : data.keySet()){
            if (objKey == null || !(objKey instanceof String)) continue;
            String key = (String)objKey;
            if (TextUtils.isEmpty(key)) continue;
            Object object = data.get(objKey);
            switch (key){
                // Width and height each accept an integer or a numeric string and go through the
                // EmojiSize setters. A "size" value that is not a map leaves emojiItem.size unset,
                // while a map holding neither key still stores an empty EmojiSize.
                case "size":
                    if (object == null || !(object instanceof Map)) continue;
                    Map sizeMap = (Map) object;
                    EmojiSize size = new EmojiSize();
                    for (Object keySubO : sizeMap.keySet()){
                        Object value = sizeMap.get(keySubO);
                        if (keySubO == null || !(keySubO instanceof String)) continue;
                        String keyS = (String)keySubO;
                        switch (keyS){
                            case "width":
                                if (value == null) continue;
                                if (value instanceof Integer) {
                                    size.setWidth((Integer) value);
                                }else if (value instanceof String) {
                                    try {
                                        size.setWidth(Integer.parseInt(((String) value).trim()));
                                    } catch (Exception ei) {
                                        ei.printStackTrace();
                                    }
                                }
                                break;
                            case "height":
                                if (value == null) continue;
                                if (value instanceof Integer) {
                                    size.setHeight((Integer) value);
                                }else if (value instanceof String) {
                                    try {
                                        size.setHeight(Integer.parseInt(((String) value).trim()));
                                    } catch (Exception ei) {
                                        ei.printStackTrace();
                                    }
                                }
                                break;
                        }
                    }
                    emojiItem.size = size;
                    break;
                // A Boolean is used as is. A string counts as true only when it is exactly "yes"
                // or "YES", so "Yes" or "true" give false. Any other type leaves staticImage
                // unchanged.
                case "isStaticImage":
                    if (object == null) continue;
                    if (object instanceof Boolean) {
                        emojiItem.staticImage = (Boolean) object;
                    }else if (object instanceof String) {
                        String isStaticStr = (String) object;
                        emojiItem.staticImage = "yes".toUpperCase().equals(isStaticStr) || "yes".equals(isStaticStr);
                    }
                    break;
                // Each list element must be a map that has a "type" key. Elements without that key
                // add no layer. So do elements whose type is neither "file" nor "frame"; a
                // non-string type is read as "" and falls into that group. The finished list
                // replaces emojiItem.layers even when it ends up empty.
                case "emojiLayers":
                    if (object == null || !(object instanceof List)) continue;
                    List elsList = (List) object;
                    List<EmojiLayer> emojiLayers = new ArrayList<>();
                    for (Object elObj : elsList){
                        if (elObj == null || !(elObj instanceof Map)) continue;
                        Map elMap = (Map) elObj;
                        Set<Object> keysL = elMap.keySet();
                        if (keysL.contains("type")){
                            String type = "";
                            Object typeO = elMap.get("type");
                            if (typeO != null && typeO instanceof String){
                                type = (String) typeO;
                            }
                            EmojiLayer emojiLayer;
                            switch (type){
                                // An image layer is created before its keys are read, and the
                                // casts below rely on emojiLayer being that EmojiImageLayer for
                                // the whole loop.
                                case "file":
                                    emojiLayer = new EmojiImageLayer();
                                    for (Object layKey : keysL){
                                        if (layKey == null || !(layKey instanceof String)) continue;
                                        switch ((String)layKey){
                                            case "type":
                                                Object ty = elMap.get(layKey);
                                                if (ty != null && ty instanceof String) {
                                                    String layerType = (String) ty;
                                                }
                                                break;
                                            // src is stored as written, with no lowercasing or
                                            // other rewriting; a non-string value leaves it unset.
                                            case "src":
                                                Object srcIm = elMap.get(layKey);
                                                if (srcIm != null && srcIm instanceof String){
                                                    EmojiImageLayer imageLayer = (EmojiImageLayer) emojiLayer;
                                                    imageLayer.src = (String) srcIm;
                                                }
                                                break;
                                            // x, y and angle accept an integer or a numeric string
                                            // and are stored as the file states. A string that
                                            // fails to parse logs and keeps the previous value.
                                            case "x":
                                                Object xO = elMap.get(layKey);
                                                if (xO != null && xO instanceof Integer){
                                                     ((EmojiImageLayer) emojiLayer).x = (Integer) xO;
                                                }else if (xO != null && xO instanceof String) {
                                                     try {
                                                         ((EmojiImageLayer) emojiLayer).x = Integer.parseInt(((String) xO).trim());
                                                     } catch (Exception ei) {
                                                         ei.printStackTrace();
                                                     }
                                                }
                                                break;
                                            case "y":
                                                Object yO = elMap.get(layKey);
                                                if (yO != null && yO instanceof Integer){
                                                     ((EmojiImageLayer) emojiLayer).y = (Integer) yO;
                                                }else if (yO != null && yO instanceof String) {
                                                     try {
                                                         ((EmojiImageLayer) emojiLayer).y = Integer.parseInt(((String) yO).trim());
                                                     } catch (Exception ei) {
                                                         ei.printStackTrace();
                                                     }
                                                }
                                                break;
                                            case "angle":
                                                Object angleO = elMap.get(layKey);
                                                if (angleO != null && angleO instanceof Integer){
                                                     ((EmojiImageLayer) emojiLayer).angle = (Integer) angleO;
                                                }else if (angleO != null && angleO instanceof String) {
                                                     try {
                                                         ((EmojiImageLayer) emojiLayer).angle = Integer.parseInt(((String) angleO).trim());
                                                     } catch (Exception ei) {
                                                         ei.printStackTrace();
                                                     }
                                                }
                                                break;
                                            // Height and width are stored at twice the file's
                                            // value, so width 40 becomes 80 and the string "40"
                                            // also becomes 80. Unlike x, y and angle, the stored
                                            // size is never the raw number from the file.
                                            case "height":
                                                Object hO = elMap.get(layKey);
                                                if (hO != null && hO instanceof Integer){
                                                     ((EmojiImageLayer) emojiLayer).height = (Integer) hO * 2;
                                                }else if (hO != null && hO instanceof String) {
                                                     try {
                                                         ((EmojiImageLayer) emojiLayer).height = Integer.parseInt(((String) hO).trim()) * 2;
                                                     } catch (Exception ei) {
                                                         ei.printStackTrace();
                                                     }
                                                }
                                                break;
                                            case "width":
                                                Object wO = elMap.get(layKey);
                                                if (wO != null && wO instanceof Integer){
                                                     ((EmojiImageLayer) emojiLayer).width = (Integer) wO * 2;
                                                }else if (wO != null && wO instanceof String) {
                                                     try {
                                                         ((EmojiImageLayer) emojiLayer).width = Integer.parseInt(((String) wO).trim()) * 2;
                                                     } catch (Exception ei) {
                                                         ei.printStackTrace();
                                                     }
                                                }
                                                break;
                                        }
                                    }
                                    emojiLayers.add(emojiLayer);
                                    break;
                                // A frame layer is added even when "frames" is missing or not a
                                // list; its frames then stay unset.
                                case "frame":
                                    FrameLayer frameLayer = new FrameLayer();
                                    ArrayList<FrameSequence> frameSequences;
                                    FrameSequence frameSequence;

                                    for (Object layKey : keysL){
                                        if (layKey == null || !(layKey instanceof String)) continue;
                                        switch ((String)layKey){
                                            case "type":
                                                Object ty = elMap.get(layKey);
                                                if (ty != null && ty instanceof String) {
                                                    String layerType = (String) ty;
                                                }
                                                break;
                                            case "frames":
                                                Object framesObj = elMap.get(layKey);
                                                if (!(framesObj instanceof List)) continue;
                                                List frames = (List) framesObj;
                                                frameSequences = new ArrayList<>();

                                                // One FrameSequence is appended for every element of
                                                // "frames". A non-map element leaves its sequence
                                                // empty, so frame positions match the file.
                                                for (Object frame: frames){
                                                    frameSequence = new FrameSequence();
                                                    if (frame != null && frame instanceof Map) {
                                                        Map frameSMap = (Map) frame;
                                                        for (Object subLKey : frameSMap.keySet()){
                                                            if (subLKey == null || !(subLKey instanceof String)) continue;
                                                            Object subLValO = frameSMap.get(subLKey);
                                                            switch ((String)subLKey){
                                                                // Each map in a frame's "layers" becomes one
                                                                // AvatarPartSlot, held here as an AvatarPart.
                                                                // Non-map elements are skipped, so unlike frames,
                                                                // slot positions can shift when the file contains
                                                                // malformed entries.
                                                                case "layers":
                                                                    if (subLValO == null || !(subLValO instanceof List)) continue;
                                                                    List subLayersRaw = (List) subLValO;
                                                                    List<AvatarPart> avatarUnitLayer = new ArrayList<>();
                                                                    for (Object pO : subLayersRaw){
                                                                        if (pO == null || !(pO instanceof Map)) continue;
                                                                        Map partMap = (Map) pO;
                                                                        AvatarPart avatarUnit = new AvatarPartSlot();
                                                                        for (Object pOKey : partMap.keySet()){
                                                                            if (pOKey == null || !(pOKey instanceof String)) continue;
                                                                            Object pOObj = partMap.get(pOKey);
                                                                            switch ((String)pOKey){
                                                                                case "unitType":
                                                                                    if (pOObj != null && pOObj instanceof String){
                                                                                        avatarUnit.unitType = (String)pOObj;
                                                                                    }
                                                                                    break;
                                                                                case "unitVision":
                                                                                    if (pOObj != null && pOObj instanceof String) {
                                                                                        avatarUnit.setUnitVision((String)pOObj);
                                                                                    }
                                                                                    break;
                                                                                case "unitState":
                                                                                    if (pOObj != null && pOObj instanceof String) {
                                                                                        avatarUnit.unitState = (String)pOObj;
                                                                                    }
                                                                                    break;
                                                                                // Coordinates, scale and angle go through toFloat,
                                                                                // so any numeric type or numeric string works and
                                                                                // anything else becomes 0.
                                                                                case "x":
                                                                                    avatarUnit.x = toFloat(pOObj);
                                                                                    break;
                                                                                case "y":
                                                                                    avatarUnit.y = toFloat(pOObj);
                                                                                    break;
                                                                                case "resourceName":
                                                                                    if (pOObj == null || !(pOObj instanceof String)) break;
                                                                                    // A non-string value breaks out without touching
                                                                                    // resourceName. An empty string is stored as "", and
                                                                                    // other names are rewritten by the two steps below.
                                                                                    String resName = (String) pOObj;
                                                                                    if (TextUtils.isEmpty(resName)) {
                                                                                        resName = "";
                                                                                    }else{
                                                                                        // drop the apostrophe and turn the dash into an underscore
                                                                                        if (resName.contains("'")) {
                                                                                            // The apostrophe step joins the pieces on either
                                                                                            // side of the apostrophe, so "don't" becomes "dont".
                                                                                            // The dash step then joins with an underscore, so
                                                                                            // "eye-left" becomes "eye_left". A name may pass
                                                                                            // through both steps, apostrophe first.
                                                                                            String[] ca = resName.split("'");
                                                                                            resName = ca[0]+ca[1];
                                                                                        }

                                                                                        if (resName.contains("-")) {
                                                                                            String[] ca = resName.split("-");
                                                                                            resName = ca[0]+"_"+ca[1];
                                                                                        }
                                                                                    }

                                                                                    avatarUnit.resourceName = resName;
                                                                                    break;
                                                                                case "scale":
                                                                                    avatarUnit.scale = toFloat(pOObj);
                                                                                    break;
                                                                                case "angle":
                                                                                    avatarUnit.angle = toFloat(pOObj);
                                                                                    break;
                                                                                // Ids accept an integer or a numeric string.
                                                                                // buildFrameRenderItems overrides the avatar's style
                                                                                // index unless this value is -100, and its colour
                                                                                // index unless unitColorId is -101. A missing key
                                                                                // leaves whatever AvatarPartSlot starts with.
                                                                                case "unitStyleID":
                                                                                    if (pOObj != null && pOObj instanceof Integer){
                                                                                        avatarUnit.unitStyleId = (Integer) pOObj;
                                                                                    }else if (pOObj != null && pOObj instanceof String) {
                                                                                        try {
                                                                                            avatarUnit.unitStyleId = Integer.parseInt(((String) pOObj).trim());
                                                                                        } catch (Exception ei) {
                                                                                            ei.printStackTrace();
                                                                                        }
                                                                                    }
                                                                                    break;
                                                                                case "unitColorID":
                                                                                    if (pOObj != null && pOObj instanceof Integer){
                                                                                        avatarUnit.unitColorId = (Integer) pOObj;
                                                                                    }else if (pOObj != null && pOObj instanceof String) {
                                                                                        try {
                                                                                            avatarUnit.unitColorId = Integer.parseInt(((String) pOObj).trim());
                                                                                        } catch (Exception ei) {
                                                                                            ei.printStackTrace();
                                                                                        }
                                                                                    }
                                                                                    break;
                                                                                default:
                                                                                    break;
                                                                            }
                                                                        }
                                                                        avatarUnitLayer.add(avatarUnit);
                                                                    }
                                                                    frameSequence.layers = avatarUnitLayer;
                                                                    break;
                                                                // Only a Double is accepted here, so "interval: 0.2"
                                                                // is read as 0.2f. An integer such as "interval: 1",
                                                                // or a quoted string, is skipped and leaves the
                                                                // sequence's default interval.
                                                                case "interval":
                                                                    if (subLValO == null || !(subLValO instanceof Double)) continue;
                                                                    frameSequence.interval = toFloat(subLValO);
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                    frameSequences.add(frameSequence);
                                                }
                                                frameLayer.frames = frameSequences;
                                                break;
                                        }
                                    }
                                    emojiLayers.add(frameLayer);
                                    break;
                            }

                        }

                    }
                    // The layers list is stored even when every element was skipped, so a present
                    // "emojiLayers" key always yields a non-null list, possibly empty.
                    emojiItem.layers = emojiLayers;
                    break;
            }
        }
        return emojiItem;
    }

    /**
     * Reads emoji group data from the "data" list: each group's title and, per gender, a list of
     * emoji files with their artist tag type. Null is returned only when the asset can't be read
     * as a map.
     */
    public static ExtraConfig loadExtraConfig(String fileName) {
        Map data = AvatarFileUtils.readMapFromAssets(AppContextHolder.appContext, fileName);
        if (data == null) return null;
        ExtraConfig config = new ExtraConfig();

        for (Object key : data.keySet()){
            if (key == null || !(key instanceof String)) continue;
            String prefix = (String)key;
            if (TextUtils.isEmpty(prefix)) continue;

            Object obj = data.get(key);
            switch (prefix){
                case "data":
                    // Whenever a "data" key exists, config.groupData is set to this object, but
                    // its groups stay unset unless the value is a list.
                    EmojiGroupData emojiGroupData = new EmojiGroupData();
                    List emojiGroups = new ArrayList<EmojiGroup>();
                    if (obj != null && obj instanceof List){
                        List emojiGroupsOb = (List) obj;
                        for (Object obO : emojiGroupsOb){
                            // A group is appended for every list element. A non-map element yields
                            // an empty EmojiGroup, keeping positions aligned with the file.
                            EmojiGroup emojiGroup = new EmojiGroup();
                            if (obO != null && obO instanceof Map){
                                Map obOMap = (Map) obO;
                                for (Object oKey : obOMap.keySet()){
                                    if (oKey == null || !(oKey instanceof String)) continue;
                                    Object oKeyObj = obOMap.get(oKey);
                                    switch ((String)oKey){
                                        case "groupType":
                                            if (oKeyObj == null) continue;
                                            if (oKeyObj instanceof String) {
                                                try {
                                                    Integer.parseInt(((String) oKeyObj).trim());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        // groupTitle is copied only when it is a string and
                                        // becomes the group's name.
                                        case "groupTitle":
                                            if (oKeyObj == null || !(oKeyObj instanceof String)) continue;
                                            emojiGroup.name = (String) oKeyObj;
                                            break;
                                        case "groupIcon":
                                            if (oKeyObj == null || !(oKeyObj instanceof String)) continue;
                                            break;
                                        // The "girl" and "boy" sections share one parser and
                                        // differ only in which field of the group receives the
                                        // resulting GenderGroup.
                                        case "girl":
                                        case "boy":
                                            if (oKeyObj == null || !(oKeyObj instanceof Map)) continue;
                                            GenderGroup genderGroup = new GenderGroup();

                                            // Each gender section is a map of sub-sections keyed
                                            // "iapemojis", "emojis" and "newemojis". Of these,
                                            // only the "emojis" result is kept on the GenderGroup.
                                            Map gMap = (Map) oKeyObj;
                                            for (Object gKey : gMap.keySet()){
                                                if (gKey == null || !(gKey instanceof String)) continue;
                                                Object gObj = gMap.get(gKey);
                                                switch ((String)gKey){
                                                    case "iapemojis":
                                                        if (gObj == null || !(gObj instanceof List)) continue;
                                                        List iapEmojis = (List) gObj;
                                                        List<IapEmojiItem> iapEmojiItems = new ArrayList<>();
                                                        for (Object emO : iapEmojis){
                                                            IapEmojiItem iapEmojiItem = new IapEmojiItem();
                                                            if (emO != null && emO instanceof Map) {
                                                                Map iapEmap = (Map) emO;
                                                                for (Object ekey : iapEmap.keySet()){
                                                                    if (ekey == null || !(ekey instanceof String)) continue;
                                                                    Object eObj = iapEmap.get(ekey);
                                                                    switch ((String)ekey){
                                                                        case "productID":
                                                                            if (eObj == null || !(eObj instanceof String)) continue;
                                                                            String productId = (String) eObj;
                                                                            break;
                                                                        case "emojis":
                                                                            if (eObj == null || !(eObj instanceof List)) continue;
                                                                            List emojiItemsData = (List) eObj;
                                                                            List<EmojiItem> emojiItems = new ArrayList<>();
                                                                            for (Object embO : emojiItemsData){
                                                                                if (embO == null || !(embO instanceof Map)) continue;
                                                                                EmojiItem emojiItem = new EmojiItem();
                                                                                Map embOMap = (Map) embO;
                                                                                for (Object emKey : embOMap.keySet()){
                                                                                    if (emKey == null || !(emKey instanceof String)) continue;
                                                                                    Object emValO = embOMap.get(emKey);
                                                                                    switch ((String)emKey){
                                                                                        case "file":
                                                                                            if (emValO == null || !(emValO instanceof String)) continue;
                                                                                            emojiItem.file = (String) emValO;
                                                                                            break;
                                                                                    }
                                                                                }
                                                                                emojiItems.add(emojiItem);
                                                                            }
                                                                            break;
                                                                    }
                                                                }
                                                            }
                                                            iapEmojiItems.add(iapEmojiItem);
                                                        }
                                                        break;
                                                    // An EmojiList is stored even when "emojis" is not a
                                                    // list, with its items unset. Non-map elements and
                                                    // non-string keys are skipped, so every stored
                                                    // EmojiItem came from a map.
                                                    case "emojis":
                                                        EmojiList emojiList = new EmojiList();
                                                        if (gObj instanceof List) {
                                                            List<EmojiItem> emojiItems = new ArrayList<>();
                                                            for (Object embO : (List) gObj){
                                                                if (!(embO instanceof Map)) continue;
                                                                EmojiItem emojiItem = new EmojiItem();
                                                                Map embOMap = (Map) embO;
                                                                for (Object emKey : embOMap.keySet()){
                                                                    if (!(emKey instanceof String)) continue;
                                                                    Object emValO = embOMap.get(emKey);

                                                                    switch ((String)emKey){
                                                                        // File names are copied exactly as written, without
                                                                        // the lowercasing that loadDefaultProducts applies
                                                                        // to clothing icons.
                                                                        case "file":
                                                                            if (!(emValO instanceof String)) continue;
                                                                            emojiItem.file = (String) emValO;
                                                                            break;
                                                                        case "productID":
                                                                            if (emValO instanceof String) {
                                                                                String productId = (String) emValO;
                                                                            }
                                                                            break;
                                                                        case "tag":
                                                                            if (emValO == null || !(emValO instanceof List)) continue;
                                                                            List tagListO = (List) emValO;
                                                                            ArrayList<String> tagList = new ArrayList<>();
                                                                            for (Object tO : tagListO){
                                                                                if (tO != null && tO instanceof String){
                                                                                    tagList.add((String) tO);
                                                                                }
                                                                            }
                                                                            break;
                                                                        // artistTagType is kept as text: the integer 2 is
                                                                        // stored as "2", a string is stored as is, and any
                                                                        // other type leaves the field unchanged.
                                                                        case "artistTagType":
                                                                            if (emValO == null) continue;
                                                                            if (emValO instanceof String) {
                                                                                emojiItem.artistTagType = (String) emValO;
                                                                            }else if (emValO instanceof Integer){
                                                                                emojiItem.artistTagType = String.valueOf(emValO);
                                                                            }
                                                                            break;
                                                                        case "isstatic":
                                                                            if (emValO == null)continue;
                                                                            if (emValO instanceof Boolean) {
                                                                                boolean isStatic = (Boolean) emValO;
                                                                            }
                                                                            break;
                                                                    }
                                                                }
                                                                emojiItems.add(emojiItem);
                                                            }
                                                            emojiList.items = (emojiItems);
                                                        }
                                                        // genderGroup.emojiList is assigned inside this
                                                        // case, so a gender section without an "emojis" key
                                                        // leaves it unset.
                                                        genderGroup.emojiList = emojiList;
                                                        break;
                                                    case "newemojis":
                                                        if (gObj == null || !(gObj instanceof Map)) continue;
                                                        Map newEmojisMap = (Map) gObj;
                                                        List<NewEmojiItem> newEmojiItems = new ArrayList<>();
                                                        NewEmojiItem newEmojiItem;
                                                        for (Object newItemObj : newEmojisMap.keySet()){
                                                            if (newItemObj == null || !(newItemObj instanceof String)) continue;
                                                            newEmojiItem = new NewEmojiItem();
                                                            String typeName = (String) newItemObj;
                                                            List<String> tagC = new ArrayList<>();
                                                            Object emNObj = newEmojisMap.get(newItemObj);
                                                            if (emNObj != null && emNObj instanceof List){
                                                                List tagValues = (List) emNObj;
                                                                for (Object embO : tagValues){
                                                                    if (!(embO instanceof String)) continue;
                                                                    String tag = (String) embO;
                                                                    tagC.add(tag);
                                                                }
                                                            }
                                                            newEmojiItems.add(newEmojiItem);
                                                        }
                                                        break;
                                                }
                                            }

                                            // Only "boy" and "girl" can reach this point. The boy
                                            // key sets boys and the other sets girls, and a later
                                            // key never overwrites the other gender's group.
                                            if ("boy".equals(oKey)) {
                                                emojiGroup.boys = genderGroup;
                                            }else{
                                                emojiGroup.girls = genderGroup;
                                            }
                                            break;
                                    }

                                }
                            }
                            emojiGroups.add(emojiGroup);
                        }
                        emojiGroupData.groups = emojiGroups;
                    }
                    config.groupData = emojiGroupData;
                    break;
                case "extraconfig":
                    if (obj != null && obj instanceof Map){
                        Map params = (Map) obj;
                        for (Object pKey : params.keySet()){
                            if (pKey == null || !(pKey instanceof String)) continue;
                            String key_gender = (String) pKey;

                            Object customIds = params.get(pKey);
                            if (customIds != null && customIds instanceof Map){
                                Map customIdsMap = (Map) customIds;
                                for (Object cKey : customIdsMap.keySet()){
                                    if (cKey != null && cKey instanceof String) {
                                        String key_suit = (String) cKey;
                                    }

                                    Object suitIdsObj = customIdsMap.get(cKey);
                                    if (suitIdsObj != null && suitIdsObj instanceof Map){
                                        Map suitIdsJsonMap = (Map) suitIdsObj;
                                        List<ExtraItem> genderConfigItems = new ArrayList<>();

                                        ExtraItem gcItem;
                                        for (Object llKey : suitIdsJsonMap.keySet()){
                                            if (llKey != null && llKey instanceof String){
                                                gcItem = new ExtraItem();
                                                String gcKey = (String) llKey;
                                                Object gcObj = suitIdsJsonMap.get(llKey);
                                                if (gcObj != null && gcObj instanceof List) {
                                                    List gcList = (List) gcObj;
                                                    List<String> customIdsList = new ArrayList<>();

                                                    for (Object idObj : gcList){
                                                        if (idObj == null || !(idObj instanceof String)) continue;

                                                        customIdsList.add((String) idObj);
                                                    }
                                                }
                                                genderConfigItems.add(gcItem);
                                            }
                                        }
                                    }
                                }

                            }

                        }
                    }
                    break;
            }
        }
        return config;

    }

    /**
     * Loads the tab layout for one unit type from a per-type YAML list, so unitType "hair" reads
     * "yaml/app/featureUI/ui_paintingtype_default_hair.yaml". Each list element becomes a
     * TabItemInfo with a unit type, icon, title, selectable items and the features it affects. A
     * null unitType is concatenated as the text "null". Null is returned only when the asset can't
     * be read as a list.
     */
    public static FeatureUiInfo loadUnitTypeConfig(String unitType) {
        String s = "yaml/app/featureUI/ui_paintingtype_default_" + unitType + ".yaml";
        List dataList = AvatarFileUtils.readListFromAssets(AppContextHolder.appContext, s);
        if (dataList == null) return null;

        FeatureUiInfo config = new FeatureUiInfo();
        ArrayList<TabItemInfo> unitTypeArrList = new ArrayList<>();

        // Each list element produces a TabItemInfo, even a non-map one, which stays empty. The
        // items list therefore has one entry per element.
        for (Object dataItem : dataList){
            TabItemInfo ut = new TabItemInfo();
            if (dataItem != null && dataItem instanceof Map) {
                Map dataItemMap = (Map) dataItem;

                for (Object dataItemKey : dataItemMap.keySet()){
                    if (dataItemKey == null || !(dataItemKey instanceof String)) continue;

                    String key = (String) dataItemKey;
                    if (TextUtils.isEmpty(key)) continue;
                    Object value = dataItemMap.get(dataItemKey);
                    switch (key){
                        // unitType, icon and title are copied only when they are strings; other
                        // types leave the field unset.
                        case "unitType":
                            if (value == null || !(value instanceof String)) continue;
                            ut.unitType = (String) value;
                            break;
                        case "icon":
                            if (value == null || !(value instanceof String)) continue;
                            ut.icon = (String) value;
                            break;
                        case "title":
                            if (value == null || !(value instanceof String)) continue;
                            ut.title = (String) value;
                            break;
                        // items is always replaced by a list whenever the key is present. It is
                        // empty when the value is not a list, so callers get a non-null list for
                        // any tab whose file mentions items.
                        case "items":
                            ArrayList<AvatarResItem> avatarNoneResList = new ArrayList<>();
                            if (value instanceof List){
                                List items = (List) value;
                                for (Object item : items){
                                    if (item instanceof Map){
                                        AvatarResItem avatarResItem = new AvatarResItem();
                                        Map itemMap = (Map) item;
                                        for (Object ik : itemMap.keySet()){
                                            if (ik instanceof String){
                                                Object ival = itemMap.get(ik);
                                                switch ((String)ik){
                                                    // id and avatarResType accept an integer or a
                                                    // numeric string, so "07" gives 7. A failed parse
                                                    // logs and keeps the previous value. Here the "else
                                                    // continue" and the break both move straight on to
                                                    // the next key.
                                                    case "id":
                                                        if (ival instanceof Integer){
                                                            avatarResItem.index = (int) ival;
                                                        }else if (ival instanceof String) {
                                                            try {
                                                                avatarResItem.index = Integer.parseInt(((String) ival).trim());
                                                            } catch (Exception ex){
                                                                ex.printStackTrace();
                                                            }
                                                        }else continue;
                                                        break;
                                                    case "icon":
                                                        if (ival instanceof String) {
                                                            avatarResItem.icon = (String) ival;
                                                        }else continue;
                                                        break;

                                                    case "productID":
                                                        if (ival instanceof String) {
                                                            String id = (String) ival;
                                                        }else continue;
                                                        break;
                                                    case "avatarResType":
                                                        if (ival instanceof Integer) {
                                                            avatarResItem.resType = (int) ival;
                                                        }else if (ival instanceof String) {
                                                            try {
                                                                avatarResItem.resType = Integer.parseInt(((String) ival).trim());
                                                            } catch (Exception ex){
                                                                ex.printStackTrace();
                                                            }
                                                        }else continue;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                        avatarNoneResList.add(avatarResItem);
                                    }
                                }
                            }
                            ut.items = (avatarNoneResList);
                            break;
                        // Each override keeps its unitType, and its "unitFeature" lands in the
                        // override's type field. Non-map entries are skipped, and the stored list
                        // is non-null whenever the key is present.
                        case "affectedFeature":
                            ArrayList<UnitColorOverride> affectedFList = new ArrayList<>();
                            if (value != null && value instanceof List) {
                                List afList = (List) value;
                                for (Object afO : afList){
                                    if (afO == null || !(afO instanceof Map)) continue;
                                    UnitColorOverride af = new UnitColorOverride();
                                    Map afMap = (Map) afO;
                                    for (Object afOKey : afMap.keySet()){
                                        if (afOKey == null || !(afOKey instanceof String)) continue;
                                        String afk = (String) afOKey;
                                        Object afValO = afMap.get(afOKey);
                                        switch (afk){
                                            case "unitType":
                                                if (afValO == null || !(afValO instanceof String)) continue;
                                                af.unitType = (String) afValO;
                                                break;
                                            case "unitFeature":
                                                if (afValO == null || !(afValO instanceof String)) continue;
                                                af.type = (String) afValO;
                                                break;
                                        }
                                    }
                                    affectedFList.add(af);
                                }
                            }
                            ut.affectedFeatures = (affectedFList);
                            break;
                        // The tab's own "unitFeature" string is likewise stored in its type field.
                        case "unitFeature":
                            if (value == null || !(value instanceof String)) continue;
                            ut.type = (String) value;
                            break;
                    }
                }
            }
            unitTypeArrList.add(ut);
        }

        config.items = unitTypeArrList;

        return config;
    }

    public static List<GenderItem> loadGenderList(String gender){
        if (TextUtils.isEmpty(gender)) return null;
        // No asset is read: an empty or null gender gives null, and any other gender gives a new
        // empty list.
        List resList = new ArrayList<GenderItem>();
        return resList;
    }

    /**
     * Loads rendering data for one painting type. For each unit type it reads a style set, made of
     * a base palette and numbered style items with file mappings and associations, along with
     * colour entries. The id picks the file: 3 reads "paintingtype/paintingtype_default_3.yaml".
     */
    public static AvatarRenderSettings loadPaintingType(int paintingTypeId){
        loadTime = System.currentTimeMillis();
        String newFileName = "paintingtype/paintingtype_default_"+paintingTypeId+".yaml";
        // -1 selects the file without a numeric suffix. Any other value, including 0 or other
        // negative numbers, is appended as is.
        if (-1 == paintingTypeId){
            newFileName = "paintingtype/paintingtype_default.yaml";
        }

        Map data = AvatarFileUtils.readMapFromAssets(AppContextHolder.appContext, newFileName);
        if (data == null) return null;
        long startTime = System.currentTimeMillis();
        AvatarRenderSettings renderSettings = new AvatarRenderSettings();

        ArrayList<PaintingUnit> renderItemArr = new ArrayList<>();
        Set<Object> keysList = data.keySet();

        PaintingUnit paintRenderItem;

        // A PaintingUnit is created for every top-level key. A non-string or empty key gives a
        // unit with no type and no data, which findPaintingUnit can never return because it
        // compares against the avatar unit's type.
        for (Object unitTypeO : keysList){
            paintRenderItem = new PaintingUnit();
            if (unitTypeO != null && unitTypeO instanceof String) {
                String unitType = (String) unitTypeO;
                if (!TextUtils.isEmpty(unitType)) {
                    paintRenderItem.unitType = (unitType);

                    Object unitTypeValue = data.get(unitTypeO);
                    if (unitTypeValue != null && unitTypeValue instanceof Map) {
                        Map unitTypeValueMap = (Map) unitTypeValue;
                        Set<Object> itemsKeysList = unitTypeValueMap.keySet();
                        for (Object okey : itemsKeysList) {
                            if (okey instanceof String) {
                                String key = (String) okey;
                                if (TextUtils.isEmpty(key)) continue;
                                switch (key) {
                                    // A UnitStyleSet is stored whenever this key is present, even
                                    // when its value is not a map. Inside it, "common" fills the
                                    // palette and "items" fills the style list.
                                    case "unitStyle":
                                        UnitStyleSet styleSet = new UnitStyleSet();
                                        Object styleObj = unitTypeValueMap.get(okey);
                                        if (styleObj != null && styleObj instanceof Map) {
                                            Map stylesMap = (Map) styleObj;
                                            Set<Object> stylesKeysList = stylesMap.keySet();
                                            for (Object styleKeyO : stylesKeysList) {
                                                if (styleKeyO instanceof String) {
                                                    String styleKey = (String) styleKeyO;
                                                    if (TextUtils.isEmpty(styleKey)) continue;
                                                    switch (styleKey) {
                                                        // Keys under unitStyle other than "common" and
                                                        // "items" are ignored.
                                                        case "common":
                                                            // shared original colors of the unit
                                                            ColorPalette palette = new ColorPalette();
                                                            Object commonObj = stylesMap.get(styleKeyO);
                                                            if (commonObj != null && commonObj instanceof Map) {
                                                                Map commonMap = (Map) commonObj;
                                                                Set<Object> originalColorKeyList = commonMap.keySet();
                                                                for (Object oColorKeyO : originalColorKeyList) {
                                                                    // Only the "originalColor" map under "common" is
                                                                    // read. Its fill, outline, highlight and shadow
                                                                    // strings become the ColorStyle that findColorStyle
                                                                    // later returns for every style of this unit.
                                                                    if ("originalColor".equals(oColorKeyO)) {
                                                                        Object oColorObj = commonMap.get(oColorKeyO);
                                                                        if (oColorObj == null || !(oColorObj instanceof Map))
                                                                            continue;

                                                                        Map oColorMap = (Map) oColorObj;
                                                                        ColorStyle baseColor = new ColorStyle();
                                                                        Set<Object> baseColorKeysList = oColorMap.keySet();
                                                                        for (Object baseColorKeyO : baseColorKeysList) {
                                                                            if (baseColorKeyO == null || !(baseColorKeyO instanceof String))
                                                                                continue;
                                                                            Object colorStrObj = oColorMap.get(baseColorKeyO);
                                                                            switch ((String) baseColorKeyO) {
                                                                                case "fill":
                                                                                    if (!(colorStrObj instanceof String))
                                                                                        continue;
                                                                                    baseColor.fill = ((String) colorStrObj);
                                                                                    break;
                                                                                case "outline":
                                                                                    if (!(colorStrObj instanceof String))
                                                                                        continue;
                                                                                    baseColor.outline = ((String) colorStrObj);
                                                                                    break;
                                                                                case "highlight":
                                                                                    if (!(colorStrObj instanceof String))
                                                                                        continue;
                                                                                    baseColor.highlight = ((String) colorStrObj);
                                                                                    break;
                                                                                case "shadow":
                                                                                    if (!(colorStrObj instanceof String))
                                                                                        continue;
                                                                                    baseColor.shadow = ((String) colorStrObj);
                                                                                    break;
                                                                            }
                                                                        }
                                                                        palette.originalColor = (baseColor);
                                                                    }
                                                                }
                                                            }
                                                            // palette is set whenever "common" is present, even
                                                            // if it held no usable "originalColor".
                                                            styleSet.palette = (palette);
                                                            break;
                                                        case "items":
                                                            Object itemsObj = stylesMap.get(styleKeyO);
                                                            StyleItem bptItem;

                                                            ArrayList<StyleItem> bpItems = new ArrayList<>();
                                                            if (itemsObj != null && itemsObj instanceof Map) {
                                                                Map itemsObjMap = (Map) itemsObj;
                                                                // Each key is a style id, given as an integer or a
                                                                // numeric string, so 12 and "12" both give id 12. A
                                                                // non-numeric key logs and keeps StyleItem's default
                                                                // id. findStyleItem matches these ids against an
                                                                // avatar unit's styleIndex.
                                                                for (Object bpOItemO : itemsObjMap.keySet()) {
                                                                    bptItem = new StyleItem();
                                                                    int nameInt = -1;
                                                                    if (bpOItemO instanceof Integer) {
                                                                        nameInt = (Integer) bpOItemO;
                                                                        bptItem.id = nameInt;
                                                                    } else if (bpOItemO instanceof String) {
                                                                        try {
                                                                            nameInt = Integer.parseInt(((String) bpOItemO).trim());
                                                                            bptItem.id = nameInt;
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                    Object bpOItemV = itemsObjMap.get(bpOItemO);
                                                                    if (bpOItemV != null && bpOItemV instanceof Map) {
                                                                        Map bpOItemVMap = (Map) bpOItemV;
                                                                        for (Object bpOItemK : bpOItemVMap.keySet()) {
                                                                            if (bpOItemK == null || !(bpOItemK instanceof String))
                                                                                continue;
                                                                            Object bpOItemVO = bpOItemVMap.get(bpOItemK);
                                                                            switch ((String) bpOItemK) {
                                                                                // Each key under "mapping" names an ItemFile, and
                                                                                // its value may set mirror and file. A file group is
                                                                                // stored even when the value is not a map, holding
                                                                                // an empty file list. Every key adds a file, even
                                                                                // one whose value is malformed.
                                                                                case "mapping":
                                                                                    ItemGroup itemFiles = new ItemGroup();
                                                                                    List<ItemFile> files = new ArrayList<>();
                                                                                    if (bpOItemVO != null && bpOItemVO instanceof Map) {
                                                                                        Map fileMap = (Map) bpOItemVO;
                                                                                        Set<Object> fileKeys = fileMap.keySet();
                                                                                        for (Object fileKey : fileKeys) {
                                                                                            ItemFile file = new ItemFile();
                                                                                            if (fileKey != null && fileKey instanceof String) {
                                                                                                file.name = ((String) fileKey);
                                                                                            }

                                                                                            Object value = fileMap.get(fileKey);
                                                                                            if (value != null && value instanceof Map) {
                                                                                                Map vMap = (Map) value;
                                                                                                for (Object fileEntryKey : vMap.keySet()) {
                                                                                                    if (fileEntryKey == null || !(fileEntryKey instanceof String))
                                                                                                        continue;
                                                                                                    Object fileEntryValue = vMap.get(fileEntryKey);
                                                                                                    switch ((String) fileEntryKey) {
                                                                                                        // A Boolean is used as is. A string is true only
                                                                                                        // when it is exactly "yes" or "YES", and any other
                                                                                                        // string sets false. A null or differently typed
                                                                                                        // value leaves the default.
                                                                                                        case "mirror":
                                                                                                            if (fileEntryValue == null)
                                                                                                                break;
                                                                                                            if (fileEntryValue instanceof Boolean) {
                                                                                                                file.mirror = (Boolean) fileEntryValue;
                                                                                                            } else if (fileEntryValue instanceof String) {
                                                                                                                String mirrorText = (String) fileEntryValue;
                                                                                                                if ("yes".toUpperCase().equals(mirrorText) || "yes".equals(fileEntryValue)) {
                                                                                                                    file.mirror = (true);
                                                                                                                } else {
                                                                                                                    file.mirror = (false);
                                                                                                                }
                                                                                                            }
                                                                                                            break;
                                                                                                        case "file":
                                                                                                            if (fileEntryValue == null || !(fileEntryValue instanceof String))
                                                                                                                continue;
                                                                                                            // Every occurrence of the placeholder is replaced,
                                                                                                            // so "body/#default#/arm.png" becomes
                                                                                                            // "body/default/arm.png". An empty path is stored as
                                                                                                            // "".
                                                                                                            String filePath = (String) fileEntryValue;
                                                                                                            // replace the '#default#' placeholder with 'default'
                                                                                                            if (TextUtils.isEmpty(filePath)) {
                                                                                                                filePath = "";
                                                                                                            }else{
                                                                                                                if (filePath.contains("#default#")) {
                                                                                                                    filePath = filePath.replace("#default#", "default");
                                                                                                                }
                                                                                                            }

                                                                                                            file.file = (filePath);
                                                                                                            break;
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                            files.add(file);
                                                                                        }
                                                                                    }
                                                                                    itemFiles.files = (files);
                                                                                    bptItem.fileGroup = (itemFiles);
                                                                                    break;
                                                                                case "filter":
                                                                                    if (bpOItemVO == null || !(bpOItemVO instanceof Map))
                                                                                        continue;
                                                                                    Map filterMap = (Map) bpOItemVO;
                                                                                    Set<Object> filterMapK = filterMap.keySet();

                                                                                    for (Object filterKs : filterMapK) {
                                                                                        if (filterKs == null || !(filterKs instanceof String))
                                                                                            continue;
                                                                                        Object filterObj = filterMap.get(filterKs);
                                                                                        switch ((String) filterKs) {
                                                                                            case "gender":
                                                                                                if (filterObj == null || !(filterObj instanceof String))
                                                                                                    continue;
                                                                                                String filterGender = (String) filterObj;
                                                                                                break;
                                                                                        }

                                                                                    }
                                                                                    break;
                                                                                // Builds an ItemMapping. A string "type" key sets
                                                                                // its type, and integer keys with integer values
                                                                                // fill the map, so an entry 2: 5 stores 2→5. Other
                                                                                // string keys and mismatched value types are
                                                                                // ignored. The mapping is attached even when the
                                                                                // value is not a map, with its map left unset.
                                                                                case "associate":
                                                                                    ItemMapping mapping = new ItemMapping();
                                                                                    if (bpOItemVO != null && bpOItemVO instanceof Map) {
                                                                                        Map mappingMap = (Map) bpOItemVO;
                                                                                        Set<Object> mappingMapK = mappingMap.keySet();
                                                                                        HashMap<Integer, Integer> mappedItem = new HashMap<>();
                                                                                        for (Object mapKey : mappingMapK) {
                                                                                            if (mapKey == null) continue;
                                                                                            Object mapVO = mappingMap.get(mapKey);
                                                                                            if (mapKey instanceof String) {
                                                                                                if (mapKey.equals("type")) {
                                                                                                    if (mapVO == null || !(mapVO instanceof String))
                                                                                                        continue;
                                                                                                    mapping.type = ((String) mapVO);
                                                                                                }
                                                                                            } else if (mapKey instanceof Integer) {
                                                                                                if (mapVO == null || !(mapVO instanceof Integer))
                                                                                                    continue;
                                                                                                mappedItem.put((Integer) mapKey, (Integer) mapVO);
                                                                                            } else {
                                                                                                try {
                                                                                                    if (mapKey instanceof String && mapVO != null && mapVO instanceof String)
                                                                                                        mappedItem.put(Integer.parseInt(((String) mapKey).trim()), Integer.parseInt(((String) mapVO).trim()));
                                                                                                } catch (Exception e) {
                                                                                                    e.printStackTrace();
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        mapping.map = (mappedItem);
                                                                                    }
                                                                                    bptItem.mapping = mapping;
                                                                                    break;
                                                                            }
                                                                        }
                                                                    }

                                                                    // One StyleItem is added per key under "items",
                                                                    // whatever the shape of its value.
                                                                    bpItems.add(bptItem);
                                                                }
                                                            }
                                                            styleSet.styles = (bpItems);
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                        paintRenderItem.styleSet = (styleSet);
                                        break;
                                    // Colour entries sit under an "items" map keyed by colour id.
                                    // In each entry's "color" map, fill goes to fill, highlight to
                                    // secondary, shadow to tertiary and outline to quaternary.
                                    case "unitColor":
                                        Object colorObj = unitTypeValueMap.get(okey);
                                        if (colorObj == null || !(colorObj instanceof Map)) {
                                            continue;
                                        }

                                        ArrayList<ColorSetPair> fillColors = new ArrayList<>();
                                        Map colorMap = (Map) colorObj;
                                        for (Object colorKey : colorMap.keySet()) {
                                            if (colorKey == null || !(colorKey instanceof String)) continue;
                                            // Keys other than "items" under unitColor are ignored.
                                            if (!"items".equals(colorKey)) continue;
                                            Object colorItemsObj = colorMap.get(colorKey);
                                            if (colorItemsObj == null || !(colorItemsObj instanceof Map)) continue;
                                            // color items
                                            Map itemsObjMap = (Map) colorItemsObj;
                                            for (Object bpOItemO : itemsObjMap.keySet()) {
                                                ColorSetPair colorSetPair = new ColorSetPair();
                                                if (bpOItemO != null && (bpOItemO instanceof Integer || bpOItemO instanceof String)) {
                                                    // the color id is parsed but not used
                                                    if (bpOItemO instanceof Integer){
                                                        int colorId = (Integer) bpOItemO;
                                                    } else if (bpOItemO instanceof String) {
                                                        try {
                                                            int colorId = Integer.parseInt(((String) bpOItemO).trim());
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    Object bpOItemV = itemsObjMap.get(bpOItemO);
                                                    if (bpOItemV != null && bpOItemV instanceof Map) {
                                                        Map bpOItemVMap = (Map) bpOItemV;
                                                        for (Object bpOItemK : bpOItemVMap.keySet()) {
                                                            if (bpOItemK == null || !(bpOItemK instanceof String)) continue;
                                                            Object bpOItemVO = bpOItemVMap.get(bpOItemK);
                                                            switch ((String) bpOItemK) {
                                                                case "color":
                                                                    if (bpOItemVO == null || !(bpOItemVO instanceof Map))
                                                                        continue;
                                                                    Map bpOItemMap = (Map) bpOItemVO;
                                                                    ColorSet colorSet = new ColorSet();

                                                                    for (Object k : bpOItemMap.keySet()) {
                                                                        if (k == null || !(k instanceof String))
                                                                            continue;
                                                                        Object colorValue = bpOItemMap.get(k);
                                                                        switch ((String) k) {
                                                                            case "fill":
                                                                                if (colorValue == null || !(colorValue instanceof String))
                                                                                    continue;
                                                                                colorSet.fill = ((String) colorValue);
                                                                                break;
                                                                            case "highlight":
                                                                                if (colorValue == null || !(colorValue instanceof String))
                                                                                    continue;
                                                                                colorSet.secondary = ((String) colorValue);
                                                                                break;
                                                                            case "shadow":
                                                                                if (colorValue == null || !(colorValue instanceof String))
                                                                                    continue;
                                                                                colorSet.tertiary = ((String) colorValue);
                                                                                break;
                                                                            case "outline":
                                                                                if (colorValue == null || !(colorValue instanceof String))
                                                                                    continue;
                                                                                colorSet.quaternary = ((String) colorValue);
                                                                                break;
                                                                        }
                                                                    }
                                                                    colorSetPair.colorSet = (colorSet);
                                                                    break;
                                                                case "filter":
                                                                    if (bpOItemVO == null || !(bpOItemVO instanceof Map))
                                                                        continue;
                                                                    Map filterMap = (Map) bpOItemVO;
                                                                    Set<Object> filterMapK = filterMap.keySet();

                                                                    for (Object filterKs : filterMapK) {
                                                                        Object filterObj = filterMap.get(filterKs);
                                                                        switch ((String) filterKs) {
                                                                            case "gender":
                                                                                if (filterObj == null || !(filterObj instanceof String))
                                                                                    continue;
                                                                                String filterGender = (String) filterObj;
                                                                                break;
                                                                        }
                                                                    }
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                                fillColors.add(colorSetPair);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            // The unit is appended whether or not its key or value were usable, so the list has
            // exactly one entry per top-level key, in the map's key order.
            renderItemArr.add(paintRenderItem);
        }

        // paintingUnits is assigned once, after the whole file is parsed, so the list is complete
        // by the time it is published on renderSettings.
        renderSettings.paintingUnits = (renderItemArr);

        return renderSettings;
    }

    /**
     * Returns the first painting unit whose unitType equals the avatar unit's type. The result is
     * null when either argument is null, the avatar unit's type is empty, the list is unset, or
     * nothing matches. The list is read and scanned while holding lock.
     */
    public static PaintingUnit findPaintingUnit(AvatarUnit avatarUnit, AvatarRenderSettings renderSettings){
        if (avatarUnit == null || renderSettings == null) return null;
        PaintingUnit retItem = null;
        List<PaintingUnit> renderItems;

        synchronized(lock){
            renderItems = renderSettings.paintingUnits;
            if (renderItems != null) {
                String unitType = avatarUnit.unitType;
                for (PaintingUnit paintingUnit : renderItems) {
                    // With an empty avatar unit type every iteration is skipped, so the method
                    // returns null without comparing anything.
                    if (paintingUnit == null || TextUtils.isEmpty(unitType)) continue;
                    if (unitType.equals(paintingUnit.unitType)){
                        retItem = paintingUnit;
                        break;
                    }
                }
            }
        }

        return retItem;
    }


    /**
     * Finds the StyleItem whose id equals the avatar unit's styleIndex within its painting unit. A
     * null avatarUnit gives null. For example, styleIndex 4 against styles with ids 1, 2 and 3
     * returns a new StyleItem with id 4 and its other fields at their defaults.
     */
    public static StyleItem findStyleItem(AvatarUnit avatarUnit, AvatarRenderSettings renderSettings){

        PaintingUnit paintingUnit = findPaintingUnit(avatarUnit, renderSettings);
        StyleItem styleItem = null;
        if (avatarUnit != null && paintingUnit != null
                && paintingUnit.styleSet != null
                && paintingUnit.styleSet.styles != null){
            for (StyleItem item : paintingUnit.styleSet.styles){
                if (item == null) continue;
                // Plain int comparison in list order, so when ids repeat, the entry that
                // loadPaintingType added first wins.
                if (item.id == avatarUnit.styleIndex){
                    styleItem = item;
                    break;
                }
            }

        }
        // no matching style: fall back to a style item carrying the unit's own style
        if (styleItem == null && avatarUnit != null){
            styleItem = new StyleItem();
            styleItem.id = avatarUnit.styleIndex;
        }

        return styleItem;

    }

    /**
     * Returns the shared base colours of the unit's painting unit, which are the same for every
     * style and colour index of that unit type. The result is null when any link in the chain is
     * missing.
     */
    public static ColorStyle findColorStyle(AvatarUnit avatarUnit, AvatarRenderSettings renderSettings){

        if (avatarUnit == null || renderSettings == null) return null;

        PaintingUnit paintingUnit = findPaintingUnit(avatarUnit, renderSettings);
        if (paintingUnit == null) return null;

        ColorStyle cs = null;

        // Each step from painting unit to style set to palette is null-checked, so a painting type
        // without "unitStyle" or "common" gives null.
        UnitStyleSet styleSet = paintingUnit.styleSet;
        if (styleSet != null) {
            ColorPalette palette = styleSet.palette;
            if (palette != null) {
                cs = palette.originalColor;
            }
        }
        return cs;
    }

    /**
     * Returns a random number from 1 to 9 that differs from the last character of the stored
     * "sp_key_last_avatar_name" preference read as a digit. With "avatar7" stored, it never
     * returns 7. When nothing is stored, or that character is not a digit, any of the nine values
     * can come back.
     */
    public static int pickAvatarIndex(){
        // nextInt(9) gives 0 to 8, and the +1 shifts the range to 1 to 9.
        int rand = new Random().nextInt(9)+1;
        String lastIndex = AvatarUtils.getAvatarPrefs().preferences.getString("sp_key_last_avatar_name", "");
        int lastIdx = -1;
        if (!TextUtils.isEmpty(lastIndex) && lastIndex.length() > 0) {
            // Only the final character counts, so "avatar12" yields 2, not 12. A non-digit such as
            // "x" logs the parse failure and leaves lastIdx at -1, which no roll can equal.
            String c = String.valueOf(lastIndex.charAt(lastIndex.length() - 1));
            try{
                lastIdx = Integer.parseInt(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On a match the method rerolls by calling itself. With one excluded value out of nine,
        // each call repeats with probability 1/9, so the recursion is usually shallow.
        if (rand == lastIdx){
            return pickAvatarIndex();
        }
        return rand;
    }

    /**
     * Returns the first template layer named "avatarFront", or null when none has that name.
     * avatar and renderSettings are only null-checked and play no part in the search.
     */
    public static AvatarLayer findFrontLayer(APAvatarInfo avatar, AvatarPartConfig template, AvatarRenderSettings renderSettings){
        if (avatar == null || template == null || renderSettings == null)
            return null;

        AvatarLayer frontLayer = null;
        // Layers are scanned in template order and null entries are skipped.
        for (AvatarLayer node : template.layers) {
            if (node == null) continue;
            if ("avatarFront".equals(node.name)){
                frontLayer = node;
                break;
            }
        }
        return frontLayer;
    }

    /*
     * only parts whose unit also appears in 'avatarUnits' are rendered
     */
    public static List<AvatarLayerInfo> buildAvatarRenderItemsForUnits(List<AvatarUnit> avatarUnits, APAvatarInfo avatar, AvatarLayer layers, AvatarRenderSettings renderSettings, TabItemInfo unitTypeItem){
        // Results follow the order of layers.parts. A part is kept only when the avatar has a unit
        // of its type and some entry of avatarUnits has that same type. A null avatarUnits
        // therefore keeps nothing and yields an empty list. Null parts also give an empty list,
        // not null. Every item is built at alpha 1.0.
        if (avatar == null || layers == null || renderSettings == null) return null;
        List<AvatarLayerInfo> items = new ArrayList<>();

        if (layers.parts == null) return items;

        // A part with a null or empty unitType is dropped, because findAvatarUnit returns null for
        // it.
        for (AvatarPart node : layers.parts) {
            String unit = node.unitType;
            AvatarUnit avatarUnit = findAvatarUnit(unit, avatar);
            if (avatarUnit == null) continue;

            // Matching is by unitType only, so the avatarUnits entries select which parts appear
            // while the avatar's own unit supplies the style and colour indices.
            boolean found = false;
            if (avatarUnits != null) {
                for (AvatarUnit avatarUnitS : avatarUnits) {
                    if (avatarUnitS == null) continue;

                    if (!TextUtils.isEmpty(avatarUnit.unitType) && avatarUnit.unitType.equals(avatarUnitS.unitType)){
                        found = true;
                        break;
                    }
                }
            }
            if (!found) continue;

            // Each of the three lookups resolves the painting unit again through findPaintingUnit,
            // so every kept part scans renderSettings.paintingUnits three times under the lock.
            StyleItem styleItem = findStyleItem(avatarUnit, renderSettings);
            ColorSetPair fillColor = findUnitColor(avatarUnit, renderSettings);
            ColorStyle colorStyle = findColorStyle(avatarUnit, renderSettings);
            if (unitTypeItem != null && !TextUtils.isEmpty(unit)) {
                if (unitTypeItem.affectedFeatures != null) {
                    for (UnitColorOverride af : unitTypeItem.affectedFeatures) {
                        if (af == null)
                            continue;
                        if (unit.equals(af.unitType)) {
                            break;
                        }
                    }
                }
            }
            // The item pairs the template part with the avatar's resolved style, fill colour and
            // base colours at full opacity.
            AvatarLayerInfo avatarLayerInfo = new AvatarLayerInfo(avatar, node, styleItem, fillColor, colorStyle, 1.0f);
            items.add(avatarLayerInfo);
        }
        return items;
    }


    /**
     * Same pairing as buildAvatarRenderItemsForUnits without the avatarUnits filter: every part
     * whose unit type the avatar carries yields one AvatarLayerInfo at alpha 1.0, in parts order.
     * The result is null only when avatar, layers or renderSettings is null.
     */
    public static List<AvatarLayerInfo> buildAvatarRenderItems(APAvatarInfo avatar, AvatarLayer layers, AvatarRenderSettings renderSettings, TabItemInfo unitTypeItem){
        if (avatar == null || layers == null || renderSettings == null) return null;

        List<AvatarLayerInfo> items = new ArrayList<>();

        // Without parts the method returns an empty list rather than null.
        if (layers.parts != null)
            for (AvatarPart node : layers.parts) {
                String unit = node.unitType;
                AvatarUnit avatarUnit = findAvatarUnit(unit, avatar);
                if (avatarUnit == null) continue;

                StyleItem styleItem = findStyleItem(avatarUnit, renderSettings);
                ColorSetPair fillColor = findUnitColor(avatarUnit, renderSettings);
                ColorStyle colorStyle = findColorStyle(avatarUnit, renderSettings);
                AvatarLayerInfo avatarLayerInfo = new AvatarLayerInfo(avatar, node, styleItem, fillColor, colorStyle, 1.0f);


                if (unitTypeItem != null && !TextUtils.isEmpty(unit)) {
                    if (unitTypeItem.affectedFeatures != null) {
                        for (UnitColorOverride af : unitTypeItem.affectedFeatures) {
                            if (af == null)
                                continue;
                            if (unit.equals(af.unitType)) {
                                break;
                            }
                        }
                    }
                }

                items.add(avatarLayerInfo);
            }
        return items;
    }

    /*
     * builds the render items of an emoji frame; the frame's style and color ids override the avatar's own
     */
    public static List<AvatarLayerInfo> buildFrameRenderItems(APAvatarInfo avatar, List<AvatarPartSlot> avatarUnitList, AvatarRenderSettings renderPaintingUnits, AvatarShareRequest emojiItem){
        // Every non-null slot yields an AvatarLayerInfo, in list order, even when the avatar has
        // no unit of the slot's type. In that case the lookups receive whatever AvatarUnit.copyOf
        // returns for null. Null is returned only for a null avatar, slot list or renderSettings.
        if (avatar == null || avatarUnitList == null || renderPaintingUnits == null) return null;

        avatar.getName();

        List<AvatarLayerInfo> items = new ArrayList<>();

        AvatarLayerInfo avatarLayerInfo;
        StyleItem styleItem;
        ColorSetPair fillColor;
        ColorStyle cStyle;
        AvatarUnit avatarUnit;


        for (AvatarPartSlot node : avatarUnitList) {
            if (node == null) continue;

            // The slot's overrides are written to the object that copyOf returns, not directly to
            // the unit that findAvatarUnit found.
            avatarUnit = AvatarUnit.copyOf(findAvatarUnit(node.unitType, avatar));

            if (avatarUnit != null) {
                int rawUnitStyle = node.unitStyleId;
                int rawUnitColor = node.unitColorId;

                // Style is overridden unless the slot's unitStyleId is -100, and colour unless its
                // unitColorId is -101. A slot with style 3 and colour -101 therefore draws style 3
                // in the avatar's own colour index.
                if (-100 != rawUnitStyle){
                    avatarUnit.styleIndex = (rawUnitStyle);
                }

                if (-101 != rawUnitColor){
                    avatarUnit.colorIndex = (rawUnitColor);
                }
            }

            styleItem = findStyleItem(avatarUnit, renderPaintingUnits);
            fillColor  = findUnitColor(avatarUnit, renderPaintingUnits);
            cStyle = findColorStyle(avatarUnit, renderPaintingUnits);

            // Alpha comes from the emoji pack when one is given, and is 1.0 otherwise.
            float alpha = (emojiItem == null)?1.0f:emojiItem.getAlpha();

            avatarLayerInfo = new AvatarLayerInfo(avatar, node, styleItem, fillColor, cStyle, alpha);
            // Every item from this builder is tagged "frame", which sets it apart from the layers
            // made by the other two builders.
            avatarLayerInfo.layerType = "frame";
            items.add(avatarLayerInfo);
        }
        return items;
    }

    /**
     * Builds a fresh ColorSetPair for the unit. The result is null when the unit is null or has no
     * matching painting unit in renderSettings, even though the colour itself comes from the unit
     * or from AvatarUtils rather than from renderSettings.
     */
    public static ColorSetPair findUnitColor(AvatarUnit unit, AvatarRenderSettings renderSettings){

        PaintingUnit paintingUnit = findPaintingUnit(unit, renderSettings);

        if (unit == null || paintingUnit == null) return null;

        ColorSetPair colorPair;

        // An explicit color wins over the preset list. gradientColor is copied only when it
        // is non-empty.
        if (!TextUtils.isEmpty(unit.color)) {
            // Example: unit.color "#ff0000" with gradientColor "#aa0000" yields fill "#ff0000" and
            // secondaryColor "#aa0000". The colour index plays no part in this branch.
            colorPair = new ColorSetPair();
            ColorSet fillColor = new ColorSet();
            fillColor.fill = (unit.color);
            String hl = unit.gradientColor;

            if (!TextUtils.isEmpty(hl))
                fillColor.secondaryColor = (hl);
            colorPair.colorSet = (fillColor);
        }else {
            colorPair = new ColorSetPair();
            ColorSet fc = new ColorSet();

            // In this branch unit.color is already null or empty, so the preset lookup below
            // decides the fill.
            String fillColor = unit.color;

            // pick the fill from the part's preset colors by the unit's 1-based color index
            if (TextUtils.isEmpty(fillColor)){
                List<String> colors = AvatarUtils.getPartColors(unit.unitType);
                // colorIndex 3 with five preset colours picks colors.get(2). colorIndex 0 or 6
                // falls outside the list, and so does a null preset list; the fill then stays the
                // unit's own null or empty colour.
                int index = unit.colorIndex -1;
                if (colors != null && colors.size() > index && index >= 0){
                    fillColor = colors.get(index);
                }

            }

            fc.fill = (fillColor);
            colorPair.colorSet = (fc);
        }

        return colorPair;
    }

    /**
     * Returns the avatar's first unit whose unitType equals the given type. The result is null for
     * an empty type, a null avatar, a null unit list or no match.
     */
    public static AvatarUnit findAvatarUnit(String unitType, APAvatarInfo avatar){
        if (TextUtils.isEmpty(unitType) || avatar == null)
            return null;
        AvatarUnit retUnit = null;
        List<AvatarUnit> aUnits = avatar.getAvatarUnits();

        if (aUnits != null){
            for (AvatarUnit item : aUnits) {
                if (item == null) continue;
                // The comparison is exact and case-sensitive, and the first match wins when types
                // repeat.
                if (unitType.equals(item.unitType)) {
                    retUnit = item;
                    break;
                }
            }
        }
        return retUnit;
    }


    /**
     * Turns each top-level key of data into an AvatarLayer whose parts come from that key's list
     * of maps. With a non-empty key, named entries other than key are skipped, but null,
     * non-string and empty keys are not filtered and still produce unnamed layers. With a null
     * key, as both loaders here pass, every entry becomes a layer.
     */
    public static List<AvatarLayer> parseAvatarLayers(Map data, String key){

        List<AvatarLayer> lays = new ArrayList<>();
        Set prefixList = data.keySet();
        for (Object headerKey : prefixList) {
            AvatarLayer aNode = new AvatarLayer();
            ArrayList<AvatarPart> animationList = new ArrayList<>();
            // The name is set only for a non-empty string key. Other keys leave the layer unnamed,
            // so findFrontLayer can never pick it.
            if (headerKey instanceof String){
                String prefix = (String)headerKey;
                if (!TextUtils.isEmpty(prefix)) {
                    // only the layer named by 'key', when one is given
                    if (!TextUtils.isEmpty(key) && !headerKey.equals(key)) continue;
                    aNode.name = (prefix);
                }
            }

            // A layer whose value is not a list is still added, with an empty part list.
            Object obj = data.get(headerKey);
            if (obj != null && obj instanceof List) {
                List animationsObj = (List) obj;

                for (Object aniObj : animationsObj){
                    if (aniObj == null || !(aniObj instanceof Map)) continue;
                    Map animationM = (Map) aniObj;

                    AvatarPart animation = new AvatarPart();
                    Object animationObj;

                    Set animationK = animationM.keySet();
                    // Each part reads unitType, unitState and unitVision from strings, and x, y,
                    // angle and scale through toFloat. Other keys are ignored. Parts keep list
                    // order, and non-map elements are skipped.
                    for (Object animationKey : animationK){
                        if (!(animationKey instanceof String)) continue;
                        String aKey = (String)animationKey;
                        if (TextUtils.isEmpty(aKey)) continue;
                        animationObj = animationM.get(animationKey);
                        switch (aKey){
                            case "unitType":
                                if (animationObj instanceof String) {
                                    animation.unitType = (String) animationObj;
                                }
                                break;
                            case "unitState":
                                if (animationObj instanceof String) {
                                    animation.unitState = (String) animationObj;
                                }
                                break;
                            case "unitVision":
                                if (animationObj instanceof String) {
                                    animation.setUnitVision((String) animationObj);
                                }
                                break;
                            case "x":
                                animation.x = toFloat(animationObj);
                                break;
                            case "y":
                                animation.y = toFloat(animationObj);
                                break;
                            case "angle":
                                animation.angle = toFloat(animationObj);
                                break;
                            case "scale":
                                animation.scale = toFloat(animationObj);
                                break;
                        }
                    }
                    animationList.add(animation);

                }
            }
            aNode.parts = (animationList);
            lays.add(aNode);
        }
        return lays;
    }

    /**
     * Converts a YAML scalar to a float. A Float is returned as is. Double, Long and Integer go
     * through their string form, and strings are parsed with Float.parseFloat, which accepts
     * surrounding whitespace. Null, other types and unparseable strings give 0, the last after a
     * logged stack trace. So 2.5 (Double) gives 2.5f, "12" gives 12f, "abc" gives 0f and true
     * gives 0f.
     */
    public static float toFloat(Object obj){
        float ret = 0.0f;
        if (obj == null) return ret;

        try {
            String objStr = "";
            // Only the listed types are handled; anything else, such as a Boolean or a Map,
            // returns 0 straight away without logging.
            if (obj instanceof String) {
                objStr = (String) obj;
            }else if (obj instanceof Float){
                return (Float) obj;
            } else if (obj instanceof Double) {
                objStr = String.valueOf(obj);
            }else if (obj instanceof Long) {
                objStr = String.valueOf(obj);
            }else if (obj instanceof Integer) {
                objStr = String.valueOf(obj);
            }else {
                return ret;
            }

            // A Long beyond float precision is rounded to the nearest float, so very large integer
            // values lose their low digits.
            ret = Float.parseFloat(objStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;

    }

    /**
     * A null avatar gives the empty string, so callers can concatenate the result without a null
     * check.
     */
    public static String getAvatarName(APAvatarInfo avatar){
        return (avatar != null)? avatar.getName():"";
    }

}

/*
 * The constructor copies placement from the template part, picks a file to draw, and turns the
 * colour style's four colours into a ColorSet. getResId then turns the chosen name into a drawable
 * id, but only for files that are not SVG. Fields the constructor does not set keep their
 * defaults: layerType stays "unit" and sourceType stays null.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.layer;

import android.text.TextUtils;

import avatar.storage.AvatarFileUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarPart;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.ColorSet;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.ColorSetPair;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.ColorStyle;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.ItemFile;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.StyleItem;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * One drawable layer of an avatar: which file to draw (an asset SVG ending in ".svg", otherwise a
 * drawable name), where (posX/posY in design units, the centre unless sourceType is "file"), its
 * scale in percent, rotation and mirroring, the colours the file is drawn with (colorSet) and the
 * colours they become (colorPair).
 */
public class AvatarLayerInfo {
    public String layerType = "unit";
    public String resourceName;
    public String unitType;
    public float posX;
    public float posY;
    public String sourceType;
    public float scalePercent;
    public float rotation;
    public boolean flipHorizontal;
    public ColorSet colorSet;
    public ColorSetPair colorPair;
    public float alpha;

    /**
     * The file is the style's file for the part's vision (unitVision), or the style's first file.
     * A part that names its own resource (an emoji frame part) draws that resource instead.
     */
    public AvatarLayerInfo(APAvatarInfo avatar, AvatarPart part, StyleItem styleItem, ColorSetPair colorPair, ColorStyle colorStyle, float alpha) {
        this.alpha = alpha;
        this.colorPair = colorPair;
        // With no part, unitType and the placement fields stay null or 0, and only the style's
        // first file can be chosen.
        if (part != null) {
            unitType = part.unitType;
            posX = part.x;
            posY = part.y;
            scalePercent = part.scale;
            rotation = part.angle;
            // An empty part resource name counts as none, so the style's files are used instead.
            if (!TextUtils.isEmpty(part.resourceName)) {
                resourceName = part.resourceName;
            }
        }
        if (resourceName == null && styleItem != null && styleItem.fileGroup != null && styleItem.fileGroup.files != null) {
            ItemFile chosen = null;
            for (ItemFile file : styleItem.fileGroup.files) {
                if (file == null) continue;
                // The first non-null file is the fallback, and any later file whose name equals
                // unitVision replaces it, so with several matches the last one wins. For example,
                // with files A, B and C where B and C are named side, unitVision side picks C.
                if (chosen == null || (part != null && file.name != null && file.name.equals(part.unitVision))) {
                    chosen = file;
                }
            }
            if (chosen != null) {
                resourceName = chosen.file;
                // Mirroring comes only from a chosen style file; a resource supplied by the part
                // leaves flipHorizontal false.
                flipHorizontal = chosen.mirror;
            }
        }
        if (colorStyle != null) {
            // Maps fill to fill, highlight to secondary, shadow to tertiary and outline to
            // quaternary; without a colour style, colorSet stays null.
            colorSet = new ColorSet();
            colorSet.fill = colorStyle.fill;
            colorSet.secondary = colorStyle.highlight;
            colorSet.tertiary = colorStyle.shadow;
            colorSet.quaternary = colorStyle.outline;
        }
    }

    /**
     * The drawable id of the resource, or 0 for an SVG file or an unknown name.
     */
    public int getResId() {
        // The suffix check is case-sensitive, so a name ending in .SVG goes on to the drawable
        // lookup.
        if (TextUtils.isEmpty(resourceName) || resourceName.endsWith(".svg")) {
            return 0;
        }
        // The name loses its extension through AvatarFileUtils.stripExtension before the lookup.
        return AvatarFileUtils.getDrawableResId(AvatarFileUtils.stripExtension(resourceName));
    }
}

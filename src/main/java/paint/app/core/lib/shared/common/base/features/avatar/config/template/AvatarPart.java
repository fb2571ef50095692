/*
 * Plain data with a setter only for unitVision. AvatarLayerInfo copies its type, position, angle
 * and scale, and matches unitVision against the style's file names.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.template;

/**
 * One placed part of a template layer: unit type, centre x/y in the 532-unit design, angle,
 * scale in percent, and the file variant (unitVision) to draw.
 */
public class AvatarPart {
    public String unitType;
    public String unitState;
    public String unitVision;
    public float x;
    public float y;
    public float angle;
    public float scale;
    public String resourceName;
    public int unitStyleId;
    public int unitColorId;

    public void setUnitVision(String unitVision) {
        this.unitVision = unitVision;
    }
}

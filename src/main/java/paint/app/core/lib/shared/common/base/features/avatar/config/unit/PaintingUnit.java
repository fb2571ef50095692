/*
 * Plain holder pairing a unit type with its style set.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.unit;

/**
 * Render data of one unit type: its styles and original colours.
 */
public class PaintingUnit {
    public String unitType;
    public UnitStyleSet styleSet;
}

/*
 * Plain mutable holder of five colour strings, four layer slots plus a gradient end, all public
 * and possibly null.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.unit;

/**
 * Colour slots of a layer (fill, highlight, shadow, outline) and the gradient end colour.
 */
public class ColorSet {
    public String fill;
    public String secondary;
    public String tertiary;
    public String quaternary;
    public String secondaryColor;
}

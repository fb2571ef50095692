/*
 * Plain mutable holder of four colour strings: fill, outline, highlight and shadow.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.unit;

/**
 * The colours a unit's part files are drawn with, which the unit colours replace.
 */
public class ColorStyle {
    public String fill;
    public String outline;
    public String highlight;
    public String shadow;
}

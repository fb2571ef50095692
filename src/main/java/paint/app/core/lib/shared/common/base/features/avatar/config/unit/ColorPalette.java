/*
 * Plain holder of the original colour style of a palette.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.unit;

public class ColorPalette {
    public ColorStyle originalColor;
}

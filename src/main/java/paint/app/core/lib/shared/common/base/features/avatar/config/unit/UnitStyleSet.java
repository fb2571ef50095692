/*
 * Holds the palette and the list of styles available for one unit.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.unit;

import java.util.List;

public class UnitStyleSet {
    public ColorPalette palette;
    public List<StyleItem> styles;
}

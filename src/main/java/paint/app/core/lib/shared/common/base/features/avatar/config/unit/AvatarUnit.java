/*
 * Plain mutable holder for one avatar part; copyOf gives a new object with every field copied one
 * by one, so changing the copy leaves the source as it was.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.unit;

/**
 * One avatar part: its type, style, 1-based colour index into the part palette, and an explicit
 * colour and gradient colour that win over the index when set.
 */
public class AvatarUnit {
    public String unitType;
    public int styleIndex;
    public int colorIndex;
    public String color;
    public String gradientColor;

    /**
     * Returns null for null input instead of an empty unit, so callers must check the result.
     */
    public static AvatarUnit copyOf(AvatarUnit unit) {
        if (unit == null) {
            return null;
        }
        AvatarUnit copy = new AvatarUnit();
        copy.unitType = unit.unitType;
        copy.styleIndex = unit.styleIndex;
        copy.colorIndex = unit.colorIndex;
        copy.color = unit.color;
        copy.gradientColor = unit.gradientColor;
        return copy;
    }
}

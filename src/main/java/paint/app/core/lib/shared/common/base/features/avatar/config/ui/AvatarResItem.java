/*
 * All fields are public with no defaults, so the colour strings stay null and the numbers 0 unless
 * the config sets them.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.ui;

/**
 * One choice of a tab: a style or colour index, its icon drawable name, or an explicit colour.
 */
public class AvatarResItem {
    public int index;
    public String icon;
    public int resType;
    public String color;
    public String gradientColor;
}

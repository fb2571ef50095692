/*
 * Plain data; selectedResItem stays null until assigned, and type and each affected feature's type
 * use the same style or colour words.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.ui;

import java.util.List;

/**
 * One editor tab: the unit type it edits, whether its items pick a "style" or a "color", the
 * units changed with it, and its choices.
 */
public class TabItemInfo {
    public String unitType;
    public String title;
    public String icon;
    public List<AvatarResItem> items;
    public List<UnitColorOverride> affectedFeatures;
    public String type;
    public AvatarResItem selectedResItem;
}

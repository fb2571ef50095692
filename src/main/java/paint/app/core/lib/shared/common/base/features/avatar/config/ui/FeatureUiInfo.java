/*
 * AvatarRepository holds one of these per gender, in its static boy and girl fields.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.ui;

import java.util.List;

/**
 * The tabs of the avatar editor.
 */
public class FeatureUiInfo {
    public List<TabItemInfo> items;
}

/*
 * Wraps a single group data object; AvatarRepository keeps three of these, for the extra, avatar
 * list and artist list config.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra;

import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.EmojiGroupData;

/**
 * A template list (poses, artist templates, share presets), read from its "data" key.
 */
public class ExtraConfig {
    public EmojiGroupData groupData;
}

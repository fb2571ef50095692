/*
 * Holds the templates of one gender within a group as one EmojiList.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group;

import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.list.EmojiList;

public class GenderGroup {
    public EmojiList emojiList;
}

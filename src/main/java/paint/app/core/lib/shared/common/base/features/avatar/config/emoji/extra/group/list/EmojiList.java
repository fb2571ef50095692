/*
 * The template items of one gender group, in list order, each holding a file and a tag type.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.list;

import java.util.List;

import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.EmojiItem;

public class EmojiList {
    public List<EmojiItem> items;
}

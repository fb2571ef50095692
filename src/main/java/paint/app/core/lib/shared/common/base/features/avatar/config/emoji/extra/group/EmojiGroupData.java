/*
 * Holds the ordered list of template groups that ExtraConfig wraps.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group;

import java.util.List;

public class EmojiGroupData {
    public List<EmojiGroup> groups;
}

/*
 * Both fields are strings, so tag types compare as text, not as numbers.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group;

/**
 * One template image: its file URI and tag type ("0" free, "2" reward video, "3" pro).
 */
public class EmojiItem {
    public String file;
    public String artistTagType;
}

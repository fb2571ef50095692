/*
 * Plain holder; either gender list stays null until assigned, since nothing here initialises them.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group;

/**
 * One named group of templates, with a list per gender.
 */
public class EmojiGroup {
    public String name;
    public GenderGroup boys;
    public GenderGroup girls;
}

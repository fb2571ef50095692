/*
 * An empty type with no fields or methods, so its instances carry no data.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.iap;

public class IapEmojiItem {
}

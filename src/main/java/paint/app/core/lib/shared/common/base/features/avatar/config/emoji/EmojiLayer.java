package paint.app.core.lib.shared.common.base.features.avatar.config.emoji;

/**
 * Base of the emoji pack layers.
 */
public class EmojiLayer {
}

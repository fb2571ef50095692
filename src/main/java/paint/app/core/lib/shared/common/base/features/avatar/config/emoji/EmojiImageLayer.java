/*
 * Image layer of an emoji pack: a source string plus x, y, angle, width and height.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.emoji;

public class EmojiImageLayer extends EmojiLayer {
    public String src;
    public int x;
    public int y;
    public int angle;
    public int width;
    public int height;
}

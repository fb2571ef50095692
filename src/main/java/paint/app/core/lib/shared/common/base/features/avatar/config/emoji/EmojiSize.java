/*
 * Width and height of an emoji pack; the setters only assign and do not check for zero or negative
 * values.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.emoji;

public class EmojiSize {
    public int width;
    public int height;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

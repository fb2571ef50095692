/*
 * Plain data holder; alpha starts at 1.0 and getAlpha returns it as stored, while the other fields
 * stay null or false until set.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.emoji;

import java.util.List;

/**
 * An emoji pack: size, static flag and its image and frame layers.
 */
public class AvatarShareRequest {
    public String name;
    public EmojiSize size;
    public boolean staticImage;
    public List<EmojiLayer> layers;
    public float alpha = 1.0f;

    public float getAlpha() {
        return alpha;
    }
}

/*
 * An emoji pack layer built from frame sequences instead of a single image source.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.emoji;

import java.util.List;

public class FrameLayer extends EmojiLayer {
    public List<FrameSequence> frames;
}

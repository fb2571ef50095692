/*
 * One frame entry of a frame layer: the template parts it draws, plus a float interval value.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.emoji;

import java.util.List;

import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarPart;

public class FrameSequence {
    public List<AvatarPart> layers;
    public float interval;
}

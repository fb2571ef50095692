/*
 * Only the constructor differs from AvatarPart, so each new slot starts with the two reserved ids
 * and every other field at its default.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.emoji;

import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarPart;

/**
 * A part of an emoji frame. Its style and colour ids start at -100 and -101, which keep the
 * avatar's own style and colour.
 */
public class AvatarPartSlot extends AvatarPart {
    public AvatarPartSlot() {
        unitStyleId = -100;
        unitColorId = -101;
    }
}

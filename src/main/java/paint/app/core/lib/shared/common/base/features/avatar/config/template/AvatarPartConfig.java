/*
 * Plain holder of the template's layers, each an AvatarLayer with its parts in order.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.template;

import java.util.List;

/**
 * An avatar template: its layers (for example "avatarFront"), read from "avatar_template".
 */
public class AvatarPartConfig {
    public List<AvatarLayer> layers;
}

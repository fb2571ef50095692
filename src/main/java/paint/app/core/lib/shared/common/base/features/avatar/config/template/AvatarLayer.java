/*
 * AvatarRepository keeps the clothes template as one of these in a static field.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.template;

import java.util.List;

/**
 * One named layer of a template: the parts drawn, in drawing order.
 */
public class AvatarLayer {
    public String name;
    public List<AvatarPart> parts;
}

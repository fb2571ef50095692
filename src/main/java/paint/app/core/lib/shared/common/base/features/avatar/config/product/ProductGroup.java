/*
 * One named group of the suit table and the avatar units it sets.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.product;

import java.util.List;

import paint.app.core.lib.shared.common.base.features.avatar.config.unit.AvatarUnit;

public class ProductGroup {
    public String name;
    public List<AvatarUnit> units;
}

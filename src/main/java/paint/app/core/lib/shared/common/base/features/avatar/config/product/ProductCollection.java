/*
 * Holds the suit table as a list of groups, each with a name and its units.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.product;

import java.util.List;

/**
 * The clothes suit table: per suit id, the style and colour of each unit it sets.
 */
public class ProductCollection {
    public List<ProductGroup> groups;
}

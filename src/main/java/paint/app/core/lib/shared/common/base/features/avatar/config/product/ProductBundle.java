/*
 * A titled bundle of the catalogue, holding its product items in order.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.product;

import java.util.List;

public class ProductBundle {
    public String title;
    public List<ProductItem> items;
}

/*
 * A product of a bundle: its group title and ids, and the clothing suits it offers.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.product;

import java.util.List;

public class ProductItem {
    public String groupTitle;
    public String groupId;
    public String productId;
    public List<ClothingItem> clothes;
}

/*
 * Row model that carries the GenderItem entries a single horizontal row of the pose list displays.
 */
package app.avatar.pose;

import java.util.List;

import paint.app.core.lib.shared.common.base.features.avatar.config.product.GenderItem;

/**
 * The "Popular" group: one full-width horizontal row.
 */
public class PopularTemplateItem extends PoseListItem {
    public List<GenderItem> items;

    public PopularTemplateItem(List<GenderItem> items) {
        this.items = items;
    }
}

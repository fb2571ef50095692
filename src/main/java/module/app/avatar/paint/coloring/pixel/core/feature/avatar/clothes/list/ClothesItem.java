/*
 * List item of the clothes RecyclerView under FlexibleAdapter. It wraps one ClothingItem, inflates
 * ap_clothes_preview_item_lut, and on each bind asks the adapter whether its position is selected.
 * Selection state lives in the adapter, so the icon and the activated state change only when the
 * item is bound again.
 */
package module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes.list;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

import avatar.storage.AvatarFileUtils;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ClothingItem;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * One clothing suit of the list: its display icon, or its choose icon while it is selected.
 */
public class ClothesItem extends AbstractFlexibleItem<ClothesItem.ViewHolder> {
    public ClothingItem clothingItem;

    public ClothesItem(ClothingItem clothingItem, boolean selectable) {
        this.clothingItem = clothingItem;
        setSelectable(selectable);
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both wrap the very same ClothingItem object, so two catalogue entries
        // with equal fields stay distinct items.
        return o instanceof ClothesItem && ((ClothesItem) o).clothingItem == clothingItem;
    }

    @Override
    public int hashCode() {
        // Matches equals, since the same object always has one hash; clothingItem must not be null
        // here.
        return clothingItem.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ap_clothes_preview_item_lut;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads) {
        boolean selected = adapter.isSelected(position);
        holder.iconView.setImageResource(AvatarFileUtils.getDrawableResId(selected ? clothingItem.chooseIcon : clothingItem.displayIcon));
        // The activated state lets state-based drawables of the item layout mark the selected
        // suit.
        holder.itemView.setActivated(selected);
    }

    public static class ViewHolder extends FlexibleViewHolder {
        public ImageView iconView;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            iconView = view.findViewById(R.id.iv_clothes_item);
        }
    }
}

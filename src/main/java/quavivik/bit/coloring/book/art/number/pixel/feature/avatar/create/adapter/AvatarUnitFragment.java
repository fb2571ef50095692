/*
 * Shows one TabItemInfo as a five-column grid of icons. The tab's selectedResItem is the shared
 * selection. The adapter frames the item identical to it, and a tap writes it, asks the activity
 * to apply the item, and rebinds the whole grid so the old frame disappears. BaseFragment calls
 * getLayoutId for the layout and findViews to wire the list.
 */
package quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ui.BaseFragment;
import avatar.storage.AvatarFileUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.AvatarResItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.TabItemInfo;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.avatar.createavatar.APCreateAvatarActivity;

/**
 * The items (styles or colours) of one unit tab. A tap selects the item and applies it to the
 * avatar through APCreateAvatarActivity.applyUnitColor.
 */
public class AvatarUnitFragment extends BaseFragment {
    public TabItemInfo tabItem;
    public RecyclerView recyclerView;

    public AvatarUnitFragment(TabItemInfo tabItem) {
        this.tabItem = tabItem;
    }

    /**
     * Leaves tabItem null, so the page lists nothing.
     */
    public AvatarUnitFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ap_avatar_unit_list_fragment_lut;
    }

    @Override
    public void findViews(View view) {
        recyclerView = view.findViewById(R.id.rv_avatar_unit_items);
        // Five items per row, laid out in the tab's list order.
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 5));
        recyclerView.setAdapter(new UnitItemAdapter());
    }

    public class UnitItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_avatar_unit_item_lut, parent, false);
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // tabItem cannot be null here, since getItemCount returns 0 for a null tab.
            AvatarResItem resItem = tabItem.items.get(position);
            ImageView iconView = holder.itemView.findViewById(R.id.iv_avatar_unit_item);
            iconView.setImageResource(AvatarFileUtils.getDrawableResId(resItem.icon));
            // The comparison is by reference, so only the exact object stored as selectedResItem
            // gets the frame. A 0 resource removes any frame left on a recycled view.
            holder.itemView.setBackgroundResource(resItem == tabItem.selectedResItem ? R.drawable.paint_color_frame_selected_spe : 0);
            holder.itemView.setOnClickListener(v -> {
                tabItem.selectedResItem = resItem;
                ((APCreateAvatarActivity) getActivity()).applyUnitColor(tabItem, resItem);
                // The whole grid is rebound rather than two items, because the position of the old
                // selection is not tracked.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return tabItem == null || tabItem.items == null ? 0 : tabItem.items.size();
        }
    }
}

/*
 * View holder for the popular row, which nests a horizontal RecyclerView; its inner adapter makes
 * plain coloured square cells, one per GenderItem, sized from a margin dimension.
 */
package app.avatar.poselist.ui.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import paint.app.core.lib.shared.common.base.features.avatar.config.product.GenderItem;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * The "Popular" row (ap_artist_list_item_header_lut): a horizontal list of its items.
 */
public class TemplateRowViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView rowRecycler;
    public TemplateRowAdapter rowAdapter;

    public TemplateRowViewHolder(View view) {
        super(view);
        rowRecycler = view.findViewById(R.id.template_row_rv);
        // Horizontal and not reversed, so the first item sits at the left edge and the row scrolls
        // sideways.
        rowRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * One square cell per popular item; GenderItem carries no picture of its own.
     */
    public class TemplateRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<GenderItem> items;

        public TemplateRowAdapter(List<GenderItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cell = new View(parent.getContext());
            // Each cell is a square eight margins wide, with one margin of gap on its right; an 8
            // px margin gives a 64 x 64 px cell followed by 8 px of space.
            int size = parent.getResources().getDimensionPixelSize(R.dimen.ap_pose_list_margin_den) * 8;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            params.rightMargin = parent.getResources().getDimensionPixelSize(R.dimen.ap_pose_list_margin_den);
            cell.setLayoutParams(params);
            cell.setBackgroundResource(R.color.ap_pose_cell_bg_col);
            // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the row renders no cells instead of failing.
            return items == null ? 0 : items.size();
        }
    }
}

/*
 * Shows each BorderItem's frame image in a cell with a selection mark. The selected flags live on
 * the shared items list, so a tap rewrites them all and redraws the grid, leaving exactly one item
 * marked after any tap.
 */
package app.feature.works.border;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.paint.border.BorderItem;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * Grid of border frames. The selected item shows a mark; a tap moves the mark there and reports
 * the position to listener.
 */
public class BorderAdapter extends RecyclerView.Adapter<BorderAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public final Context context;
    public final List<BorderItem> items;
    /**
     * May be null; taps still move the mark without it.
     */
    public OnItemClickListener listener;

    public BorderAdapter(Context context, List<BorderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.paint_more_border_item_lut, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BorderItem item = items.get(position);
        holder.borderView.setImageResource(item.resId);
        // INVISIBLE rather than GONE keeps the mark's room in the layout whether the item is
        // selected or not.
        holder.selectedView.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        // Every flag is cleared before this one is set, so a tap on item 2 after item 0 leaves
        // only item 2 selected. notifyDataSetChanged then rebinds every cell, since both the old
        // mark and the new one changed.
        holder.itemView.setOnClickListener(v -> {
            for (BorderItem other : items) {
                other.selected = false;
            }
            item.selected = true;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView borderView;
        public final ImageView selectedView;

        public Holder(View view) {
            super(view);
            borderView = view.findViewById(R.id.border_item_iv);
            selectedView = view.findViewById(R.id.border_selected_iv);
        }
    }
}

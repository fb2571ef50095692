/*
 * Binds the colours still to paint to round, numbered swatches in a RecyclerView. A colour's
 * number comes from its index in colorOrder, so it keeps that number whatever is left in colors. A
 * tap stores the selected colour, rebinds every item to move the ring, and then notifies the
 * SelectListener.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.paint.number.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import core.listener.SelectListener;
import paint.file.util.PaintFileUtils;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * The colour strip of the number-paint screen: one round swatch per colour still to paint,
 * labelled with its number (its place in the paint's colour order, from 1). A tap selects it.
 */
public class ColorPickAdapter extends RecyclerView.Adapter<ColorPickAdapter.ColorHolder> {
    /**
     * The full colour order; a colour's number is its index here plus one.
     */
    public List<String> colorOrder;
    public List<String> colors;
    /**
     * Matched with equals, so it must use the same string form as the entries of colors.
     */
    public String selectedColor;
    public SelectListener<String> colorSelectListener;
    public CompletionCallback completionCallback;

    public ColorPickAdapter(List<String> colorOrder, List<String> remaining, SelectListener<String> colorSelectListener, CompletionCallback completionCallback) {
        // Null lists become empty ones, so the adapter shows nothing instead of failing.
        this.colorOrder = colorOrder == null ? new ArrayList<>() : colorOrder;
        this.colors = remaining == null ? new ArrayList<>() : remaining;
        // The first remaining colour starts selected. With none left, the selection is null and no
        // swatch gets the thick ring.
        this.selectedColor = this.colors.isEmpty() ? null : this.colors.get(0);
        this.colorSelectListener = colorSelectListener;
        this.completionCallback = completionCallback;
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.number_paint_color_pick_item_lut, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        String color = colors.get(position);
        // Entries must be strings that Color.parseColor accepts, such as #RRGGBB; otherwise
        // binding throws IllegalArgumentException.
        int colorInt = Color.parseColor(color);
        boolean selected = color.equals(selectedColor);
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(colorInt);
        float density = holder.itemView.getResources().getDisplayMetrics().density;
        // The selected swatch gets a thick dark ring; the others a thin grey one so white shows.
        swatch.setStroke(Math.round((selected ? 4 : 1) * density), selected ? Color.DKGRAY : Color.LTGRAY);
        holder.numberView.setBackground(swatch);
        // A colour missing from colorOrder gets an indexOf of -1, so its label shows 0.
        holder.numberView.setText(String.valueOf(colorOrder.indexOf(color) + 1));
        // The label colour is chosen to contrast with the swatch behind it.
        holder.numberView.setTextColor(PaintFileUtils.isDarkColor(colorInt) ? Color.WHITE : Color.BLACK);
        // The listener captures this item's colour; a later rebind replaces it with whatever
        // colour is then at that position.
        holder.itemView.setOnClickListener(v -> {
            selectedColor = color;
            // Every item is rebound because the position of the previous selection is not tracked.
            notifyDataSetChanged();
            if (colorSelectListener != null) {
                colorSelectListener.onColorSelected(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public static class ColorHolder extends RecyclerView.ViewHolder {
        public final TextView numberView;

        public ColorHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.number_paint_color_item_tv);
        }
    }
}

/*
 * Adapter for font samples: each cell is a TextView showing "Aa" in one font from fonts, loaded by
 * resource id with ResourcesCompat.getFont on every bind. Taps move selectedIndex, redraw all
 * cells to update the highlight, and pass the chosen FontItem on.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addtext;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Font samples of the text screen. A tap selects the font and hands it to the listener; the
 * selected sample is dark on light grey.
 */
public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Consumer<FontItem> listener;
    public final int initialFontRes;
    public List<FontItem> fonts;
    /**
     * Starts at 0, so the first font shows as selected until a tap.
     */
    public int selectedIndex;

    public FontAdapter(Consumer<FontItem> listener, int initialFontRes) {
        this.listener = listener;
        this.initialFontRes = initialFontRes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = (int) (parent.getResources().getDisplayMetrics().density * 48);
        TextView sample = new TextView(parent.getContext());
        // Twice as wide as tall, 96 x 48 dp.
        sample.setLayoutParams(new RecyclerView.LayoutParams(size * 2, size));
        sample.setGravity(Gravity.CENTER);
        // 18 sp, since setTextSize with one argument takes scaled pixels.
        sample.setTextSize(18);
        sample.setText("Aa");
        return new RecyclerView.ViewHolder(sample) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView sample = (TextView) holder.itemView;
        sample.setTypeface(ResourcesCompat.getFont(sample.getContext(), fonts.get(position).resId));
        boolean selected = position == selectedIndex;
        sample.setTextColor(selected ? Color.BLACK : Color.GRAY);
        sample.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
        sample.setOnClickListener(v -> {
            // Read at click time so the index matches the current list.
            int index = holder.getAdapterPosition();
            selectedIndex = index;
            notifyDataSetChanged();
            listener.accept(fonts.get(index));
        });
    }

    @Override
    public int getItemCount() {
        // Zero items until fonts is set.
        return fonts == null ? 0 : fonts.size();
    }
}

/*
 * Adapter for round colour swatches built in code. colors is set by the caller and parsed with
 * Color.parseColor on each bind, so each string must be a form that method accepts, such as
 * #RRGGBB. selectedIndex sets the ring width and moves with taps, which redraw every swatch.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addtext;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Colour swatches of the text screen. A tap selects the swatch and hands its colour string to the
 * listener; the selected swatch has a dark ring.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Consumer<String> listener;
    public final int initialColor;
    public List<String> colors;
    /**
     * Starts at 0, so the first swatch shows as selected until a tap.
     */
    public int selectedIndex;

    public ColorAdapter(Consumer<String> listener, int initialColor) {
        this.listener = listener;
        this.initialColor = initialColor;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A 40 dp side with a margin of an eighth on each edge; at density 3.0 that is 120 px and
        // 15 px.
        int size = (int) (parent.getResources().getDisplayMetrics().density * 40);
        View swatch = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        swatch.setLayoutParams(params);
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor(colors.get(position)));
        // The selected swatch gets a ring an eighth of its width, 15 px for a 120 px swatch; the
        // others get a 2 px ring.
        background.setStroke(position == selectedIndex ? holder.itemView.getLayoutParams().width / 8 : 2, Color.DKGRAY);
        holder.itemView.setBackground(background);
        holder.itemView.setOnClickListener(v -> {
            // The adapter position is read at click time because the position bound earlier can be
            // stale after list changes.
            int index = holder.getAdapterPosition();
            selectedIndex = index;
            // A full refresh so the previously selected swatch loses its thick ring.
            notifyDataSetChanged();
            listener.accept(colors.get(index));
        });
    }

    @Override
    public int getItemCount() {
        // Zero items until colors is set.
        return colors == null ? 0 : colors.size();
    }
}

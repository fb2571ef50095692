/*
 * Converts dp values into pixel offsets around each item of a RecyclerView. The first and last
 * items get an edge margin, and each gap between items gets half the spacing from each side.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.paint.number.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the colour strip, in dp: edge before the first and after the last item, spacing
 * between items, and vertical space above and below each.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int edgeDp;
    public final int spacingDp;
    public final int verticalDp;

    public GridSpacingDecoration(int edgeDp, int spacingDp, int verticalDp) {
        this.edgeDp = edgeDp;
        this.spacingDp = spacingDp;
        this.verticalDp = verticalDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        float density = view.getResources().getDisplayMetrics().density;
        // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed, so that view
        // gets half the spacing on both sides.
        int position = parent.getChildAdapterPosition(view);
        // Each neighbour adds half, so the gap between two items is the full spacing: 8 dp at
        // density 2 gives 8 px on each side and 16 px between.
        int half = Math.round(spacingDp * density / 2f);
        int edge = Math.round(edgeDp * density);
        int vertical = Math.round(verticalDp * density);
        outRect.left = position == 0 ? edge : half;
        // A single item is both first and last, so it gets the edge margin on both sides.
        outRect.right = position == state.getItemCount() - 1 ? edge : half;
        outRect.top = vertical;
        outRect.bottom = vertical;
    }
}

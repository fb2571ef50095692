/*
 * Gives each grid cell left and right insets that add up to one spacing between neighbours and a
 * full spacing at both outer edges. Every cell gets a top inset, and only the last row gets a
 * bottom inset.
 */
package app.feature.works.border;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import paint.file.util.PaintFileUtils;

/**
 * Even spacing around the cells of the border grid: the same gap between cells and at the edges.
 * itemCount tells which cells sit in the last row, which also get the gap below them.
 */
public class BorderItemDecoration extends RecyclerView.ItemDecoration {
    public final int itemCount;

    public BorderItemDecoration(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spacing = PaintFileUtils.dpToPx(parent.getContext(), 8F);
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        int lastRow = (itemCount - 1) / spanCount;
        // With 3 spans and a spacing of 24, columns get left 24, 16, 8 and right 8, 16, 24, so
        // each inner gap is 8+16=24. With 7 items, lastRow is 2, so only position 6 gets the
        // bottom gap.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        outRect.top = spacing;
        outRect.bottom = position / spanCount == lastRow ? spacing : 0;
    }
}

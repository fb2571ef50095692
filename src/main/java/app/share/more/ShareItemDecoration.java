/*
 * Adds the share padding dimension as a left offset to every item except the one at layout
 * position 0, so the first item sits flush with the list's start.
 */
package app.share.more;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

public class ShareItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);
        outRect.left = (pos == 0) ? 0 : parent.getResources().getDimensionPixelSize(R.dimen.share_more_item_padding_den);
    }
}

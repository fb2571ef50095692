/*
 * Gives every item the same padding dimension on all four sides, read through the app-wide
 * context, so two neighbouring items end up twice that value apart.
 */
package app.helper.avatar;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.base.AppContextHolder;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

public class ListItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With no adapter attached, outRect is left unchanged, so items get no extra offset.
        if (parent.getAdapter() == null) {
            return;
        }
        Resources resources = AppContextHolder.appContext.getResources();
        int space = resources.getDimensionPixelSize(R.dimen.art_list_item_padding_dim);
        outRect.set(space, space, space, space);
    }
}

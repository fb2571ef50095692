/*
 * View holder that only wraps the inflated empty row and looks up no child views.
 */
package app.avatar.poselist.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The empty-list row (ap_artist_list_rencent_empty_lut).
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View view) {
        super(view);
    }
}

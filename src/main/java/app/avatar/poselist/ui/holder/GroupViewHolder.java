/*
 * View holder for a group title row; it finds the title and subtitle text views once, at creation,
 * so binding code can set them without repeated findViewById calls.
 */
package app.avatar.poselist.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * Title row of a template group (ap_artist_list_item_group_lut).
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;

    public GroupViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.group_title_tv);
        subtitleView = view.findViewById(R.id.group_subtitle_tv);
    }
}

/*
 * View holder for one template cell; it looks up the image, loading indicator, tag icon and label
 * views once, at creation, and a field is null when the inflated layout lacks the matching id.
 */
package app.avatar.poselist.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * One template cell (ap_artist_list_item_lut).
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public ImageView loadingView;
    public AppCompatImageView tagIconView;
    public TextView labelView;

    public ItemViewHolder(View view) {
        super(view);
        imageView = view.findViewById(R.id.pose_image_iv);
        loadingView = view.findViewById(R.id.pose_loading_iv);
        tagIconView = view.findViewById(R.id.pose_tag_iv);
        labelView = view.findViewById(R.id.pose_label_tv);
    }
}

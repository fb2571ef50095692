/*
 * Holds the thumbnail and selection frame of one share row; the thumbnail's id also serves as the
 * tag key that the adapter and ShareThumbnailLoader use to match a row to its item.
 */
package app.share.more;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

public class ShareViewHolder extends RecyclerView.ViewHolder {

    public AppCompatImageView thumbView;
    public ImageView selectFrameView;

    public ShareViewHolder(View view) {
        super(view);

        thumbView = view.findViewById(R.id.share_image_item_iv);
        selectFrameView = view.findViewById(R.id.select_frame_iv);
    }
}

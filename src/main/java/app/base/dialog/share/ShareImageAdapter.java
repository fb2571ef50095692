/*
 * Lists the saved PNGs of one paint as selectable thumbnails and reports a tap to the shared
 * ShareSheetState. The constructor probes the MyArt folder once for paint states 0, 1 and 2 and
 * keeps only the files present, in that order. selectedIndex marks one row; tapping a row moves
 * the mark, rebinds every row and asks the state to load that file into the large preview.
 */
package app.base.dialog.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ShareSheetState;
import app.helper.avatar.AvatarUtils;
import app.paint.model.PaintItem;
import app.share.more.ShareViewHolder;
import paint.file.util.DensityUtils;
import paint.file.util.PaintFileUtils;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * Thumbnails of the saved MyArt pictures of one paint (free, number and full states that exist).
 * A tap marks the row and shows its picture in the dialog's preview.
 */
public class ShareImageAdapter extends RecyclerView.Adapter<ShareViewHolder> {
    /**
     * Filled once in the constructor; row order follows the paint state, so index 0 holds the
     * lowest state saved.
     */
    public final List<String> paths = new ArrayList<>();
    public final ShareSheetState state;
    /**
     * Starts at the first row; with no saved files the list is empty and nothing is marked.
     */
    public int selectedIndex = 0;

    public ShareImageAdapter(PaintItem item, ShareSheetState state) {
        this.state = state;
        for (int paintState = 0; paintState <= 2; paintState++) {
            // Example: state 1 gives the MyArt folder, "/", the built file name and ".png"; a
            // state without a saved file adds no row.
            String path = PaintFileUtils.getMyArtPath() + "/" + PaintFileUtils.buildPaintFileName(item.name, paintState) + ".png";
            if (new File(path).exists()) {
                paths.add(path);
            }
        }
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_more_item_lut, parent, false);
        return new ShareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        String path = paths.get(position);
        // Both disk and memory caches are skipped, so a picture saved again at the same path shows
        // its new content.
        AvatarUtils.getRequestManagerForContext(holder.thumbView.getContext())
                .load(path)
                .apply(DensityUtils.getSizeOptions(holder.thumbView))
                .error(R.drawable.loading_corner_bg_spe)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder.thumbView);
        // INVISIBLE rather than GONE keeps the frame's space, so rows keep their size when the
        // mark moves.
        holder.selectFrameView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            selectedIndex = position;
            // Rebinds every row so the previous row loses its frame and the tapped one gains it.
            notifyDataSetChanged();
            state.showImage(path);
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}

/*
 * Adapter over a caller-owned list of PhotoAsset that builds each cell in code as an ImageView and
 * loads the thumbnail through PhotoEditUtils. Callers add to the same list and notify, so the grid
 * shows what the list holds at bind time.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addsticker;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.photoedit.model.PhotoAsset;
import app.photoedit.util.PhotoEditUtils;

/**
 * Grid of picture thumbnails (stickers, background samples); a tap hands the asset to the
 * listener.
 */
public class PhotoAssetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<PhotoAsset> assets;
    public final Consumer<PhotoAsset> listener;

    public PhotoAssetAdapter(List<PhotoAsset> assets, Consumer<PhotoAsset> listener) {
        this.assets = assets;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Row height of 80 dp in pixels, with a tenth of it as padding: at density 2.0 that is 160
        // px and 16 px.
        int size = (int) (parent.getResources().getDisplayMetrics().density * 80);
        int padding = size / 10;
        ImageView thumb = new ImageView(parent.getContext());
        thumb.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        thumb.setPadding(padding, padding, padding, padding);
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(thumb) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PhotoAsset asset = assets.get(position);
        PhotoEditUtils.loadImageInto((ImageView) holder.itemView, asset, null);
        // The asset is captured at bind time, and a rebind replaces the listener.
        holder.itemView.setOnClickListener(v -> listener.accept(asset));
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }
}

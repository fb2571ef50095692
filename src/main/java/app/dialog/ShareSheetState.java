/*
 * Gathers the dialog, its views and the preview request options in one object that the thumbnail
 * adapter holds. When a thumbnail is tapped the adapter calls showImage, which records the path
 * and loads it into the large preview with the same no-cache settings the thumbnails use, so a
 * picture saved again under the same name shows its new content.
 */
package app.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.helper.avatar.AvatarUtils;
import paint.file.util.DensityUtils;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * State shared by the image strip of the "more paint" dialog: the dialog, its views and the
 * preview options. showImage swaps the large preview to the picked picture.
 */
public class ShareSheetState {
    public final PromptDialog dialog;
    public final View numberColorView;
    public final Button libraryBtn;
    public final ImageView preview;
    public final RequestOptions options;
    public final View dialogView;
    /**
     * The picture the preview shows, "" until one is picked.
     */
    public String currentPath = "";

    public ShareSheetState(PromptDialog dialog, View numberColorView, Button libraryBtn, ImageView preview,
                           RequestOptions options, View dialogView) {
        this.dialog = dialog;
        this.numberColorView = numberColorView;
        this.libraryBtn = libraryBtn;
        this.preview = preview;
        this.options = options;
        this.dialogView = dialogView;
    }

    public void showImage(String path) {
        // Recorded before the load starts, so readers see the pick even while the image is still
        // loading.
        currentPath = path;
        // Disk and memory caches are both skipped, so the newest file at that path is read.
        AvatarUtils.getRequestManagerForContext(preview.getContext())
                .load(path)
                .apply(DensityUtils.getSizeOptions(preview))
                .error(R.drawable.loading_corner_bg_spe)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(options)
                .into(preview);
    }
}

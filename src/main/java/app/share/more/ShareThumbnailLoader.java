package app.share.more;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.avatar.pose.PoseItem;
import app.avatar.saver.callback.DownloadCallback;
import app.avatar.saver.task.DownloadResult;
import app.helper.avatar.AvatarUtils;
import paint.file.util.AppExecutors;
import paint.file.util.DensityUtils;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * Download callback for one share thumbnail. When a download reports a result, it loads the item's
 * image url into the same view, if the view still shows that item.
 */
public class ShareThumbnailLoader implements DownloadCallback {

    public final PoseItem templateItem;
    public final ImageView imageView;

    public ShareThumbnailLoader(ShareMoreAdapter adapter, PoseItem templateItem, ImageView imageView) {
        this.templateItem = templateItem;
        this.imageView = imageView;
    }

    @Override
    public void onResult(DownloadResult result) {
        // On a null result nothing is loaded, and the view stays as it was cleared during binding.
        if (result == null) {
            return;
        }
        PoseItem poseItem = templateItem;
        ImageView view = imageView;
        AppExecutors.post(() -> {
            String url = poseItem.getImageUrl();
            // Items without an image url stay blank, and a row recycled to another item meanwhile
            // keeps that item's image.
            if (!TextUtils.isEmpty(url) && view.getTag(R.id.share_image_item_iv) == poseItem) {
                AvatarUtils.getRequestManagerForContext(view.getContext())
                            .load(url)
                            .apply(DensityUtils.getSizeOptions(view))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(view);
            }
        });
    }
}

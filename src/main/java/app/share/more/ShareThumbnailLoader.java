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

/**
 * Download callback for one share thumbnail. When a download reports a result, it loads the item's
 * image url into the same view.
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
            // Items without an image url stay blank.
            if (!TextUtils.isEmpty(url)) {
                AvatarUtils.getRequestManagerForContext(view.getContext())
                            .load(url)
                            .apply(DensityUtils.getSizeOptions(view))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(view);
            }
        });
    }
}

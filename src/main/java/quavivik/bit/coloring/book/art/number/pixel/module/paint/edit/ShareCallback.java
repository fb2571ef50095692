/*
 * Save callback for the paint-more screen: once the picture is written, it shares that file
 * through PaintFileUtils; on any failure it shows a toast. The loading view is hidden first on
 * both paths, so it never stays up after a save.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.paint.edit;

import android.text.TextUtils;
import android.widget.Toast;

import paint.file.util.PaintFileUtils;
import paint.region.ColorRegionLoader;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.more.PaintMoreActivity;

/**
 * Shares the saved picture (with its text and border) straight to other apps.
 */
public class ShareCallback implements ColorRegionLoader.SaveCallback {
    public final PaintMoreActivity activity;

    public ShareCallback(PaintMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveFailed() {
        activity.hideLoading();
        Toast.makeText(activity, activity.getString(R.string.share_failed_sng), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveResult(String path) {
        activity.hideLoading();
        // A save that reports success with a null or empty path is treated as a failure.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(activity, activity.getString(R.string.share_failed_sng), Toast.LENGTH_SHORT).show();
        } else {
            PaintFileUtils.sharePaintFile(activity, path, "Quavivik");
        }
    }
}

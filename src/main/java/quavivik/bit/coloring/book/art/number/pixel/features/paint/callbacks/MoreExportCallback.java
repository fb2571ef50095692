/*
 * Continues the more button after its save: loading is hidden in every outcome, a failure toasts,
 * and a saved path is routed by PaintFileUtils.isWallpaperByName. The two request codes let the
 * activity tell the returns apart when results come back.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks;

import android.content.Intent;
import android.widget.Toast;

import paint.file.util.PaintFileUtils;
import paint.region.ColorRegionLoader;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.more.PaintMoreActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor.PEMainNormalActivity;

/**
 * More button: after the save, a wallpaper goes to the "more" screen (request 900), any other
 * picture to the photo editor (request 100).
 */
public class MoreExportCallback implements ColorRegionLoader.SaveCallback {
    public final FreePaintSvgActivity activity;

    public MoreExportCallback(FreePaintSvgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveFailed() {
        // Hidden first so a failure never leaves loading up.
        activity.hideLoading();
        Toast.makeText(activity, activity.getString(R.string.save_failed_sng), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveResult(String path) {
        activity.hideLoading();
        // The route rests on the saved file's name, not on its content.
        if (PaintFileUtils.isWallpaperByName(path)) {
            Intent intent = new Intent(activity, PaintMoreActivity.class);
            intent.putExtra("key_image_path", path);
            // The return skips the photo editor branch below.
            activity.startActivityForResult(intent, 900);
            return;
        }
        Intent intent = new Intent(activity, PEMainNormalActivity.class);
        intent.putExtra("intent_key_image_url", path);
        // Sent as true for every picture that is not a wallpaper.
        intent.putExtra("intent_key_is_avatar_url", true);
        activity.startActivityForResult(intent, 100);
    }
}

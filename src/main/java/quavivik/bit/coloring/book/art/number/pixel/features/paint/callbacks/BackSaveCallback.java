/*
 * Reports the outcome of the save done when leaving the paint screen: nothing on success, a short
 * failure toast otherwise. Both failure paths show the same message.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks;

import android.text.TextUtils;
import android.widget.Toast;

import paint.region.ColorRegionLoader;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgActivity;

/**
 * Save on back: only a failure is reported.
 */
public class BackSaveCallback implements ColorRegionLoader.SaveCallback {
    public final FreePaintSvgActivity activity;

    public BackSaveCallback(FreePaintSvgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveResult(String path) {
        // A null or empty path counts as a failed save, the same as onSaveFailed.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(activity, activity.getString(R.string.save_failed_sng), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveFailed() {
        Toast.makeText(activity, activity.getString(R.string.save_failed_sng), Toast.LENGTH_SHORT).show();
    }
}

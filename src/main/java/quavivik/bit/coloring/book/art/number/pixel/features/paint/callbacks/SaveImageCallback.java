/*
 * Ends the save button's flow: loading is hidden in both outcomes, then one toast tells success or
 * failure. A null or empty path counts as failed, the same as onSaveFailed.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks;

import android.text.TextUtils;
import android.widget.Toast;

import paint.region.ColorRegionLoader;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgActivity;

/**
 * Save button: hides loading and toasts whether the picture was saved.
 */
public class SaveImageCallback implements ColorRegionLoader.SaveCallback {
    public final FreePaintSvgActivity activity;

    public SaveImageCallback(FreePaintSvgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveFailed() {
        activity.hideLoading();
        Toast.makeText(activity, activity.getString(R.string.save_failed_sng), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveResult(String path) {
        activity.hideLoading();
        // For example an empty string shows the failure text, any non-empty path the success text.
        Toast.makeText(activity, TextUtils.isEmpty(path) ? activity.getString(R.string.save_failed_sng) : activity.getString(R.string.save_picture_success_sng), Toast.LENGTH_SHORT).show();
    }
}

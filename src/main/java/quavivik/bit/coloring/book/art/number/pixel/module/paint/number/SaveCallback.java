/*
 * Callback for saving the number-paint picture: both outcomes hide the loading view first and then
 * toast success or failure.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.paint.number;

import android.widget.Toast;

import paint.region.ColorRegionLoader;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint.NumberPaintActivity;

/**
 * Save to album: hides the loading view and toasts the result.
 */
public class SaveCallback implements ColorRegionLoader.SaveCallback {
    public final NumberPaintActivity activity;

    public SaveCallback(NumberPaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveResult(String path) {
        activity.hideLoading();
        // The saved path is not read; success is reported for any path given.
        Toast.makeText(activity, R.string.save_picture_success_sng, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveFailed() {
        activity.hideLoading();
        Toast.makeText(activity, R.string.save_failed_sng, Toast.LENGTH_SHORT).show();
    }
}

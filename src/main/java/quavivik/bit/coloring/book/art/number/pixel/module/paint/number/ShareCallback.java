/*
 * Passes the saved file to NumberPaintActivity.shareFile after hiding the loading view. A failed
 * save passes an empty path, leaving the failure message to shareFile.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.paint.number;

import paint.region.ColorRegionLoader;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint.NumberPaintActivity;

/**
 * Share: hides the loading view and opens the share dialog on the exported picture (an empty path
 * toasts the failure).
 */
public class ShareCallback implements ColorRegionLoader.SaveCallback {
    public final NumberPaintActivity activity;

    public ShareCallback(NumberPaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveResult(String path) {
        activity.hideLoading();
        NumberPaintActivity.shareFile(activity, path);
    }

    @Override
    public void onSaveFailed() {
        activity.hideLoading();
        // The empty path is the only failure signal shareFile receives.
        NumberPaintActivity.shareFile(activity, "");
    }
}

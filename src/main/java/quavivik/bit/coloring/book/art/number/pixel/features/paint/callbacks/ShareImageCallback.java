/*
 * Ends the share button's save step: loading is hidden in both outcomes and only a saved path goes
 * on to FreePaintSvgActivity.shareImage.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks;

import paint.region.ColorRegionLoader;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgActivity;

/**
 * Share button: hides loading, then opens the share dialog on the saved picture.
 */
public class ShareImageCallback implements ColorRegionLoader.SaveCallback {
    public final FreePaintSvgActivity activity;

    public ShareImageCallback(FreePaintSvgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveFailed() {
        // A failed save only hides loading and shows no message.
        activity.hideLoading();
    }

    @Override
    public void onSaveResult(String path) {
        activity.hideLoading();
        // Loading is hidden before the share dialog opens.
        FreePaintSvgActivity.shareImage(activity, path);
    }
}

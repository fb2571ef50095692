/*
 * After a save, hides the loading indicator in both cases and, on success, passes the saved path
 * to the activity's share flow; a failed save shows no message.
 */
package paint.freepaint;

import paint.region.ColorRegionLoader;

import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;

public class SaveCancelCallback implements ColorRegionLoader.SaveCallback {
    public final FreePaintActivity activity;

    public SaveCancelCallback(FreePaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveFailed() {
        this.activity.hideLoading();
    }

    @Override
    public void onSaveResult(String savedPath) {
        this.activity.hideLoading();
        FreePaintActivity.shareImage(this.activity, savedPath);
    }
}

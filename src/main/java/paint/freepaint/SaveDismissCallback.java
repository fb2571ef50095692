/*
 * After a save, hides the loading indicator and tells the user in a short toast how the save went.
 */
package paint.freepaint;

import android.text.TextUtils;
import android.widget.Toast;

import paint.region.ColorRegionLoader;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;

public class SaveDismissCallback implements ColorRegionLoader.SaveCallback {
    public final FreePaintActivity activity;

    public SaveDismissCallback(FreePaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveFailed() {
        this.activity.hideLoading();
    }

    @Override
    public void onSaveResult(String savedPath) {
        this.activity.hideLoading();
        // An empty or null path shows the failure message; onSaveFailed above only hides loading
        // and shows no toast.
        Toast.makeText(this.activity, TextUtils.isEmpty(savedPath) ? this.activity.getString(R.string.save_failed_sng) : this.activity.getString(R.string.save_picture_success_sng), Toast.LENGTH_SHORT).show();
    }
}

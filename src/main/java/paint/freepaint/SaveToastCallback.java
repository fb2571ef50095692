/*
 * Reports only failed saves, with a toast. A successful save shows nothing, and the loading
 * indicator is not touched.
 */
package paint.freepaint;

import android.text.TextUtils;
import android.widget.Toast;

import paint.region.ColorRegionLoader;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;

public class SaveToastCallback implements ColorRegionLoader.SaveCallback {
    public final FreePaintActivity activity;

    public SaveToastCallback(FreePaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveResult(String savedPath) {
        // A result with an empty or null path counts as a failure and gets the same message as
        // onSaveFailed.
        if (TextUtils.isEmpty(savedPath)) {
            Toast.makeText(this.activity, this.activity.getString(R.string.save_failed_sng), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveFailed() {
        Toast.makeText(this.activity, this.activity.getString(R.string.save_failed_sng), Toast.LENGTH_SHORT).show();
    }
}

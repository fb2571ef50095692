/*
 * Export callback used when the number-paint screen is left: a successful save does nothing, and a
 * failure shows a short toast. The toast uses the application context, so it does not depend on
 * the activity still being alive.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.paint.number;

import android.widget.Toast;

import paint.region.ColorRegionLoader;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint.NumberPaintActivity;

/**
 * Export on back: only a failure is shown.
 */
public class BackCallback implements ColorRegionLoader.SaveCallback {
    public final NumberPaintActivity activity;

    public BackCallback(NumberPaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveResult(String path) {
    }

    @Override
    public void onSaveFailed() {
        Toast.makeText(activity.getApplicationContext(), R.string.save_failed_sng, Toast.LENGTH_SHORT).show();
    }
}

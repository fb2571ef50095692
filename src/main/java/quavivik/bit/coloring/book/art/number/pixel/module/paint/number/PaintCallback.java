/*
 * Completion callback for saving the paint record. It hides the loading view whatever the result,
 * so a failed update (ok is false) is not reported to the user.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.paint.number;

import quavivik.bit.coloring.book.art.number.pixel.appcore.data.image.ArtRecords;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint.NumberPaintActivity;

/**
 * Progress saved on back: hides the loading view.
 */
public class PaintCallback implements ArtRecords.Callback {
    public final NumberPaintActivity activity;

    public PaintCallback(NumberPaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdated(boolean ok) {
        activity.hideLoading();
    }
}

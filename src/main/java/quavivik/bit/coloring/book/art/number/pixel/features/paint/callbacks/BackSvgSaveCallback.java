/*
 * Receives the result of the progress update made on back and ignores it; the activity is only
 * stored.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks;

import quavivik.bit.coloring.book.art.number.pixel.appcore.data.image.ArtRecords;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgActivity;

/**
 * Progress flush on back; nothing to show, the screen closes on its own.
 */
public class BackSvgSaveCallback implements ArtRecords.Callback {
    public final FreePaintSvgActivity activity;

    public BackSvgSaveCallback(FreePaintSvgActivity activity) {
        this.activity = activity;
    }

    /**
     * Success and failure are treated alike.
     */
    @Override
    public void onUpdated(boolean ok) {
    }
}

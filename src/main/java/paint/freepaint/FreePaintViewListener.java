/*
 * Holds the activity as the view's PaintListener; its body declares no callbacks and only stores
 * the activity.
 */
package paint.freepaint;

import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintCustomView;

public final class FreePaintViewListener implements FreePaintCustomView.PaintListener {
    private final FreePaintActivity activity;

    public FreePaintViewListener(FreePaintActivity activity) {
        this.activity = activity;
    }
}

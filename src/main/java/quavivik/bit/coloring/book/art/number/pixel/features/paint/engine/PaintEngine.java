/*
 * Ties one picture to one view. For a FreePaintCustomView the constructor and reset give the view
 * its own mutable copy in sourceBitmap, which fills change while the field bitmap stays as loaded;
 * for a FreePaintSvgCustomView the engine registers itself as paintHelper. refresh then shows
 * whichever bitmap that view type paints on.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.engine;

import android.graphics.Bitmap;
import android.widget.ImageView;

import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintCustomView;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgCustomView;

/**
 * Binds a loaded picture to a paint view. The bitmap free-paint view gets a mutable copy to fill
 * in place; the picture itself is kept so reset can start over from it.
 */
public class PaintEngine {
    public final ImageView view;
    public final Bitmap bitmap;

    public PaintEngine(ImageView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
        // copy with mutable true makes a separate ARGB_8888 bitmap, so fills never touch the kept
        // picture and reset can start over from it.
        if (view instanceof FreePaintCustomView) {
            ((FreePaintCustomView) view).sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else if (view instanceof FreePaintSvgCustomView) {
            ((FreePaintSvgCustomView) view).paintHelper = this;
        }
        refresh();
    }

    /** Back to the unpainted picture. */
    public void reset() {
        // A fresh copy each time, since the previous one carries the fills.
        if (view instanceof FreePaintCustomView) {
            ((FreePaintCustomView) view).sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        refresh();
    }

    /** Shows the current picture again. */
    public void refresh() {
        if (view instanceof FreePaintCustomView) {
            // Any other view type, FreePaintSvgCustomView included, shows the loaded picture
            // unchanged.
            view.setImageBitmap(((FreePaintCustomView) view).sourceBitmap);
        } else {
            view.setImageBitmap(bitmap);
        }
    }
}

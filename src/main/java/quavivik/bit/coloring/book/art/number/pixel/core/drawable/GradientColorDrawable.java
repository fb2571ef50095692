/*
 * All the drawing is GradientDrawable's own. This subclass only fixes the orientation at
 * construction and sets the shape, which a later setShape call can still change.
 */
package quavivik.bit.coloring.book.art.number.pixel.core.drawable;

import android.graphics.drawable.GradientDrawable;

/**
 * A round colour swatch with a linear gradient through the given colours, left to right.
 */
public class GradientColorDrawable extends GradientDrawable {
    public GradientColorDrawable(int[] colors) {
        super(Orientation.LEFT_RIGHT, colors);
        setShape(OVAL);
    }
}

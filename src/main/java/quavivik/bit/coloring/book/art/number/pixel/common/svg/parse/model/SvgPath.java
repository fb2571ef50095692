/*
 * A plain state record for one region. copy duplicates the colour and flag fields and the gradient
 * array but keeps the same geometry objects.
 */
package quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * One region of a paint. targetColor is the colour it is to be painted with (transparent = not to
 * paint); fillColor is the colour it shows now. grayed marks the regions of the selected colour.
 */
public class SvgPath {
    public String pathId;
    public int targetColor;
    public int fillColor;
    public boolean useGradient;
    public boolean painted;
    public boolean grayed;
    public int[] gradientColors;
    public Matrix transform;
    public Path path;

    public SvgPath copy() {
        SvgPath copy = new SvgPath();
        copy.pathId = pathId;
        copy.targetColor = targetColor;
        copy.fillColor = fillColor;
        copy.useGradient = useGradient;
        copy.painted = painted;
        copy.grayed = grayed;
        // The array is cloned so that changing one copy's gradient does not show in the other.
        copy.gradientColors = gradientColors == null ? null : gradientColors.clone();
        copy.transform = transform;
        // Path and transform are shared between copies, so changing either object changes every
        // copy.
        copy.path = path;
        return copy;
    }
}

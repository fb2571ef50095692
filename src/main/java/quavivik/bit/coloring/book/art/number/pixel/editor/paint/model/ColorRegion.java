/*
 * A bare data holder. gradient is typed Object, so code that uses it must cast it to int[] after a
 * null check.
 */
package quavivik.bit.coloring.book.art.number.pixel.editor.paint.model;

/**
 * One painted region of a free-painted SVG: the path id and its colour. gradient holds the
 * gradient colours (int[]) of a gradient fill, null for a flat one.
 */
public class ColorRegion {
    public String regionId;
    public int color;
    public Object gradient;
}

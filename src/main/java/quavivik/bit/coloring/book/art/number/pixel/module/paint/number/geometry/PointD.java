/*
 * Mutable x and y coordinates, held as floats.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.paint.number.geometry;

public class PointD {
    public float x;
    public float y;

    public PointD(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

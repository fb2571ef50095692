/*
 * Container for Shape, an immutable pair of pixel width and height.
 */
package app.photoedit.canvas;

/**
 * Descriptors of an exported canvas.
 */
public class CanvasShapes {

    /**
     * Pixel size of the composed picture handed to export.
     */
    public static class Shape {
        public final int width;
        public final int height;

        public Shape(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}

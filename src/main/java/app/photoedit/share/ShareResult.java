/*
 * Immutable pair of an exported file's path and the canvas Shape it was drawn at.
 */
package app.photoedit.share;

import app.photoedit.canvas.CanvasShapes;

/**
 * The file an export wrote, with the canvas it came from.
 */
public class ShareResult {
    public final String path;
    public final CanvasShapes.Shape shape;

    public ShareResult(String path, CanvasShapes.Shape shape) {
        this.path = path;
        this.shape = shape;
    }
}

/*
 * Orders saved pictures by last-modified time, newest first.
 */
package paint.file.util;

import java.util.Comparator;

import app.paint.model.PaintFileInfo;

/**
 * Newest saved picture first.
 */
public class PaintFileComparator implements Comparator<PaintFileInfo> {
    @Override
    public int compare(PaintFileInfo first, PaintFileInfo second) {
        // The arguments are swapped to sort in descending order; Long.compare avoids the overflow
        // a plain subtraction could cause.
        return Long.compare(second.lastModified, first.lastModified);
    }
}

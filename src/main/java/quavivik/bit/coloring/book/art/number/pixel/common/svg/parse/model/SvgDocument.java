/*
 * findPath searches the regions by id, and copy gives an independent document whose region states
 * can change without touching this one.
 */
package quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed paint: its viewBox, its regions in drawing order and its colours ("#RRGGBB") in the
 * order they are numbered.
 */
public class SvgDocument {
    public float width;
    public float height;
    public float viewBoxX;
    public float viewBoxY;
    public RectF bounds = new RectF();
    public List<SvgPath> paths = new ArrayList<>();
    public List<String> colorOrder = new ArrayList<>();
    /**
     * Progress snapshot taken with this state on the undo stacks; "None" when there is none.
     */
    public String snapshotName = "None";

    public SvgPath findPath(String id) {
        for (SvgPath path : paths) {
            // A linear scan where the first match wins; a null or unknown id returns null.
            if (path.pathId != null && path.pathId.equals(id)) {
                return path;
            }
        }
        return null;
    }

    public SvgDocument copy() {
        SvgDocument copy = new SvgDocument();
        copy.width = width;
        copy.height = height;
        copy.viewBoxX = viewBoxX;
        copy.viewBoxY = viewBoxY;
        copy.bounds = new RectF(bounds);
        for (SvgPath path : paths) {
            // Paths are copied one by one, so each region's paint state is separate, while the
            // copies still share the Path and Matrix objects with this document.
            copy.paths.add(path.copy());
        }
        copy.colorOrder = new ArrayList<>(colorOrder);
        copy.snapshotName = snapshotName;
        return copy;
    }
}

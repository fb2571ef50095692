/*
 * Models a four-cornered shape on an editing view as a mutable list of corner points, plus flags
 * and handle icons. Geometry methods build candidate point lists with a Matrix or by arithmetic,
 * check them with isOutOfBounds, and only then replace the points. hitTest and the edge and corner
 * helpers read the same list. The view supplies the density for the handle radius and its size for
 * the upper bounds limit.
 */
package quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.photoedit.util.PhotoEditUtils;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * One transformable quad on the shape layer. Points run clockwise from the top-left corner:
 * 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. Corner 2 is the rotate/scale handle.
 * State: 1 idle, 2 pressed, 3 moving, 4 rotating/scaling.
 */
public class ReshaperShape {
    /**
     * Built with four entries; several methods index corners 0 to 2 directly, so the list must
     * keep at least that many.
     */
    public List<PointF> points = new ArrayList<>();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path path = new Path();

    public boolean locked;
    public String label;
    public boolean scalable = true;
    public float offsetX;
    public float offsetY;
    public boolean showEdgeHandles;
    public boolean toggled;
    /**
     * Starts at 1. Changing it through setState also keeps showRotateHandle in step.
     */
    public int state = 1;
    public boolean stretchMode;
    public boolean showRotateHandle;
    public boolean highlighted;

    public View view;
    public Drawable rotateIcon;
    public Drawable resizeIcon;
    public Drawable deleteIcon;
    public Drawable toggleIcon;

    public ReshaperShape(View view, RectF rect) {
        this.view = view;
        points.add(new PointF(rect.left, rect.top));
        points.add(new PointF(rect.right, rect.top));
        points.add(new PointF(rect.right, rect.bottom));
        points.add(new PointF(rect.left, rect.bottom));
        paint.setStyle(Paint.Style.FILL);
        rotateIcon = ContextCompat.getDrawable(view.getContext(), R.drawable.pe_shape_rotate_dle);
        resizeIcon = ContextCompat.getDrawable(view.getContext(), R.drawable.pe_shape_brush_dle);
        deleteIcon = ContextCompat.getDrawable(view.getContext(), R.drawable.pe_shape_delete_dle);
    }

    public void setState(int state) {
        this.state = state;
        // The rotation padding and pivot icon show while the rotate handle is dragged.
        showRotateHandle = state == 4;
    }

    /**
     * Flattens the points into x,y pairs, maps them in one mapPoints call and rebuilds new PointF
     * objects, so the source list is left untouched.
     */
    public List<PointF> transformPoints(Matrix matrix, List<PointF> source) {
        float[] values = new float[source.size() * 2];
        for (int i = 0; i < source.size(); i++) {
            values[i * 2] = source.get(i).x;
            values[i * 2 + 1] = source.get(i).y;
        }
        matrix.mapPoints(values);
        List<PointF> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            result.add(new PointF(values[i * 2], values[i * 2 + 1]));
        }
        return result;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Scales about the centre. A result that would be out of bounds is dropped.
     */
    public void scale(float factor) {
        // The pivot is the corner average. Factor 2 on a 100 by 100 square at 0,0 gives the centre
        // 50,50, and the corners move to -50,-50 through 150,150.
        PointF center = getRotateHandlePoint();
        Matrix matrix = new Matrix();
        matrix.setScale(factor, factor, center.x, center.y);
        List<PointF> scaled = transformPoints(matrix, points);
        // A rejected result leaves the points unchanged, so repeated scaling stops at the limit.
        if (!isOutOfBounds(scaled)) {
            points.clear();
            points.addAll(scaled);
        }
    }

    /**
     * 1 = miss, 2 = body or a tap handle, 4 = the rotate/scale handle (corner 2).
     */
    public int hitTest(float x, float y) {
        // Each test is a square box of half-width radius around the point (both axis distances
        // below radius), not a circle.
        float radius = getHandleRadius();
        // Corner 2 is checked first, so it wins when its box overlaps another corner's.
        PointF rotatePoint = points.get(2);
        if (Math.abs(rotatePoint.x - x) < radius && Math.abs(rotatePoint.y - y) < radius) {
            return 4;
        }
        for (PointF point : points) {
            if (Math.abs(point.x - x) < radius && Math.abs(point.y - y) < radius) {
                return 2;
            }
        }
        // Outside every corner box, a point inside the quad still counts as a body hit.
        return PhotoEditUtils.isPointInPolygon(new PointF(x, y), points) ? 2 : 1;
    }

    public boolean isActive() {
        return highlighted;
    }

    /**
     * Copies each PointF, because dragWithin offsets the live point objects in place and would
     * otherwise change a snapshot too.
     */
    public List<PointF> copyPoints() {
        List<PointF> copy = new ArrayList<>();
        for (PointF point : points) {
            copy.add(new PointF(point.x, point.y));
        }
        return copy;
    }

    /**
     * Puts the points back to the given snapshot (copied, so the snapshot stays unchanged).
     */
    public void saveOriginal(List<PointF> original) {
        // The list is cleared before reading original, so original must not be this shape's own
        // points list, or nothing would be restored.
        points.clear();
        for (PointF point : original) {
            points.add(new PointF(point.x, point.y));
        }
    }

    public float getHandleRadius() {
        // 16 density-independent pixels, for example 48 pixels at density 3.
        return view.getResources().getDisplayMetrics().density * 16;
    }

    /**
     * The band of the given side, widened by radius on both sides of the edge.
     */
    public List<PointF> getEdgePoints(int side, float radius) {
        PointF a = points.get(side);
        // The index wraps, so side 3 joins corner 3 to corner 0.
        PointF b = points.get((side + 1) % points.size());
        float length = PhotoEditUtils.distance(a, b);
        // These two lines give the side's unit normal scaled by radius. For a side from 0,0 to
        // 10,0 with radius 2, the normal is 0,2 and the band runs 0,2, 10,2, 10,-2, 0,-2.
        float nx = -(b.y - a.y) / length * radius;
        float ny = (b.x - a.x) / length * radius;
        List<PointF> band = new ArrayList<>();
        band.add(new PointF(a.x + nx, a.y + ny));
        band.add(new PointF(b.x + nx, b.y + ny));
        band.add(new PointF(b.x - nx, b.y - ny));
        band.add(new PointF(a.x - nx, a.y - ny));
        return band;
    }

    /**
     * Moves the shape, keeping its centre inside a w by h area.
     */
    public void dragWithin(float dx, float dy, float w, float h) {
        PointF center = getRotateHandlePoint();
        // Clamps the move so the centre ends between 0 and w. With the centre at x 90, w 100 and
        // dx 30, dx becomes 10.
        dx = Math.max(-center.x, Math.min(w - center.x, dx));
        dy = Math.max(-center.y, Math.min(h - center.y, dy));
        for (PointF point : points) {
            point.offset(dx, dy);
        }
    }

    /**
     * The centre of the quad, the pivot of rotation and scaling.
     */
    public PointF getRotateHandlePoint() {
        // Sums then divides by the point count; for a parallelogram this is its centre.
        float x = 0;
        float y = 0;
        for (PointF point : points) {
            x += point.x;
            y += point.y;
        }
        return new PointF(x / points.size(), y / points.size());
    }

    /**
     * True when the points are not a usable shape: not finite, a side shorter than two handles, or
     * a side longer than four times the view.
     */
    public boolean isOutOfBounds(List<PointF> newPoints) {
        for (PointF point : newPoints) {
            // Checked first because comparisons with NaN are false, so a NaN width would otherwise
            // pass both limits.
            if (Float.isNaN(point.x) || Float.isNaN(point.y) || Float.isInfinite(point.x) || Float.isInfinite(point.y)) {
                return true;
            }
        }
        // Only sides 0-1 and 1-2 are measured; the other two sides are not checked.
        float width = PhotoEditUtils.distance(newPoints.get(0), newPoints.get(1));
        float height = PhotoEditUtils.distance(newPoints.get(1), newPoints.get(2));
        // The minimum side is two handle radii, for example 96 pixels at density 3.
        float min = getHandleRadius() * 2;
        float max = Math.max(view.getWidth(), view.getHeight()) * 4;
        // Before layout the view size is 0, so max is 0 and only the lower limit applies. A
        // laid-out 1080 by 1920 view allows sides up to 7680.
        return Math.min(width, height) < min || (max > 0 && Math.max(width, height) > max);
    }

    /**
     * Two points per side around its middle: side i gives entries 2i and 2i + 1.
     */
    public List<PointF> getCornerPoints() {
        List<PointF> result = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            PointF a = points.get(i);
            PointF b = points.get((i + 1) % points.size());
            // The 0.4 and 0.6 fractions place each pair around the middle of its side. Side 0 from
            // 0,0 to 100,0 gives 40,0 and 60,0.
            result.add(new PointF(a.x + (b.x - a.x) * 0.4f, a.y + (b.y - a.y) * 0.4f));
            result.add(new PointF(a.x + (b.x - a.x) * 0.6f, a.y + (b.y - a.y) * 0.6f));
        }
        return result;
    }

    /**
     * Corner 0 toggles (toggle shapes only), 1 deletes, 2 rotates and scales, 3 starts the brush.
     */
    public Drawable getHandleDrawable(int corner) {
        // Indices outside 0 to 3 return null, and so does corner 0 on shapes that never set
        // toggleIcon.
        switch (corner) {
            case 0:
                return toggleIcon;
            case 1:
                return deleteIcon;
            case 2:
                return rotateIcon;
            case 3:
                return resizeIcon;
            default:
                return null;
        }
    }
}

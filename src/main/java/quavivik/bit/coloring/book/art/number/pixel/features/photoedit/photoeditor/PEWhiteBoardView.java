/*
 * Collects finger strokes inside a polygon and turns them into mask bitmaps for ShapeEditor. Each
 * touch is tested against the polygon in points, mirrored first in two-point mode, and added to
 * strokePath. renderMask maps that path through matrix onto a bitmap of canvasWidth by
 * canvasHeight. commitStroke and the finger-up branch then hand the bitmap and transformedPath to
 * ShapeEditor.applyStrokeMask. Until the caller sets points, the canvas size, the matrix and a
 * StrokeHandler as strokeListener, touches add nothing to the path or produce no mask.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import quavivik.bit.coloring.book.art.number.pixel.module.photo.editor.ShapeEditor;
import quavivik.bit.coloring.book.art.number.pixel.module.photo.editor.ShapeEditor.StrokeHandler;
import app.photoedit.util.PhotoEditUtils;

public class PEWhiteBoardView extends View {
    /**
     * Has no methods. The view casts whatever is stored in strokeListener to
     * ShapeEditor.StrokeHandler, so only that type may be assigned.
     */
    public interface OnStrokeListener {
    }

    public final Paint paint;
    public final Path strokePath;

    /**
     * Polygon vertices in view coordinates. In two-point mode the first two vertices also define
     * the mirror.
     */
    public List<PointF> points;

    public boolean twoPointMode;

    public int canvasWidth;
    public int canvasHeight;
    /**
     * Maps the view coordinates of strokePath to mask bitmap coordinates.
     */
    public Matrix matrix;

    public final Path transformedPath;

    public OnStrokeListener strokeListener;

    /**
     * True while the current subpath is open, so the next inside point extends it with lineTo
     * instead of starting a new one with moveTo.
     */
    public boolean drawing;

    public PEWhiteBoardView(Context context) {
        this(context, null);
    }

    public PEWhiteBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PEWhiteBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Paint shared by every mask render: red strokes 30 px wide with round caps.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(30f);

        strokePath = new Path();
        transformedPath = new Path();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        PointF touchPoint;
        if (!twoPointMode) {
            touchPoint = new PointF(eventX, eventY);
        } else {
            // Mirror the touch point across the line through the two reference points
            PointF p1 = points.get(0);
            // Two-point mode requires points to hold at least two entries.
            PointF p2 = points.get(1);
            PointF ep = new PointF(eventX, eventY);
            touchPoint = new PointF();
            PointF temp = new PointF();

            // temp is the foot of the perpendicular from the touch to the p1–p2 line. Subtracting
            // it twice from p1+p2+touch mirrors the touch across the perpendicular bisector of p1
            // and p2. For p1 (0,0), p2 (10,0) and a touch at (2,3), u is -0.2, temp is (2,0), and
            // the point becomes (8,3).
            float x1x2 = p1.x - p2.x;
            float y1y2 = p1.y - p2.y;
            float u = ((ep.x - p1.x) * (p1.x - p2.x) + (ep.y - p1.y) * (p1.y - p2.y))
                    / (x1x2 * x1x2 + y1y2 * y1y2);
            temp.x = ((p1.x - p2.x) * u + p1.x);
            temp.y = ((p1.y - p2.y) * u + p1.y);
            touchPoint.x = p1.x + p2.x + ep.x - temp.x * 2;
            touchPoint.y = p1.y + p2.y + ep.y - temp.y * 2;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The inside test uses the raw touch position, while the path records the possibly
                // mirrored point.
                if (isPointInside(eventX, eventY)) {
                    drawing = true;
                    strokePath.moveTo(touchPoint.x, touchPoint.y);
                }

                // A mask is pushed even on finger down, before any line segment exists.
                commitStroke();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isPointInside(eventX, eventY)) {
                    if (!drawing) {
                        drawing = true;
                        strokePath.moveTo(touchPoint.x, touchPoint.y);
                    } else {
                        strokePath.lineTo(touchPoint.x, touchPoint.y);
                    }

                    commitStroke();
                } else {
                    // Leaving the polygon closes the subpath, so re-entering starts a new one
                    // instead of drawing a line across the outside.
                    drawing = false;
                    commitStroke();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPointInside(eventX, eventY)) {
                    if (drawing) {
                        strokePath.lineTo(touchPoint.x, touchPoint.y);
                    } else {
                        drawing = true;
                        strokePath.moveTo(touchPoint.x, touchPoint.y);
                    }
                } else {
                    drawing = false;
                }

                // Reset whichever branch ran, so the next gesture starts with moveTo.
                drawing = false;

                if (strokeListener == null) {
                    return true;
                }

                // Unlike commitStroke, the final mask is followed by a render request on the
                // owner's preview view.
                Bitmap maskBitmap = renderMask();

                if (maskBitmap == null) {
                    return true;
                }

                // Throws ClassCastException if the listener is anything other than a
                // StrokeHandler.
                StrokeHandler onStrokeListener = (StrokeHandler) strokeListener;
                ShapeEditor.applyStrokeMask(onStrokeListener.owner, maskBitmap, transformedPath);

                onStrokeListener.owner.previewView.requestRender();
                return true;
        }

        return true;
    }

    public final void commitStroke() {
        if (strokeListener == null) {
            return;
        }

        Bitmap maskBitmap = renderMask();

        if (maskBitmap == null) {
            return;
        }

        StrokeHandler onStrokeListener = (StrokeHandler) strokeListener;
        ShapeEditor.applyStrokeMask(onStrokeListener.owner, maskBitmap, transformedPath);
    }

    public final boolean isPointInside(float x, float y) {
        if (points == null) {
            return false;
        }

        return PhotoEditUtils.isPointInPolygon(new PointF(x, y), points);
    }

    /**
     * Returns null until both canvas sizes are positive and matrix is set.
     */
    public final Bitmap renderMask() {
        if (canvasWidth <= 0) {
            return null;
        }

        if (canvasHeight <= 0) {
            return null;
        }

        if (matrix == null) {
            return null;
        }

        // A new bitmap is made on each call. This class only ever adds to strokePath, so each mask
        // holds every segment drawn since the view was created.
        Bitmap result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // transformedPath is refilled on each render and passed to applyStrokeMask alongside the
        // bitmap.
        transformedPath.reset();
        strokePath.transform(matrix, transformedPath);
        canvas.drawPath(transformedPath, paint);

        return result;
    }
}

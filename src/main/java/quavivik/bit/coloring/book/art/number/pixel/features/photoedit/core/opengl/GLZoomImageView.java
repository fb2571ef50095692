/*
 * View that draws a bitmap fitted to its size plus a list of ShapeFilterState layers, and turns
 * pinch and one-finger drag into matrix deltas. Each delta is post-concatenated onto the
 * renderer's zoomMatrix and passed to zoomListener, so a listener can apply the same change to its
 * shapes. The inner Renderer holds the picture, layers and zoom, draws them for onDraw, and can
 * render the shown area into a fixed-width bitmap. requestRender only posts an invalidate, so any
 * thread may call it.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.core.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.filter.model.ShapeFilterState;

/**
 * Preview of the photo editor: the base picture, fitted to the view, with the shape layers drawn
 * on top. Drawn with the Android canvas. When zoom is on, pinch and drag zoom and pan the picture,
 * and zoomListener gets each change so the shapes can follow.
 */
public class GLZoomImageView extends View {

    public interface OnZoomListener {
        /**
         * delta is in view pixels and relative to the previous state, not the total zoom.
         */
        void onZoom(Matrix delta);
    }

    public class Renderer {
        public Bitmap image;
        /**
         * Replaced wholesale by setFilter; drawn in order, so later layers cover earlier ones.
         */
        public List<ShapeFilterState> filters = new ArrayList<>();
        /**
         * Accumulated pan and zoom in view pixels, applied after the fit.
         */
        public final Matrix zoomMatrix = new Matrix();
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        /**
         * Picture to view: fit-centre, then the user's zoom.
         */
        public Matrix getImageMatrix() {
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            // For a 1000 x 500 picture in a 500 x 500 view, the fit scales by 0.5 and offsets y by
            // 125 before zoomMatrix applies.
            matrix.postConcat(zoomMatrix);
            return matrix;
        }

        public void draw(Canvas canvas) {
            if (image != null) {
                // No matrix is applied for the layers here; they draw in the canvas's own
                // coordinates.
                canvas.drawBitmap(image, getImageMatrix(), paint);
            }
            for (ShapeFilterState filter : filters) {
                filter.draw(canvas);
            }
        }

        /**
         * The picture area as shown, layers included, 1440 px wide. Null before a picture loads.
         */
        public Bitmap render() {
            if (image == null || getWidth() == 0) {
                return null;
            }
            RectF shown = new RectF(0, 0, image.getWidth(), image.getHeight());
            // Maps the picture's corners to view space, giving the area that is cut out.
            getImageMatrix().mapRect(shown);
            int width = 1440;
            // Scales so the shown width becomes 1440: a picture shown 720 px wide and 360 high
            // gives scale 2 and a 1440 x 720 bitmap.
            float scale = width / shown.width();
            Bitmap result = Bitmap.createBitmap(width, Math.round(shown.height() * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.scale(scale, scale);
            // Called after scale, so the translate acts first on each point and the picture's
            // view-space top-left lands at the bitmap origin.
            canvas.translate(-shown.left, -shown.top);
            // Layers reaching outside the picture area are cut off at the bitmap edges.
            draw(canvas);
            return result;
        }

        public void requestRender() {
            GLZoomImageView.this.requestRender();
        }
    }

    public final Renderer renderer = new Renderer();
    public boolean zoomEnable = true;
    public OnZoomListener zoomListener;
    public final ScaleGestureDetector scaleDetector;
    /**
     * Last pointer position, the base for the next pan delta; it is updated on every event.
     */
    public float lastX;
    public float lastY;

    public GLZoomImageView(Context context) {
        this(context, null);
    }

    public GLZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Matrix delta = new Matrix();
                // Scales about the fingers' focus so that point stays under them; the factor is
                // relative to the previous scale event.
                delta.setScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyZoom(delta);
                return true;
            }
        });
    }

    public void setZoomEnable(boolean zoomEnable) {
        this.zoomEnable = zoomEnable;
    }

    public void setImageBitmap(Bitmap bitmap) {
        renderer.image = bitmap;
        requestRender();
    }

    public void setFilter(List<ShapeFilterState> filters) {
        renderer.filters = filters;
        requestRender();
    }

    public void refresh() {
        requestRender();
    }

    public void requestRender() {
        postInvalidate();
    }

    public void applyZoom(Matrix delta) {
        // postConcat applies the delta after the existing zoom, in view coordinates.
        renderer.zoomMatrix.postConcat(delta);
        if (zoomListener != null) {
            zoomListener.onZoom(delta);
        }
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnable) {
            // Returning false while disabled lets the parent handle the gesture.
            return false;
        }
        // The detector sees every event first, so isInProgress is current for the move check.
        scaleDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch running, so a pinch does not also drag.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    Matrix delta = new Matrix();
                    delta.setTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyZoom(delta);
                }
                // Updated on every move, pinch included, so the first drag step after a pinch has
                // no jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on from the finger that stays down.
                index = index == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            default:
                // ACTION_DOWN and ACTION_POINTER_DOWN reset the base to the pointer at the action
                // index.
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        // Consumes events while zoom is enabled so the rest of the gesture keeps arriving.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.draw(canvas);
    }
}

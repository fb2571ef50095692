/*
 * Keeps the user's pan and zoom in a separate matrix, so the owner's base fit can change without
 * losing them. The owner passes each touch to onTouchEvent, which feeds the ScaleGestureDetector
 * first and then tracks one-finger drags; pinches arrive in onScale. Both only post changes onto
 * the matrix and invalidate the owner. moved lets the owner tell a tap from a gesture.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.paint.gesture;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pinch and pan of a picture drawn over a base fit. The owner forwards its touches; the gestures
 * go into {@link #matrix}, which the owner draws after its fit matrix. {@link #scale} is the zoom
 * relative to that fit; with limitScale it stays between MIN_SCALE and MAX_SCALE.
 */
public class ZoomHelper extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    /**
     * The bounds are applied only when limitScale is set. A minimum of 1 keeps the picture no
     * smaller than its fit.
     */
    public static final float MIN_SCALE = 1f;
    public static final float MAX_SCALE = 10f;

    public final View owner;
    public final boolean limitScale;
    public final ScaleGestureDetector scaleDetector;
    /**
     * The distance in pixels a single finger must travel from its down point before the touch
     * counts as a pan.
     */
    public final int touchSlop;
    public Matrix matrix = new Matrix();
    public float scale = 1f;
    /** The current touch became a pinch or a pan (so it is no tap). */
    public boolean moved;
    /**
     * The down point, used only for the slop test.
     */
    public float downX;
    public float downY;
    /**
     * The previous point of the panning finger. Each pan step translates by the difference from
     * it.
     */
    public float lastX;
    public float lastY;

    public ZoomHelper(View owner, boolean limitScale) {
        this.owner = owner;
        this.limitScale = limitScale;
        this.scaleDetector = new ScaleGestureDetector(owner.getContext(), this);
        this.touchSlop = ViewConfiguration.get(owner.getContext()).getScaledTouchSlop();
    }

    /**
     * Returns to the plain fit. moved and the touch points are left as they are.
     */
    public void reset() {
        scale = 1f;
        matrix.reset();
    }

    /**
     * Records that the picture was scaled by factor around (px, py), in the coordinates of the
     * caller: the owner's own fit changes call it so the zoom level stays true. It does not move
     * {@link #matrix}.
     */
    public void scaleAt(float factor, float px, float py) {
        // Factors multiply: 2 followed by 1.5 gives a scale of 3.
        scale *= factor;
    }

    public void onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when the move case
        // checks it.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts unmoved, with the down point and the last point both at the
                // touch.
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes the touch a gesture even before the pinch scales anything.
                moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Pan goes on with the finger that stays down.
                int other = event.getActionIndex() == 0 ? 1 : 0;
                // Without this, the next single-finger move would measure from the lifted finger
                // and the picture would jump.
                lastX = event.getX(other);
                lastY = event.getY(other);
                break;
            case MotionEvent.ACTION_MOVE:
                // A pan needs exactly one finger and no pinch in progress. Once moved is set the
                // slop no longer applies, so after a pinch the remaining finger pans at once. With
                // a touchSlop of 16, a drift of 10 px from the down point does nothing and 20 px
                // starts panning.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()
                        && (moved || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)) {
                    moved = true;
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    owner.invalidate();
                }
                // The last point is updated even below the slop, so the first pan step moves only
                // by the latest delta, not by the whole distance from the down point.
                if (event.getPointerCount() == 1) {
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        if (limitScale) {
            // The factor is reduced so the new scale lands on the bound. At scale 9.5, a factor of
            // 1.2 would give 11.4, so it becomes 10 / 9.5 ≈ 1.053.
            factor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor)) / scale;
        }
        scaleAt(factor, detector.getFocusX(), detector.getFocusY());
        // Scaling about the focus keeps the point between the fingers fixed on screen.
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        moved = true;
        owner.invalidate();
        return true;
    }
}

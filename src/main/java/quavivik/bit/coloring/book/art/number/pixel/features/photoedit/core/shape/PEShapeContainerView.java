/*
 * Shows a zoomable photo through ImageViewTouch and keeps an ordered list of ReshaperShape
 * overlays on top of it, sending the library's gesture callbacks to those shapes. onDown hit-tests
 * the shapes from the top down, selects one through setSelected and, when animationEnabled is set,
 * pulses it. onScroll then drags the selected shape or rotates and scales it, zoomTo never zooms
 * the image but scales the selected shape, and onUp returns the shape to state 1.
 * onSingleTapConfirmed maps a tap to a corner handle or the interior and calls into the
 * ShapeEditor registered as the ReshaperChangedListener. With no manipulated shape, scroll and
 * fling pan the image, scrollBy moves every shape along with it, and onDraw paints borders,
 * handles and rotate icons over the image.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.core.shape;

import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.filter.FilterCache;
import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.filter.model.ShapeFilterState;
import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape.EditableShape;
import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape.ReshaperShape;
import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape.ShapeAnimatorListener;
import quavivik.bit.coloring.book.art.number.pixel.module.photo.layer.shape.ToggleShape;
import quavivik.bit.coloring.book.art.number.pixel.module.photo.editor.ShapeEditor;
import app.photoedit.util.PhotoEditUtils;

// Zoomable image view that also hosts a list of shapes which can be selected, moved, scaled and rotated by touch.
public class PEShapeContainerView extends ImageViewTouch {

    /**
     * Gates the selection pulse in onDown; it is off by default, so a shape is pulsed only after
     * setAnimationEnabled(true).
     */
    public boolean animationEnabled = false;
    /**
     * When set, this object is also cast to ShapeEditor in transformShapes, scrollBy and
     * onSingleTapConfirmed, so any non-null value must be a ShapeEditor or those paths throw
     * ClassCastException.
     */
    public ReshaperChangedListener reshaperChangedListener;
    public ReshaperEventListener reshaperEventListener;
    /**
     * Changed only through setSelected; while it is null, scroll and fling go to the image and
     * zoomTo does nothing.
     */
    public ReshaperShape selectedShape;
    /**
     * Drawing order: later entries are painted over earlier ones, and onDown searches from the end
     * so the top-most shape is hit first.
     */
    public List<ReshaperShape> shapes = new ArrayList<>();
    /**
     * Created in init; setSelected clears every pending callback and message on it whenever a
     * non-null shape is selected.
     */
    public Handler handler;
    /**
     * The running selection pulse, if any; onDown, onScroll and onDetachedFromWindow cancel or end
     * it.
     */
    public ValueAnimator pulseAnimator;
    /**
     * Copy of the last up event, replayed by the double-tap listener set in init.
     */
    public MotionEvent lastEvent;
    /**
     * Recomputed on every onDown: true only when the down picked a non-null shape that differs
     * from the previous selection. onSingleTapConfirmed reads it so the tap that did the selecting
     * triggers no action.
     */
    public boolean selectionChanged;
    /**
     * Reset on every down; false means the next onScroll is the first of the gesture and moves
     * nothing.
     */
    public boolean scrolling;
    /**
     * Shapes in this list are unhighlighted, and the list is emptied, at the start of the next
     * setSelected call.
     */
    public List<ReshaperShape> pendingDeselect = new ArrayList<>();

    /**
     * Maps 0..1 onto 0..1 with a flat middle: the first half follows sin(πx)/2 up to 0.5 and the
     * second half mirrors it, so the rate of change is zero at input 0.5. Example: input 0.25
     * gives about 0.354 and input 0.75 about 0.646.
     */
    public class PulseInterpolator implements TimeInterpolator {
        @Override
        public float getInterpolation(float input) {
            if (input <= 0.5f) {
                return (float) Math.sin(input * Math.PI) / 2.0f;
            } else {
                return (float) (2 - Math.sin(input * Math.PI)) / 2.0f;
            }
        }
    }

    /**
     * Goes from start to end and back again: the first half of the fraction covers the whole
     * start-to-end range and the second half retraces it. Example with start 1.0 and end 1.2:
     * sizeNumber is 0.4, so fraction 0.25 gives 1.1, 0.5 gives 1.2 and 1.0 gives 1.0 again.
     */
    public class ScaleEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            Float start = (Float) startValue;
            float endNumber = (Float) endValue - start;
            float sizeNumber = endNumber * 2;

            if (fraction < 0.5) {
                return start + sizeNumber * fraction;
            } else {
                return start + sizeNumber * (1 - fraction);
            }
        }
    }

    /**
     * Geometry notifications; zoom and pulse send onShapeUpdated with animatable true, and scroll
     * sends it with false.
     */
    public interface ReshaperChangedListener {
        void onShapeUpdated(ReshaperShape shape, Boolean animatable);
        void onShapeResized(ReshaperShape shape);
        void onShapeRotated(ReshaperShape shape);
    }

    /**
     * Sent from the touch callbacks below: cleared and selected from onDown, changed from
     * setSelected, tapped from onSingleTapUp, moved from onScroll and touched from onUp.
     */
    public interface ReshaperEventListener {
        void onSelectionCleared();
        void onShapeSelected(ReshaperShape shape);
        void onSelectionChanged(ReshaperShape shape, ReshaperShape previousShape);
        void onShapeTapped(ReshaperShape shape);
        void onShapeMoved(ReshaperShape shape);
        void onShapeTouched(ReshaperShape shape);
    }

    /**
     * Chains to the two-argument constructor, so double-tap is disabled on every constructor path.
     */
    public PEShapeContainerView(Context context) {
        this(context, null);
    }

    public PEShapeContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A double tap only replays the last touch (see init); the library's double-tap zoom
        // would reach zoomTo below and scale the selected shape.
        setDoubleTapEnabled(false);
    }

    public PEShapeContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDoubleTapEnabled(false);
    }

    public void setOnReshaperChangedListener(ReshaperChangedListener reshaperChangedListener) {
        this.reshaperChangedListener = reshaperChangedListener;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setReshaperEventListener(ReshaperEventListener reshaperEventListener) {
        this.reshaperEventListener = reshaperEventListener;
    }

    /**
     * Applies new geometry only when exactly four points are given; with null or any other count
     * the old points and path stay, while locked and label are always written. The list is stored
     * by reference and not copied, so later changes the caller makes to it move the shape. A shape
     * with new geometry gets a fresh path and is set back to state 1.
     */
    public void updateShape(ReshaperShape shape, String label, List<PointF> points, boolean locked) {
        mUserScaled = false;

        if (points != null && points.size() == 4) {
            shape.points = points;
            shape.paint.setAntiAlias(true);
            shape.paint.setStyle(Paint.Style.FILL);
            shape.path = new Path();
            shape.setState(1);
        }

        shape.locked = locked;
        shape.label = label;
        postInvalidate();
    }

    /**
     * Applies one matrix to every shape, replacing each point list with the result of
     * transformPoints, then asks the editor to redraw.
     */
    public void transformShapes(Matrix matrix) {
        for (ReshaperShape shape : shapes) {
            shape.points = shape.transformPoints(matrix, shape.points);
        }

        postInvalidate();

        if (reshaperChangedListener != null) {
            ((ShapeEditor) reshaperChangedListener).redraw();
        }
    }

    public ReshaperShape getSelected() {
        return selectedShape;
    }

    /**
     * Order matters: stale highlights are cleared first, then the old selection is unhighlighted
     * unless it equals the new one, and only then is the new one highlighted, so reselecting the
     * same shape leaves it highlighted. Passing null clears the selection but still fires
     * onSelectionChanged with the previous shape.
     */
    public void setSelected(ReshaperShape selectedShape) {
        if (!pendingDeselect.isEmpty()) {
            for (ReshaperShape shape : pendingDeselect) {
                shape.setHighlighted(false);
            }
            pendingDeselect.clear();
        }

        ReshaperShape previousShape = this.selectedShape;

        if (previousShape != null && !previousShape.equals(selectedShape)) {
            this.selectedShape.setHighlighted(false);
        }

        if (selectedShape != null) {
            selectedShape.setHighlighted(true);
            // Runs only for a non-null selection and needs the handler created in init.
            handler.removeCallbacksAndMessages(null);
        }

        postInvalidate();
        this.selectedShape = selectedShape;

        if (reshaperEventListener != null) {
            reshaperEventListener.onSelectionChanged(selectedShape, previousShape);
        }
    }

    /**
     * Does not call super, so this path never zooms the image: the factor scales the selected
     * shape when it is scalable, and with no selection or a non-scalable one the call does
     * nothing.
     */
    @Override
    public void zoomTo(float scaleFactor, float x, float y) {
        if ((selectedShape != null) && (selectedShape.scalable)) {
            ReshaperShape shape = selectedShape;
            shape.scale(scaleFactor);

            if (reshaperChangedListener != null) {
                reshaperChangedListener.onShapeUpdated(selectedShape, true);
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Stops the previous pulse so its frames no longer rescale a shape while the new touch is
        // evaluated.
        if ((pulseAnimator != null) && (pulseAnimator.isStarted())) {
            pulseAnimator.cancel();
        }

        scrolling = false;
        ReshaperShape newSelectedShape = null;

        // Duyệt danh sách shape theo thứ tự từ trên (vẽ sau = nằm trên) để chạm trúng object trên cùng trước
        for (int i = shapes.size() - 1; i >= 0; i--) {
            ReshaperShape shape = shapes.get(i);

            // A hitTest result of 1 means no hit. Because the loop stops only on an active shape,
            // an active shape under the finger wins even over shapes drawn above it. Among
            // inactive hits, the first one visited, the top-most, is kept.
            if (shape.hitTest(e.getX(), e.getY()) != 1) {
                if (shape.isActive()) {
                    newSelectedShape = shape;
                    break;
                } else if (newSelectedShape == null) {
                    newSelectedShape = shape;
                }
            }
        }

        // Example: touching empty space gives a null pick and false; touching the already selected
        // shape also gives false; only a different shape gives true.
        selectionChanged = ((selectedShape == null) && (newSelectedShape != null))
            || ((newSelectedShape != null) && (!newSelectedShape.equals(selectedShape)));

        // A null pick clears the selection here.
        setSelected(newSelectedShape);

        if (selectedShape != null) {
            // Tests the point again against the chosen shape so that its state records which part
            // was hit; onShapeSelected fires only when that result is not the no-hit value 1.
            int hitType = selectedShape.hitTest(e.getX(), e.getY());

            if (hitType != 1) {
                selectedShape.setState(hitType);
                selectedShape.setHighlighted(true);
                postInvalidate();

                if (reshaperEventListener != null) {
                    reshaperEventListener.onShapeSelected(selectedShape);
                }
            }
        } else {
            if (reshaperEventListener != null) {
                reshaperEventListener.onSelectionCleared();
            }
        }

        if ((selectionChanged) && (animationEnabled)) {
            // Listeners are removed before end() so the old animator's end callback does not reach
            // its ShapeAnimatorListener for the previously pulsed shape.
            if (pulseAnimator != null) {
                pulseAnimator.removeAllUpdateListeners();
                pulseAnimator.removeAllListeners();
                pulseAnimator.end();
            }

            // Together with the evaluator the value runs 1.0 to 1.2 and back to 1.0 over 300 ms,
            // and the interpolator slows the motion around the 1.2 peak.
            pulseAnimator = ValueAnimator.ofFloat(1.0f, 1.2f);
            pulseAnimator.setDuration(300);
            pulseAnimator.setInterpolator(new PulseInterpolator());
            pulseAnimator.setEvaluator(new ScaleEvaluator());

            // Hiệu ứng "nhịp đập" (pulse) khi vừa chọn 1 shape: phóng to-thu nhỏ lặp lại ngắn
            List<PointF> original = newSelectedShape.copyPoints();
            // newSelectedShape is non-null here because selectionChanged is true only for a
            // non-null pick.
            ReshaperShape pulsedShape = newSelectedShape;
            // Each frame first passes the points copied at touch time to saveOriginal and then
            // scales, because the animated value is a total factor between 1.0 and 1.2, not a
            // per-frame step.
            pulseAnimator.addUpdateListener(animator -> {
                float value = (float) animator.getAnimatedValue();
                pulsedShape.saveOriginal(original);
                pulsedShape.scale(value);

                if (reshaperChangedListener != null) {
                    reshaperChangedListener.onShapeUpdated(pulsedShape, true);
                }

                postInvalidate();
            });

            pulseAnimator.addListener(new ShapeAnimatorListener(this, newSelectedShape, original));
            pulseAnimator.start();
        }

        // The down is consumed only while getBitmapChanged() returns false.
        return !getBitmapChanged();
    }

    /**
     * Acts only when this tap did not change the selection and only on active shapes, in list
     * order, bottom-most first. Type codes are 0 to 3 for a corner index, 4 for the interior and 5
     * for no hit; the first active shape with a type other than 5 handles the tap. Every path
     * returns true.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A tap that just changed the selection triggers no action
        if (selectionChanged) {
            return true;
        }

        for (ReshaperShape shape : shapes) {
            if (shape.isActive()) {
                int type;
                PointF hotPoint = new PointF(e.getX(), e.getY());
                // Drops any drag carried over from earlier out-of-bounds rotate moves in onScroll.
                shape.offsetX = 0.0f;
                shape.offsetY = 0.0f;

                // Determine the shape was hit whether interior area or anchor point
                if (PhotoEditUtils.isPointInPolygon(hotPoint, shape.points)) {
                    type = 4;
                } else {
                    type = 5;
                }

                // The same radius sizes both the edge-handle polygons and the corner boxes below.
                float dimen = shape.getHandleRadius();

                // Touches on an edge handle area don't count as inside the shape
                if (shape.showEdgeHandles) {
                    for (int i = 0; i < shape.points.size(); i++) {
                        if (PhotoEditUtils.isPointInPolygon(hotPoint, shape.getEdgePoints(i, dimen))) {
                            type = 5;
                        }
                    }
                }

                // The corner test is a square of side 2·dimen around each point and overrides the
                // interior and edge results; when boxes overlap, the lowest index wins. Example:
                // dimen 20, point 0 at (100, 100), tap at (110, 115): the differences 10 and 15
                // are both under 20, so type becomes 0.
                for (int i = 0; i < shape.points.size(); i++) {
                    if (Math.abs(shape.points.get(i).x - hotPoint.x) < dimen && Math.abs(shape.points.get(i).y - hotPoint.y) < dimen) {
                        switch (i) {
                            case 0: {
                                type = 0;
                                break;
                            }
                            case 1: {
                                type = 1;
                                break;
                            }
                            case 2: {
                                type = 2;
                                break;
                            }
                            case 3: {
                                type = 3;
                                break;
                            }
                            default: {
                                type = 5;
                                break;
                            }
                        }

                        break;
                    }
                }

                // Determine which anchor position would be pressed
                switch (type) {
                    // Corner 0 toggles the filter, 1 deletes, 2 and 3 notify rotate and resize,
                    // and 4, the interior, opens text editing; 5 has no case and does nothing.
                    case 0: {
                        // Toggle the shape's filter
                        if (reshaperChangedListener != null) {
                            ShapeEditor editor = (ShapeEditor) reshaperChangedListener;

                            if (shape instanceof ToggleShape) {
                                // A ToggleShape flips only when the editor already holds a filter
                                // state for it; otherwise the tap is still consumed by the return
                                // below.
                                ShapeFilterState filterState = editor.shapeFilters.get(shape);

                                if (filterState != null) {
                                    // XOR with true flips the flag in either direction.
                                    shape.toggled ^= true;
                                    editor.applyFilter(shape, filterState);
                                    FilterCache.INSTANCE.update(editor.previewView.renderer);
                                    editor.controls.refresh();
                                }
                            }
                        }

                        break;
                    }
                    case 1: {
                        // Delete the shape
                        if (reshaperChangedListener != null) {
                            ShapeEditor editor = (ShapeEditor) reshaperChangedListener;
                            // After saveHistory the shape is removed from the list, then from the
                            // editor's filter map, and the preview filter is rebuilt. If
                            // editor.shapeView is this view, the return right after the switch
                            // keeps the for-each iterator from advancing after the removal.
                            editor.saveHistory();
                            PEShapeContainerView shapeView = editor.shapeView;

                            if (shapeView.shapes.remove(shape)) {
                                shapeView.postInvalidate();
                            }

                            editor.shapeFilters.remove(shape);
                            editor.previewView.setFilter(editor.buildFilter());
                            editor.controls.refresh();
                        }

                        break;
                    }
                    case 2: {
                        // Trigger shape rotate event
                        if (reshaperChangedListener != null) {
                            reshaperChangedListener.onShapeRotated(shape);
                        }

                        break;
                    }
                    case 3: {
                        if (reshaperChangedListener != null) {
                            reshaperChangedListener.onShapeResized(shape);
                        }

                        break;
                    }
                    case 4: {
                        // Open the editor for an editable shape
                        if (reshaperChangedListener != null) {
                            ShapeEditor editor = (ShapeEditor) reshaperChangedListener;

                            // Only an EditableShape passes its label, text, colour and style to
                            // the edit callback; other shapes ignore an interior tap, but it still
                            // ends the loop.
                            if (shape instanceof EditableShape) {
                                EditableShape editableShape = (EditableShape) shape;
                                editor.editCallback.onEditShape(editableShape.label, editableShape.text, editableShape.textColor, editableShape.textStyle);
                            }
                        }

                        break;
                    }
                }

                // A miss on this shape lets the next active shape try.
                if (type != 5) {
                    return true;
                }
            }
        }

        return true;
    }

    /**
     * While the selected shape is in any state other than 1 the fling is swallowed, so the image
     * does not keep moving under a shape being dragged.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if ((selectedShape != null) && (selectedShape.state != 1)) {
            return false;
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Moves, or rotates and scales, the selected shape while its state is not 1; otherwise the
     * library pans the image.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float dx;
        float dy;

        // GestureDetector reports the previous position minus the current one, hence the negation
        // below; the first call after a down is zeroed. Example: the finger moves 5 px right,
        // distanceX is -5 and dx is 5.
        if (!scrolling) {
            scrolling = true;
            dx = 0;
            dy = 0;
        } else {
            dx = -distanceX;
            dy = -distanceY;
        }

        if ((selectedShape != null) && (selectedShape.state != 1)) {
            // Stop the selection pulse while dragging
            if ((pulseAnimator != null) && (pulseAnimator.isStarted())) {
                pulseAnimator.cancel();
            }

            ReshaperShape shape = selectedShape;

            float width = getWidth();
            float height = getHeight();

            if (shape.state != 1) {
                // Switch to move state once dragging starts
                if (shape.state == 2) {
                    // A shape in state 2 switches to 3 on its first scroll, which drags the whole
                    // shape.
                    shape.state = 3;
                }

                // Interior area, move whole object
                if (shape.state == 3) {
                    shape.dragWithin(dx, dy, width, height);
                } else if (shape.state == 4) {
                    // Rotation shape
                    PointF fixedPoint = shape.points.get(2);
                    // Corner 2 is the dragged point: its target is the corner plus this event's
                    // delta plus the delta carried in offsetX and offsetY. The angle change seen
                    // from the rotate-handle point gives the rotation, and the distance ratio
                    // gives the scale, both about that point. Example: rotate point (0, 0), corner
                    // 2 at (100, 0), target (150, 0): d1 is 150, d2 is 100 and dr is 1.5.
                    PointF pointsDown = new PointF(fixedPoint.x + dx + shape.offsetX, fixedPoint.y + dy + shape.offsetY);
                    fixedPoint = shape.points.get(2);
                    float[] mappedPoints = new float[]{pointsDown.x, pointsDown.y};
                    PointF center = shape.getRotateHandlePoint();
                    double r1 = PhotoEditUtils.getAngle(center, fixedPoint);
                    double r2 = PhotoEditUtils.getAngle(center, new PointF(mappedPoints[0], mappedPoints[1]));
                    double angle = r2 - r1;
                    Matrix matrix = new Matrix();
                    // Translate, rotate, translate back turns the points about center; postRotate
                    // reads the angle in degrees, and postScale uses center as its pivot.
                    matrix.postTranslate(-center.x, -center.y);
                    matrix.postRotate((float) angle);
                    matrix.postTranslate(center.x, center.y);
                    float d1 = PhotoEditUtils.distance(new PointF(mappedPoints[0], mappedPoints[1]), center);
                    float d2 = PhotoEditUtils.distance(shape.points.get(2), center);
                    float dr = d1 / d2;
                    matrix.postScale(dr, dr, center.x, center.y);

                    List<PointF> newPoints = shape.transformPoints(matrix, shape.points);

                    // Out of bounds keeps the old points and carries the drag over to the next event
                    if (shape.isOutOfBounds(newPoints)) {
                        // Example: a rejected move with dx 4 leaves offsetX at 4, so the next
                        // event aims at the corner plus its own dx plus 4; an accepted move resets
                        // the offsets to zero.
                        shape.offsetX += dx;
                        shape.offsetY += dy;
                    } else {
                        shape.offsetX = 0;
                        shape.offsetY = 0;
                        // The points are updated in place, so anything holding this list object
                        // sees the new positions.
                        shape.points.clear();
                        shape.points.addAll(newPoints);
                    }
                }
            }

            postInvalidate();

            if (reshaperEventListener != null) {
                reshaperEventListener.onShapeMoved(selectedShape);
            }

            if (reshaperChangedListener != null) {
                reshaperChangedListener.onShapeUpdated(selectedShape, false);
            }

            return true;
        }

        // No shape is being manipulated, so the library pans the image.
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Clear highlight the active shape
        if (selectedShape != null) {
            // A tap on the state-2 area of the selected shape reports onShapeTapped and stops; any
            // other tap puts the shape back in state 1 but keeps it selected.
            if (selectedShape.hitTest(e.getX(), e.getY()) == 2) {
                if (reshaperEventListener != null) {
                    reshaperEventListener.onShapeTapped(selectedShape);
                }

                return true;
            }

            selectedShape.setState(1);
            postInvalidate();
        }

        return !getBitmapChanged();
    }

    @Override
    public void scrollBy(float x, float y) {
        // The image pans first; every shape then gets the same x and y through dragWithin, bounded
        // by the view size, so the overlays follow the image.
        super.scrollBy(x, y);

        for (ReshaperShape shape : shapes) {
            shape.dragWithin(x, y, getWidth(), getHeight());
        }

        if (reshaperChangedListener != null) {
            ((ShapeEditor) reshaperChangedListener).redraw();
        }
    }

    /**
     * Long press is off and the zoom range is 0.5 to 2.0. The double-tap listener replays the last
     * up event as a down followed by a confirmed tap, so a double tap acts like one more single
     * tap at the last lifted position.
     */
    @Override
    public void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        configuration.getScaledDoubleTapSlop();

        // Disabling default gesture
        mGestureDetector.setIsLongpressEnabled(false);
        ImageViewTouchBase.DEBUG = false;
        setMinScale(0.5f);
        setMaxScale(2.0f);

        handler = new Handler();
        setDoubleTapListener(() -> {
            if (lastEvent == null) {
                return;
            }

            onDown(lastEvent);
            onSingleTapConfirmed(lastEvent);
        });
    }

    @Override
    public boolean onUp(MotionEvent event) {
        if (selectedShape != null) {
            // Each lift ends manipulation: state 1 makes onDraw show the handles again and makes
            // scroll and fling go to the image until a new down sets another state.
            selectedShape.setState(1);
            postInvalidate();

            if (reshaperEventListener != null) {
                reshaperEventListener.onShapeTouched(selectedShape);
            }
        }

        // MotionEvent.obtain makes a copy because the system reuses the event it passes in; the
        // copy feeds the double-tap replay.
        lastEvent = MotionEvent.obtain(event);
        return super.onUp(event);
    }

    /**
     * Sets stretchMode on every shape; onDraw then paints the white edge lines and dots for shapes
     * that show edge handles.
     */
    public void setStretchMode(boolean stretch) {
        for (ReshaperShape shape : shapes) {
            shape.stretchMode = stretch;
        }

        postInvalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Listeners are removed before end() so no frame or end callback touches a shape after the
        // view leaves the window.
        if (pulseAnimator != null) {
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.removeAllListeners();
            pulseAnimator.end();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown runs inside super.onTouchEvent, so a down that hits a shape already counts as
        // handled. A down that selects nothing returns false, and Android then delivers the rest
        // of that gesture elsewhere.
        super.onTouchEvent(event);
        return (getSelected() != null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The image is drawn first; each shape is then drawn in list order between its own save
        // and restore.
        super.onDraw(canvas);
        float[] lines;

        for (ReshaperShape shape : shapes) {
            canvas.save();

            if (shape.isActive()) {
                shape.path.reset();

                // Sixteen floats hold four segments of four coordinates each, so this drawing
                // assumes at most four points, which is the count updateShape installs. Point i
                // links to point (i+1) mod size: A, B, C, D give AB, BC, CD and DA.
                lines = new float[16];
                int size = shape.points.size();
                // Convert Point(x1, y1) to Lines(x1, y1, x2, y2)
                for (int i = 0; i < size; i++) {
                    PointF point0 = shape.points.get(i);
                    PointF point1 = shape.points.get((i + 1) % size);
                    lines[i * 4] = point0.x;
                    lines[i * 4 + 1] = point0.y;
                    lines[i * 4 + 2] = point1.x;
                    lines[i * 4 + 3] = point1.y;
                }

                // Draw shape's border
                shape.paint.setColor(Color.BLACK);
                // 0x88 is 136 of 255, about 53% opacity.
                shape.paint.setAlpha(0x88);
                shape.paint.setStrokeWidth(shape.view.getResources().getDimensionPixelSize(quavivik.avatar.art.coloring.book.number.custom.pixel.R.dimen.photo_edit_sticker_control_border_width_den));
                canvas.drawLines(lines, shape.paint);

                // Draw shape's border center
                if (shape.showEdgeHandles) {
                    shape.path.reset();
                    // The corner list is read in pairs: entry 2i to entry 2i+1, wrapped by the
                    // list size, forms segment i, so four points use entries 0 to 7.
                    List<PointF> edgePoints = shape.getCornerPoints();

                    if (shape.stretchMode) {
                        shape.paint.setColor(Color.WHITE);
                        shape.paint.setAlpha(255);
                        shape.paint.setStrokeWidth(shape.view.getResources().getDimensionPixelSize(quavivik.avatar.art.coloring.book.number.custom.pixel.R.dimen.photo_edit_sticker_control_border_width_den));

                        for (int i = 0; i < size; i++) {
                            PointF point0 = edgePoints.get(i * 2);
                            PointF point1 = edgePoints.get((i * 2 + 1) % edgePoints.size());
                            lines[i * 4] = point0.x;
                            lines[i * 4 + 1] = point0.y;
                            lines[i * 4 + 2] = point1.x;
                            lines[i * 4 + 3] = point1.y;

                            // Draw shape's border center round point
                            canvas.drawCircle(point0.x, point0.y, shape.view.getResources().getDimensionPixelSize(quavivik.avatar.art.coloring.book.number.custom.pixel.R.dimen.photo_sticker_control_border_center_width_den) / 2.0f, shape.paint);
                            canvas.drawCircle(point1.x, point1.y, shape.view.getResources().getDimensionPixelSize(quavivik.avatar.art.coloring.book.number.custom.pixel.R.dimen.photo_sticker_control_border_center_width_den) / 2.0f, shape.paint);
                        }

                        // The dots are drawn inside the loop; all four segments are then drawn in
                        // one call at the wider centre width.
                        shape.paint.setStrokeWidth(shape.view.getResources().getDimensionPixelSize(quavivik.avatar.art.coloring.book.number.custom.pixel.R.dimen.photo_sticker_control_border_center_width_den));
                        canvas.drawLines(lines, shape.paint);
                    }
                }

                // Draw the shape's anchor handles
                if ((shape.state == 2 || shape.state == 1) && (shape.rotateIcon != null && shape.resizeIcon != null)) {
                    // Handles show only in states 1 and 2, so they are hidden while a shape is
                    // moved or rotated, and only when both icons exist. Each drawable is centred
                    // on its corner.
                    for (int i = 0; i < shape.points.size(); i++) {
                        PointF point = shape.points.get(i);
                        Drawable mDrawable = shape.getHandleDrawable(i);

                        if (mDrawable != null) {
                            int halfHeight = mDrawable.getIntrinsicHeight() / 2;
                            int halfWidth = mDrawable.getIntrinsicWidth() / 2;

                            // Example: a 48×48 icon at (200, 300) gets the bounds 176, 276, 224,
                            // 324.
                            mDrawable.setBounds((int) point.x - halfWidth, (int) point.y - halfHeight, (int) point.x + halfWidth, (int) point.y + halfHeight);
                            mDrawable.draw(canvas);
                        }
                    }
                }
            }

            // Draw shape's rotation padding
            if (shape.showRotateHandle) {
                // Runs for every shape with showRotateHandle, active or not: a red outline built
                // from getEdgePoints with the handle radius, then the rotate icon centred on
                // getRotateHandlePoint, the same point onScroll rotates around.
                shape.path.reset();
                lines = new float[16];
                float dimen = shape.getHandleRadius();

                // Draw an expand border around shape
                for (int i = 0; i < shape.points.size(); i++) {
                    List<PointF> allPoints = shape.getEdgePoints(i, dimen);

                    for (int j = 0; j < shape.points.size(); j++) {
                        PointF point0 = allPoints.get(j);
                        PointF point1 = allPoints.get((j + 1) % shape.points.size());
                        lines[i * 4] = point0.x;
                        lines[i * 4 + 1] = point0.y;
                        lines[i * 4 + 2] = point1.x;
                        lines[i * 4 + 3] = point1.y;
                        shape.paint.setColor(Color.RED);
                        shape.paint.setStrokeWidth(shape.view.getResources().getDimensionPixelSize(quavivik.avatar.art.coloring.book.number.custom.pixel.R.dimen.photo_edit_sticker_control_border_width_den));
                        canvas.drawLines(lines, shape.paint);
                    }
                }

                // Draw rotate icon
                PointF point = shape.getRotateHandlePoint();
                Drawable mDrawable = shape.rotateIcon;

                if (mDrawable != null) {
                    int w = mDrawable.getIntrinsicWidth() / 2;
                    int h = shape.rotateIcon.getIntrinsicHeight() / 2;

                    shape.rotateIcon.setBounds((int) point.x - w, (int) point.y - h, (int) point.x + w, (int) point.y + h);
                    shape.rotateIcon.draw(canvas);
                }
            }

            canvas.restore();
        }
    }
}

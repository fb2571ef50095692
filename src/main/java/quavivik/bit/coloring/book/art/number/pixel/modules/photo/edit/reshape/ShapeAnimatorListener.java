/*
 * Restores a shape when an Animator ends. onAnimationEnd copies the saved points back into the
 * shape, asks the container to redraw through postInvalidate, and notifies the container's change
 * listener if one is set. The original list must be a snapshot separate from the shape's own
 * points, because restoring clears those points before copying.
 */
package quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape;

import android.animation.Animator;
import android.graphics.PointF;

import java.util.List;

import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.core.shape.PEShapeContainerView;

/**
 * Puts the pulsed shape back to its points from before the pulse when the pulse ends or is
 * cancelled.
 */
public class ShapeAnimatorListener implements Animator.AnimatorListener {
    public final PEShapeContainerView view;
    public final ReshaperShape shape;
    public final List<PointF> original;

    public ShapeAnimatorListener(PEShapeContainerView view, ReshaperShape shape, List<PointF> original) {
        this.view = view;
        this.shape = shape;
        this.original = original;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        shape.saveOriginal(original);
        view.postInvalidate();
        if (view.reshaperChangedListener != null) {
            view.reshaperChangedListener.onShapeUpdated(shape, true);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // end follows a cancel, and restores the points.
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

/*
 * A TextView that moves by translation as the finger drags it.
 */
package quavivik.bit.coloring.book.art.number.pixel.appcore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text layer placed over a picture that follows the finger when dragged.
 */
public class DraggedTextView extends TextView {
    private float lastX;
    private float lastY;

    public DraggedTextView(Context context) {
        super(context);
    }

    public DraggedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because they do not shift as the view's own
                // translation moves it under the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move adds the change since the last event to the current translation.
                setTranslationX(getTranslationX() + event.getRawX() - lastX);
                setTranslationY(getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                // Up, cancel and other actions go to TextView's normal handling.
                return super.onTouchEvent(event);
        }
    }
}

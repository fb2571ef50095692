/*
 * Paints a bitmap by taps. onTouchEvent maps an ACTION_UP from view to bitmap pixels, then either
 * reports the pixel colour in PICKCOLOR mode or, once the fill rules pass, records the tap, shows
 * a progress dialog and starts a FloodFillTask; scanLine pushes run starts onto fillStack for that
 * fill. Undo and redo swap whole bitmaps between two stacks and sourceBitmap, and pushUndo caps
 * the undo depth and clears redo. Only one fill runs at a time: taps while fillTask is unfinished
 * are dropped.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.prefs.KeyValueStore;
import paint.engine.ProgressDialogHolder;
import paint.freepaint.DismissCancelListener;
import paint.freepaint.FloodFillTask;
import paint.freepaint.SavedImage;

/**
 * Bitmap free paint. A tap flood-fills the region under the finger (FloodFillTask) or, in pick
 * mode, reports the colour there. Each fill first pushes a copy of the bitmap on the undo stack.
 * In fill mode (colorFillEnabled) only blank white regions take colour; cover mode repaints any.
 */
public class FreePaintCustomView extends AppCompatImageView {
    /**
     * FILLGRADUALCOLOR differs from FILLCOLOR here only in that a tap on a pixel already of
     * fillColor still fills.
     */
    public enum Mode {FILLCOLOR, FILLGRADUALCOLOR, PICKCOLOR}

    public interface PaintListener {
    }

    public interface OnColorPickListener {
        void onColorPicked(int color);
    }

    public interface FillListener {
        void onFilled();
    }

    public interface RedoUndoListener {
        void onStateChanged(int undo, int redo);
    }

    public interface ColorChangeListener {
        void onColorChanged();
    }

    /**
     * Both stacks hold whole bitmaps; index 0 of a stack is its oldest step.
     */
    public Stack<SavedImage> undoStack = new Stack<>();
    public Stack<SavedImage> redoStack = new Stack<>();
    public Bitmap sourceBitmap;
    public RedoUndoListener redoUndoListener;
    public boolean modified;
    /**
     * True by default, so only opaque white pixels take a fill; false lets any pixel be repainted.
     */
    public boolean colorFillEnabled = true;
    /**
     * paintSteps and paintStepColors grow together, one entry each per started fill, so index i of
     * both describes the same tap.
     */
    public List<Point> paintSteps = new ArrayList<>();
    public List<Integer> paintStepColors = new ArrayList<>();
    public AsyncTask fillTask;
    public Stack<Point> fillStack = new Stack<>();
    public int fillColor = Color.RED;
    public Mode mode = Mode.FILLCOLOR;
    public FillListener fillListener;
    public PaintListener paintListener;
    public OnColorPickListener colorPickListener;
    public ColorChangeListener colorChangeListener;

    public FreePaintCustomView(Context context) {
        super(context);
    }

    public FreePaintCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRedoUndoListener(RedoUndoListener listener) {
        redoUndoListener = listener;
    }

    public void setOnFillColorListener(PaintListener listener) {
        paintListener = listener;
    }

    public void setOnColorChangeListener(ColorChangeListener listener) {
        colorChangeListener = listener;
    }

    public void setOnColorPickListener(OnColorPickListener listener) {
        colorPickListener = listener;
    }

    public Bitmap getmBitmap() {
        return sourceBitmap;
    }

    public void setModel(Mode mode) {
        this.mode = mode;
    }

    /**
     * The listener is told even when the colour is unchanged.
     */
    public void setColor(int color) {
        fillColor = color;
        if (colorChangeListener != null) {
            colorChangeListener.onColorChanged();
        }
    }

    public void undo() {
        if (undoStack.empty()) {
            return;
        }
        // The current bitmap goes onto redo by reference, so redo brings back this very object;
        // with 3 undo and 0 redo steps, undo leaves 2 and 1.
        SavedImage current = new SavedImage();
        current.bitmap = sourceBitmap;
        redoStack.push(current);
        showStep(undoStack.pop());
    }

    public void redo() {
        if (redoStack.empty()) {
            return;
        }
        SavedImage current = new SavedImage();
        current.bitmap = sourceBitmap;
        undoStack.push(current);
        showStep(redoStack.pop());
    }

    private void showStep(SavedImage step) {
        sourceBitmap = step.bitmap;
        setImageBitmap(sourceBitmap);
        modified = true;
        if (redoUndoListener != null) {
            redoUndoListener.onStateChanged(undoStack.size(), redoStack.size());
        }
    }

    /** Pushes the bitmap as the newest undo step (at most "stack_max_size" steps) and drops the redo steps. */
    public static void pushUndo(FreePaintCustomView view, Bitmap bitmap) {
        SavedImage step = new SavedImage();
        step.bitmap = bitmap;
        view.undoStack.push(step);
        // The cap is read on every push, so a changed "stack_max_size" applies from the next step;
        // with the default 10, the 11th push drops the oldest step.
        int max = KeyValueStore.getInt("stack_max_size", 10);
        while (view.undoStack.size() > max) {
            // Evicted bitmaps are recycled, so no other code may still draw them.
            view.undoStack.remove(0).bitmap.recycle();
        }
        // A new step ends the redo branch, and those bitmaps are recycled as well.
        while (!view.redoStack.empty()) {
            view.redoStack.pop().bitmap.recycle();
        }
    }

    public static String getImagePath(FreePaintCustomView view) {
        // The tag must be a String or null; null yields null.
        return (String) view.getTag();
    }

    /** Pushes the start of every run of target-coloured pixels of the row within left..right. */
    public void scanLine(int[] px, int target, int width, int row, int left, int right) {
        boolean inRun = false;
        // px is row-major with width pixels a row, so left..right must lie within 0..width-1; for
        // target T and row T T A T A A over 0..5, (0,row) and (3,row) are pushed.
        for (int x = left; x <= right; x++) {
            if (px[row * width + x] == target) {
                if (!inRun) {
                    fillStack.push(new Point(x, row));
                    inRun = true;
                }
            } else {
                inRun = false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other events are still consumed; returning false on ACTION_DOWN would stop the ACTION_UP
        // from arriving.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        Drawable drawable = getDrawable();
        // No bitmap, no drawable, or a fill still pending or running: the tap is dropped.
        if (sourceBitmap == null || drawable == null || (fillTask != null && fillTask.getStatus() != AsyncTask.Status.FINISHED)) {
            return true;
        }
        Matrix inverse = new Matrix();
        // The inverted image matrix takes the touch point from view coordinates back to drawable
        // coordinates, undoing the image's scale and offset.
        getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        // Scales drawable coordinates to pixels when the drawable's intrinsic size differs from
        // the bitmap's; a drawable 360 wide over a 720-pixel bitmap turns 100 into 200.
        int x = (int) (point[0] * sourceBitmap.getWidth() / drawable.getIntrinsicWidth());
        int y = (int) (point[1] * sourceBitmap.getHeight() / drawable.getIntrinsicHeight());
        // Taps outside the picture, such as in margins around the image, are ignored.
        if (x < 0 || y < 0 || x >= sourceBitmap.getWidth() || y >= sourceBitmap.getHeight()) {
            return true;
        }
        int pixel = sourceBitmap.getPixel(x, y);
        // Pick mode never fills, and with no listener the tap does nothing.
        if (mode == Mode.PICKCOLOR) {
            if (colorPickListener != null) {
                colorPickListener.onColorPicked(pixel);
            }
            return true;
        }
        // With colorFillEnabled only white pixels pass; in FILLCOLOR a pixel already of fillColor
        // is skipped since the fill would change nothing, so a red fill tapped on red or on a
        // black outline is ignored.
        if ((colorFillEnabled && pixel != Color.WHITE) || (mode == Mode.FILLCOLOR && pixel == fillColor)) {
            return true;
        }
        // Recorded before the task starts, so every started fill is listed whatever its outcome.
        paintSteps.add(new Point(x, y));
        paintStepColors.add(fillColor);
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(new ProgressBar(getContext()));
        dialog.setOnDismissListener(new DismissCancelListener(this));
        // Kept in the static ProgressDialogHolder.dialog so it can be reached outside this method.
        ProgressDialogHolder.dialog = dialog;
        dialog.show();
        fillTask = new FloodFillTask(this, x, y);
        // fillTask is assigned before execute, so the busy check above sees the new task at once.
        fillTask.execute(x, y);
        return true;
    }
}

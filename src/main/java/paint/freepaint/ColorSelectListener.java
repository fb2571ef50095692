package paint.freepaint;

import core.listener.SelectListener;

import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;

/**
 * Keeps the picker, the paint color and the nearby colors in step with one chosen color.
 */
public class ColorSelectListener implements SelectListener {
    public final FreePaintActivity activity;

    public ColorSelectListener(FreePaintActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onColorSelected(Object v) {
        // v must be an Integer, or this cast throws ClassCastException.
        Integer valueOf = (Integer) v;
        this.activity.colorPicker.setColor(valueOf.intValue());
        FreePaintActivity.applyColorToPaint(this.activity, valueOf.intValue());
        FreePaintActivity.updateNearColors(this.activity, valueOf.intValue());
    }
}

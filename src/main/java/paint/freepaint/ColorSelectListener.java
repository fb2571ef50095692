/*
 * Applies a palette swatch's colour to the activity: the picker shows it, the paint takes it, and
 * the row of nearby shades is rebuilt around it.
 */
package paint.freepaint;

import core.listener.SelectListener;

import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;

public class ColorSelectListener implements SelectListener {
    public final FreePaintActivity activity;

    public ColorSelectListener(FreePaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorSelected(Object v) {
        // The value must be an Integer; anything else throws ClassCastException.
        Integer color = (Integer) v;
        this.activity.colorPicker.setColor(color.intValue());
        FreePaintActivity.applyColorToPaint(this.activity, color.intValue());
        FreePaintActivity.updateNearColors(this.activity, color.intValue());
    }
}

/*
 * Sends the colour the picker settles on to the activity's paint; the colours it passes through
 * while still changing are dropped.
 */
package paint.freepaint;

import quavivik.bit.coloring.book.art.number.pixel.appcore.view.ColorPicker;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;

public class ColorPickerListener implements ColorPicker.OnColorChangeListener {
    public final FreePaintActivity activity;

    @Override
    public void onColorChanging(int color) {
    }

    public ColorPickerListener(FreePaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorPicked(int color) {
        // Only the paint colour is set here; unlike a palette selection, the row of nearby shades
        // is left as it was.
        FreePaintActivity.applyColorToPaint(this.activity, color);
    }
}

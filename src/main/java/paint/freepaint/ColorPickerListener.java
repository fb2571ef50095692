package paint.freepaint;

import quavivik.bit.coloring.book.art.number.pixel.appcore.view.ColorPicker;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;

/**
 * Applies only the final picked color to the paint. Colors reported while still changing are
 * ignored.
 */
public class ColorPickerListener implements ColorPicker.OnColorChangeListener {
    public final FreePaintActivity activity;

    @Override
    public void onColorChanging(int i) {
    }

    public ColorPickerListener(FreePaintActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onColorPicked(int i) {
        FreePaintActivity.applyColorToPaint(this.activity, i);
    }
}

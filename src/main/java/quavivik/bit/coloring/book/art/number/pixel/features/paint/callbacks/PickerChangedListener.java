/*
 * Applies the wheel's colour only on release, through applyColor. Unlike a palette tap it does not
 * move the wheel, which already shows the colour, or refresh the shade row.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks;

import quavivik.bit.coloring.book.art.number.pixel.appcore.view.ColorPicker;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgActivity;

/**
 * The wheel's released colour becomes the paint colour and fills the selected slot.
 */
public class PickerChangedListener implements ColorPicker.OnColorChangeListener {
    public final FreePaintSvgActivity activity;

    public PickerChangedListener(FreePaintSvgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorChanging(int color) {
    }

    @Override
    public void onColorPicked(int color) {
        FreePaintSvgActivity.applyColor(activity, color);
    }
}

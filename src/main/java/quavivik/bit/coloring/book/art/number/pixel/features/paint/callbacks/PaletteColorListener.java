/*
 * Routes one swatch choice to three places in order: the wheel, then the paint colour and selected
 * slot through applyColor, then the shade row through showNearColors. PickColorListener runs the
 * same three steps for a colour taken from the picture.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks;

import core.listener.SelectListener;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgActivity;

/**
 * A palette swatch sets the picker, the paint colour, the selected slot and the shade row.
 */
public class PaletteColorListener implements SelectListener<Integer> {
    public final FreePaintSvgActivity activity;

    public PaletteColorListener(FreePaintSvgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorSelected(Integer color) {
        // Set first so the wheel already shows the colour when the rest updates.
        activity.colorPicker.setColor(color);
        FreePaintSvgActivity.applyColor(activity, color);
        FreePaintSvgActivity.showNearColors(activity, color);
    }
}

/*
 * Switches the paint view between pick mode and plain fill mode from one check box. Turning it on
 * installs a listener that runs the same three colour steps as a palette tap; turning it off needs
 * no unhooking, because the paint view calls that listener only in PICKCOLOR mode. Both directions
 * log one "Pick" click.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks;

import android.view.View;

import core.listener.ToggleListener;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintCustomView;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgActivity;

/**
 * Pick box: on, a tap takes the colour of a region and makes it the paint colour; off, back to
 * plain fill (the gradual box unchecks too).
 */
public class PickColorListener implements ToggleListener {
    public final FreePaintSvgActivity activity;

    public PickColorListener(FreePaintSvgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onModeToggled(View view, boolean checked) {
        if (checked) {
            activity.dialogs.showPickColorHint();
            activity.paintView.setModel(FreePaintCustomView.Mode.PICKCOLOR);
            // Each check installs a new listener in place of the old one, so repeated toggles
            // never stack them.
            activity.paintView.setOnColorPickListener(color -> {
                activity.colorPicker.setColor(color);
                FreePaintSvgActivity.applyColor(activity, color);
                FreePaintSvgActivity.showNearColors(activity, color);
            });
        } else {
            activity.paintView.setModel(FreePaintCustomView.Mode.FILLCOLOR);
            // The gradual box is unchecked too, so it never stays on while the view is in plain
            // fill mode.
            activity.gradualColorBox.setChecked(false);
        }
        FreePaintSvgActivity.logClick(activity, "Pick");
    }
}

/*
 * Switches the paint view between picking a colour and flat filling when the pick toggle changes,
 * and logs a "Pick" event in both cases.
 */
package paint.freepaint;

import android.view.View;

import core.listener.ToggleListener;

import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintCustomView;

public class PickModeListener implements ToggleListener {
    public final FreePaintActivity activity;

    public PickModeListener(FreePaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onModeToggled(View view, boolean checked) {
        // Turning pick on shows the hint and sets PICKCOLOR before the pick listener is
        // registered.
        if (checked) {
            this.activity.dialogHelper.showPickColorHint();
            this.activity.paintView.setModel(FreePaintCustomView.Mode.PICKCOLOR);
            // The picked colour goes to the picker, the paint (which leaves pick mode) and the shade row.
            this.activity.paintView.setOnColorPickListener(new FreePaintCustomView.OnColorPickListener() {
                @Override
                public void onColorPicked(int color) {
                    activity.colorPicker.setColor(color);
                    FreePaintActivity.applyColorToPaint(activity, color);
                    FreePaintActivity.updateNearColors(activity, color);
                }
            });
        } else {
            // Turning pick off returns to plain FILLCOLOR and unchecks the gradual box, so the
            // checkbox matches the flat fill mode.
            this.activity.paintView.setModel(FreePaintCustomView.Mode.FILLCOLOR);
            this.activity.gradualColorCheckBox.setChecked(false);
        }
        FreePaintActivity.logEventFor(this.activity, "Pick");
    }
}

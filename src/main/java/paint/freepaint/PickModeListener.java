package paint.freepaint;

import android.view.View;

import core.listener.ToggleListener;

import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintCustomView;

public class PickModeListener implements ToggleListener {
    public final FreePaintActivity activity;

    public PickModeListener(FreePaintActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onModeToggled(View view, boolean checked) {
        if (checked) {
            this.activity.dialogHelper.dismiss();
            this.activity.paintView.setModel(FreePaintCustomView.Mode.PICKCOLOR);
            this.activity.paintView.setOnColorPickListener(new FreePaintCustomView.OnColorPickListener() {
            });
        } else {
            this.activity.paintView.setModel(FreePaintCustomView.Mode.FILLCOLOR);
            this.activity.gradualColorCheckBox.setChecked(false);
        }
        FreePaintActivity.logEventFor(this.activity, "Pick");
    }
}

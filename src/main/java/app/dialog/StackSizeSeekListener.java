/*
 * Turns seek bar moves into a stored undo stack size and a matching label. The size is the bar's
 * progress plus the config's minimum, written to the preferences and shown on every change.
 */
package app.dialog;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * Stores the undo stack size chosen on the seek bar ("Quavivik_SP"/"stack_max_size") and shows it
 * in the label.
 */
public class StackSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final StackSizeConfig config;
    public final TextView label;
    public final Context context;

    public StackSizeSeekListener(StackSizeConfig config, TextView label, Context context) {
        this.config = config;
        this.label = label;
        this.context = context;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: with minSize 3, progress 0 stores 3 and progress 7 stores 10.
        int size = progress + config.minSize;
        // Written on every change, user drag or not; apply stores it asynchronously.
        context.getSharedPreferences("Quavivik_SP", Context.MODE_PRIVATE).edit().putInt("stack_max_size", size).apply();
        label.setText(context.getText(R.string.settings_undo_stack_size_sng) + " : " + size);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

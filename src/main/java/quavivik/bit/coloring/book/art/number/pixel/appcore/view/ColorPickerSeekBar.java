/*
 * A SeekBar whose track is a gradient over the COLORS stops, and whose progress maps back to a
 * colour through getColor.
 */
package quavivik.bit.coloring.book.art.number.pixel.appcore.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Colour slider: black, the hues from red round to magenta, then white. Every move reports the
 * colour under the thumb.
 */
public class ColorPickerSeekBar extends SeekBar {
    public interface OnColorSeekbarChangeListener {
        void onColorChanged(int color);
    }

    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};

    public ColorPickerSeekBar(Context context) {
        this(context, null);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With 8 stops, 700 gives 7 segments of 100 progress units each.
        setMax(700);
        GradientDrawable track = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, COLORS);
        track.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setProgressDrawable(track);
    }

    public void setOnColorSeekbarChangeListener(OnColorSeekbarChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so a progress change made in code also reports a colour.
                listener.onColorChanged(getColor(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** The colour at a progress: a straight blend between the two neighbouring stops. */
    public int getColor(int progress) {
        // Example: progress 350 gives position 3.5, index 3 (green) and f 0.5, which yields rgb(0,
        // 255, 127).
        float position = progress / (float) getMax() * (COLORS.length - 1);
        // At progress 700 the position is 7; clamping the index to 6 with f 1 returns white
        // instead of reading past the array.
        int index = Math.min((int) position, COLORS.length - 2);
        float f = position - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}

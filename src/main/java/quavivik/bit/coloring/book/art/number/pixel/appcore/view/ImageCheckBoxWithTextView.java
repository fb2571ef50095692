/*
 * Builds a vertical, centred stack of an ImageView over a TextView, taking the drawable and the
 * label from the android:src and android:text attributes of the layout tag. The checked flag lives
 * only in this view. A tap flips it through setChecked, and setChecked is the one place that
 * repaints the icon ground and notifies the ToggleListener.
 */
package quavivik.bit.coloring.book.art.number.pixel.appcore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import core.listener.ToggleListener;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * An icon over a label that toggles on a tap; the checked state shows as a theme-coloured ground
 * behind the icon. A change of state, by tap or by setChecked, calls the listener.
 */
public class ImageCheckBoxWithTextView extends LinearLayout {
    /**
     * The attributes are read in this order, so index 0 is src and index 1 is text in the
     * TypedArray below.
     */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private final ImageView iconView;
    private final TextView textView;
    private boolean checked;
    private ToggleListener listener;

    public ImageCheckBoxWithTextView(Context context) {
        this(context, null);
    }

    public ImageCheckBoxWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        iconView.setImageDrawable(a.getDrawable(0));
        textView.setText(a.getText(1));
        a.recycle();
        addView(iconView);
        addView(textView);
        setOnClickListener(v -> setChecked(!checked));
    }

    public void setOnCheckedChangeListener(ToggleListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the state the view already has does nothing, so a repeated value causes no
        // repaint and no listener call.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // 0 is a fully transparent colour, so unchecking clears the ground.
        iconView.setBackgroundColor(checked ? ContextCompat.getColor(getContext(), R.color.common_main_theme_col) : 0);
        if (listener != null) {
            listener.onModeToggled(this, checked);
        }
    }

    public void setText(int resId) {
        textView.setText(resId);
    }
}

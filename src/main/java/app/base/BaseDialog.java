/*
 * Wrapper around one title-less Dialog whose window size is worked out at each show, either full
 * screen or as width and height fractions of the current display. showCheckboxDialogView builds a
 * simple vertical layout into the dialog and shows it.
 */
package app.base;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Owns one Dialog, sized by screen ratios (0 = wrap content) or full screen.
 */
public class BaseDialog {
    public Context context;
    public Dialog dialog;

    private final float widthRatio;
    private final float heightRatio;
    private final boolean fullScreen;

    public BaseDialog(Context context, float widthRatio, float heightRatio) {
        this(context, widthRatio, heightRatio, false);
    }

    public BaseDialog(Context context, boolean fullScreen) {
        // The 1f ratios are never used, since show returns early in full-screen mode.
        this(context, 1f, 1f, fullScreen);
    }

    private BaseDialog(Context context, float widthRatio, float heightRatio, boolean fullScreen) {
        this.context = context;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.fullScreen = fullScreen;
        this.dialog = new Dialog(context);
        // requestWindowFeature must run before any content is set, so it is called in the
        // constructor.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        if (fullScreen) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A ratio of 0 or below wraps content; 0.8 on a 1080 px wide display gives an 864 px wide
        // window.
        int width = widthRatio > 0 ? (int) (metrics.widthPixels * widthRatio) : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = heightRatio > 0 ? (int) (metrics.heightPixels * heightRatio) : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);
    }

    public void dismiss() {
        // On a hidden dialog this does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** A title, the content view and an OK button that calls the listener and dismisses. */
    public void showCheckboxDialogView(String title, View content, View.OnClickListener ok) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, and setTextSize defaults to sp.
        layout.setPadding(32, 32, 32, 32);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        layout.addView(titleView);
        // The content view must not already have a parent, or addView throws.
        layout.addView(content);
        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(v -> {
            // The listener runs before the dialog closes.
            ok.onClick(v);
            dismiss();
        });
        layout.addView(okButton);
        // Replaces any content set before.
        dialog.setContentView(layout);
        show();
    }
}

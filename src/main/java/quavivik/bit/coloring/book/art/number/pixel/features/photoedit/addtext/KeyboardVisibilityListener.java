/*
 * Global layout listener for a root view. Once registered with the view tree observer, it runs
 * onHidden on the layout pass where the keyboard is seen to close.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addtext;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible height of the root: once the soft keyboard has covered more than a quarter
 * of the screen and then goes away, onHidden runs.
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View root;
    public final Runnable onHidden;
    public boolean keyboardShown;

    public KeyboardVisibilityListener(View root, Runnable onHidden) {
        this.root = root;
        this.onHidden = onHidden;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getRootView().getHeight();
        // A quarter of the height is the threshold: on a 2000 px screen, a visible frame shorter
        // than 1500 px counts as shown.
        boolean shown = screenHeight - visible.height() > screenHeight / 4;
        if (keyboardShown && !shown) {
            onHidden.run();
        }
        // Stored after the check, so onHidden fires once per close.
        keyboardShown = shown;
    }
}

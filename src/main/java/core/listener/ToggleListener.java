/*
 * Single-method callback that receives the toggled view and its new checked state.
 */
package core.listener;

import android.view.View;

/**
 * Hears a checkable control change state.
 */
public interface ToggleListener {
    void onModeToggled(View view, boolean checked);
}

/*
 * Single-method callback for row taps; each adapter decides what the extras and the flag mean.
 */
package app.listener;

import android.view.View;

/**
 * Row click of a list adapter: the row view, its position, two extra values (-1 when unused) and a
 * flag.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position, int extra1, int extra2, boolean flag);
}

/*
 * Builds Glide request options that load an image at the size a view has on screen.
 */
package paint.file.util;

import android.view.View;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options sized to a view.
 */
public class DensityUtils {
    /** The view's size, or the screen width when it is not measured yet. */
    public static RequestOptions getSizeOptions(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // Before layout a view reports 0 x 0; the fallback is a square of the screen width, for
        // example 1080 x 1080.
        if (width <= 0 || height <= 0) {
            width = view.getResources().getDisplayMetrics().widthPixels;
            height = width;
        }
        return new RequestOptions().override(width, height);
    }
}

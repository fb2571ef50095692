/*
 * Holds static, process-wide size factors for drawing avatars. They are computed once, when the
 * class first loads, and are not recomputed after that.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.config;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen scale of the avatar design, which is 532 units wide. Set once from the display metrics:
 * the avatar takes 60% of the screen width; density is the display density.
 */
public class AvatarScale {
    public static float scale;
    public static float density;
    public static int margin;
    public static int offsetY;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        density = metrics.density;
        // A 1080 px wide screen gives 1080 * 0.6 / 532 ≈ 1.22.
        scale = metrics.widthPixels * 0.6f / 532f;
        margin = (int) (16 * density);
        offsetY = margin;
    }
}

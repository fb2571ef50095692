/*
 * A single process-wide slot for a bitmap. setBitmap replaces it with a new holder, and
 * getInstance returns the current one without clearing it, so the same picture stays until the
 * next set.
 */
package core.image;

import android.graphics.Bitmap;

/**
 * Holds the last camera picture until a paint screen takes it. getInstance() is null before the
 * first picture.
 */
public class ImageSource {
    private static ImageSource instance;

    public final Bitmap bitmap;

    private ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageSource getInstance() {
        return instance;
    }

    public static void setBitmap(Bitmap bitmap) {
        instance = new ImageSource(bitmap);
    }
}

/*
 * Two outcomes of a bitmap load: the bitmap, or a failure that carries no detail.
 */
package app.photoedit.model;

import android.graphics.Bitmap;

public interface BitmapLoadCallback {
    void onLoaded(Bitmap bitmap);

    void onFailed();
}

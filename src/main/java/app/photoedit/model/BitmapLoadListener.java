/*
 * Adapts Glide's RequestListener to BitmapLoadCallback: onLoadFailed calls onFailed, and
 * onResourceReady calls onLoaded with the bitmap. Each does nothing more when no callback was
 * given.
 */
package app.photoedit.model;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Forwards a Glide bitmap result to a BitmapLoadCallback. Returns false so Glide still sets the
 * bitmap on its target.
 */
public class BitmapLoadListener implements RequestListener<Bitmap> {
    public final BitmapLoadCallback callback;

    public BitmapLoadListener(BitmapLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // A null callback is allowed; the listener then only lets Glide carry on.
        if (callback != null) {
            callback.onFailed();
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        if (callback != null) {
            callback.onLoaded(resource);
        }
        return false;
    }
}

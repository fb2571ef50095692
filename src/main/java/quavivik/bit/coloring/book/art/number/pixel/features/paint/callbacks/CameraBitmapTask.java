/*
 * Reads the shared picture from ImageSource off the main thread, then on the main thread either
 * binds it to the activity's paint view or closes the screen. The activity must show its loading
 * state before execute, since onPostExecute hides it in both outcomes.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import core.image.ImageSource;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.engine.PaintEngine;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgActivity;

/**
 * Loads the camera picture into the paint view, or closes the screen when there is none.
 */
public class CameraBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    public final FreePaintSvgActivity activity;

    public CameraBitmapTask(FreePaintSvgActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // ImageSource has no instance before the first camera picture.
        ImageSource source = ImageSource.getInstance();
        // A null instance and a null bitmap both end as null, which onPostExecute treats as no
        // picture.
        return source == null ? null : source.bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Hidden before the branch so loading never stays up, whether the screen goes on or
        // finishes.
        activity.hideLoading();
        if (bitmap == null) {
            Toast.makeText(activity, activity.getString(R.string.loading_picture_failed_sng), Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        activity.paintView.setImageBitmap(bitmap);
        // For a FreePaintCustomView, PaintEngine makes the view paint on its own copy of this
        // bitmap.
        activity.bitmapFillHelper = new PaintEngine(activity.paintView, bitmap);
        activity.toggleBars();
    }
}

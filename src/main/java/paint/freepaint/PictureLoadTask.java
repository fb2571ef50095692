package paint.freepaint;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import app.photoedit.util.PhotoEditUtils;
import core.image.ImageSource;
import paint.file.util.PaintFileUtils;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.engine.PaintEngine;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;

public class PictureLoadTask extends AsyncTask {
    public final FreePaintActivity activity;

    public PictureLoadTask(FreePaintActivity freePaintActivity) {
        this.activity = freePaintActivity;
    }

    /**
     * Returns the camera picture held by ImageSource (null when there is none, which onPostExecute
     * takes as a failure). The picture is kept in the camera folder as a "_cameras" work with the
     * next camera index, where the readers of camera works look for it.
     */
    @Override
    public Object doInBackground(Object[] params) {
        try {
            this.activity.filePath = PaintFileUtils.getCameraDir() + "/xxx_cameras_1_" + PaintFileUtils.getNextCameraIndex() + ".png";
            PhotoEditUtils.saveBitmap(ImageSource.getInstance().bitmap, true, this.activity.filePath);
            return ImageSource.getInstance().bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        Bitmap bitmap = (Bitmap) result;
        // A null bitmap counts as a failed load: loading is hidden, a toast is shown and the
        // activity finishes.
        if (bitmap == null) {
            this.activity.hideLoading();
            Toast.makeText(this.activity, this.activity.getString(R.string.loading_picture_failed_sng), Toast.LENGTH_SHORT).show();
            this.activity.finish();
            return;
        }
        FreePaintActivity freePaintActivity = this.activity;
        // The view is tagged with filePath before the bitmap is set. The PaintEngine is built
        // afterwards from the same view and bitmap.
        freePaintActivity.paintView.setTag(freePaintActivity.filePath);
        this.activity.paintView.setImageBitmap(bitmap);
        this.activity.paintEngine = new PaintEngine(this.activity.paintView, bitmap);
        this.activity.hideLoading();
        this.activity.toggleTitleBar();
    }
}

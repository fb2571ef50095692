/*
 * Handles the outcome of saving the picture. On failure it hides loading and shows a toast. On
 * success it opens either the wallpaper screen or the photo editor for the saved file, in both
 * cases expecting a result.
 */
package paint.freepaint;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import paint.file.util.PaintFileUtils;
import paint.region.ColorRegionLoader;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.more.PaintMoreActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor.PEMainNormalActivity;

public class PictureResultCallback implements ColorRegionLoader.SaveCallback {
    public final FreePaintActivity activity;

    public PictureResultCallback(FreePaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveFailed() {
        this.activity.hideLoading();
        Toast.makeText(this.activity, this.activity.getString(R.string.save_failed_sng), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveResult(String savedPath) {
        this.activity.hideLoading();
        // Whether the file is a wallpaper is judged from its name alone; such files go to
        // PaintMoreActivity under request code 900 and skip the editor.
        if (PaintFileUtils.isWallpaperByName(savedPath)) {
            Intent intent = new Intent(this.activity, PaintMoreActivity.class);
            intent.putExtra("key_image_path", savedPath);
            this.activity.startActivityForResult(intent, 900);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_key_is_avatar_url", true);
        FreePaintActivity freePaintActivity = this.activity;
        if (freePaintActivity != null) {
            // The editor gets the path as "intent_key_image_url" plus the flag
            // "intent_key_is_avatar_url" set to true, and it is started with request code 100.
            Intent editorIntent = new Intent(freePaintActivity, PEMainNormalActivity.class);
            editorIntent.putExtra("intent_key_image_url", savedPath);
            editorIntent.putExtras(bundle);
            freePaintActivity.startActivityForResult(editorIntent, 100);
        }
    }
}

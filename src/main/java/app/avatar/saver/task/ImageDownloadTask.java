/*
 * Does the work of one queued template picture. It reuses a file already found for the URL, or
 * decodes the picture through Glide, trying the fallback options when the first request gives
 * nothing. The picture is then copied, optionally overlaid with the current avatar, saved at
 * AvatarSaver.getCacheFile and reported by path. Every normal path through run ends in one
 * callback call, on the thread that runs the task.
 */
package app.avatar.saver.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import app.avatar.saver.AvatarSaver;
import app.avatar.saver.callback.DownloadCallback;
import app.base.AppContextHolder;
import app.features.avatar.storage.AvatarLauncher;
import avatar.storage.AvatarFileUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * One template picture for the queue of AvatarSaver: fetched from the URI the list names (asset
 * or file URIs), drawn with the user's avatar when drawAvatar is set, and kept in the avatar
 * cache. The callback gets an ImageDownloadResult, or null when the picture cannot be read.
 */
public class ImageDownloadTask implements Runnable {
    public final String url;
    public final int position;
    public final boolean drawAvatar;
    public final DownloadCallback callback;
    public RequestOptions requestOptions;
    public RequestOptions fallbackOptions;
    public int priority;

    public ImageDownloadTask(String url, int position, boolean drawAvatar, DownloadCallback callback) {
        this.url = url;
        this.position = position;
        this.drawAvatar = drawAvatar;
        this.callback = callback;
    }

    @Override
    public void run() {
        String cached = AvatarFileUtils.findExistingFile(url);
        if (cached.isEmpty()) {
            Bitmap template = fetch(requestOptions);
            if (template == null) {
                template = fetch(fallbackOptions);
            }
            if (template == null) {
                callback.onResult(null);
                return;
            }
            // The decoded bitmap may be immutable and a Canvas needs a mutable one, so drawing
            // happens on a mutable ARGB_8888 copy.
            Bitmap picture = template.copy(Bitmap.Config.ARGB_8888, true);
            if (drawAvatar) {
                drawAvatar(picture);
            }
            File file = AvatarSaver.getCacheFile(url);
            AvatarFileUtils.saveBitmapAtomically(picture, file, 100);
            // Checked after saving, so a failed write reports null instead of a path to a file
            // that does not exist.
            cached = file.exists() ? file.getPath() : null;
        }
        callback.onResult(cached == null ? null : new ImageDownloadResult(url, position, cached));
    }

    /**
     * Decodes the template through Glide with the given options; null when it cannot be read.
     */
    public Bitmap fetch(RequestOptions options) {
        String model = url.startsWith("assets://") ? "file:///android_asset/" + url.substring("assets://".length()) : url;
        try {
            // submit().get() blocks until decoding finishes, so this belongs on the saver's worker
            // rather than the main thread; any exception, interruption included, is logged and
            // turned into null.
            return Glide.with(AppContextHolder.appContext).asBitmap().load(model)
                    .apply(options).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the saved picture of the user's avatar over the template, fitted and centred.
     */
    public static void drawAvatar(Bitmap picture) {
        // The current avatar is read when the task runs, not when it was queued.
        APAvatarInfo avatar = AvatarRepository.getInstance().currentAvatar;
        if (avatar == null) {
            return;
        }
        // Without a current avatar or a readable avatar file, the template is saved as it is.
        Bitmap avatarBitmap = BitmapFactory.decodeFile(AvatarLauncher.getAvatarUrl(avatar));
        if (avatarBitmap == null) {
            return;
        }
        // The smaller ratio keeps the whole avatar inside the picture: a 400 x 600 picture and a
        // 200 x 200 avatar give scale 2, so the avatar fills a 400 x 400 box at left 0, top 100.
        float scale = Math.min((float) picture.getWidth() / avatarBitmap.getWidth(), (float) picture.getHeight() / avatarBitmap.getHeight());
        float width = avatarBitmap.getWidth() * scale;
        float height = avatarBitmap.getHeight() * scale;
        float left = (picture.getWidth() - width) / 2f;
        float top = (picture.getHeight() - height) / 2f;
        new Canvas(picture).drawBitmap(avatarBitmap, null, new RectF(left, top, left + width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}

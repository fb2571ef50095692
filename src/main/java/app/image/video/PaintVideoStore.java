package app.image.video;

import java.io.File;

import paint.file.util.AppExecutors;
import paint.file.util.PaintFileUtils;

/**
 * Finds the timelapse video saved next to a paint's MyArt picture,
 * "MyArt/<stem>-<state>.mp4": state 0 default, 1 number paint, 2 free paint.
 */
public class PaintVideoStore {

    public interface Callback {
        void onResult(boolean exists);
    }

    public static boolean hasVideo(String name, int state) {
        return new File(PaintFileUtils.getVideoPath(name, state)).exists();
    }

    public static void loadDefaultVideo(String name, Callback callback) {
        load(name, 0, callback);
    }

    public static void loadFreePaintVideo(String name, Callback callback) {
        load(name, 2, callback);
    }

    public static void loadNumberPaintVideo(String name, Callback callback) {
        load(name, 1, callback);
    }

    /**
     * Checks the file off the main thread and answers on the main thread.
     */
    private static void load(String name, int state, Callback callback) {
        AppExecutors.background.execute(() -> {
            boolean exists = hasVideo(name, state);
            AppExecutors.post(() -> callback.onResult(exists));
        });
    }
}

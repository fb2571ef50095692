package quavivik.bit.coloring.book.art.number.pixel.appcore.data.image;

import app.event.EventBus;
import paint.file.util.AppExecutors;
import paint.region.ColorRegionLoader;

/**
 * Saves a work's paint progress and tells the galleries that a work changed.
 */
public class ArtRecords {

    public interface Callback {
        void onUpdated(boolean ok);
    }

    /**
     * Flushes the progress of the work to disk. After the write (and any picture save queued
     * before it) it posts "paint_save_success" and calls back on the main thread; callback may be
     * null.
     */
    public static void update(String workPath, Callback callback) {
        ColorRegionLoader.flush(workPath);
        ColorRegionLoader.writer.execute(() -> AppExecutors.post(() -> {
            EventBus.post("paint_save_success");
            if (callback != null) {
                callback.onUpdated(true);
            }
        }));
    }
}

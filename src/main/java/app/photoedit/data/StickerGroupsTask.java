/*
 * Bundles a callback with its result map so the delivery can be handed to another thread as a
 * Runnable; run passes the map on unchanged.
 */
package app.photoedit.data;

import java.util.List;
import java.util.Map;

import app.photoedit.model.ArtistMakerCallback;
import app.photoedit.model.PhotoAsset;

/**
 * Delivers the sticker folder map to the callback; posted to the main thread.
 */
public class StickerGroupsTask implements Runnable {
    public final ArtistMakerCallback callback;
    public final Map<String, List<PhotoAsset>> groups;

    public StickerGroupsTask(ArtistMakerCallback callback, Map<String, List<PhotoAsset>> groups) {
        this.callback = callback;
        this.groups = groups;
    }

    @Override
    public void run() {
        callback.onResult(groups);
    }
}

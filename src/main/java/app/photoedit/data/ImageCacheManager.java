/*
 * Static lists shared across screens. clearCache empties them in place, so any code holding the
 * same list objects sees them empty too.
 */
package app.photoedit.data;

import java.util.ArrayList;
import java.util.List;

import app.photoedit.model.PhotoAsset;

/**
 * In-memory photo lists shared by the photo pickers.
 */
public class ImageCacheManager {
    public static List<PhotoAsset> cachedPhotos = new ArrayList<>();
    public static List<PhotoAsset> savedPhotos = new ArrayList<>();

    public static void clearCache() {
        cachedPhotos.clear();
        savedPhotos.clear();
    }
}

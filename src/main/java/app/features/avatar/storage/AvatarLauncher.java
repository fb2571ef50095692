/*
 * Thin static helpers over PhotoEditUtils and AvatarFileUtils: two open the avatar maker with a
 * gender string, and one gives an avatar's picture path.
 */
package app.features.avatar.storage;

import android.app.Activity;

import app.photoedit.util.PhotoEditUtils;
import avatar.storage.AvatarFileUtils;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * Opens the avatar maker for a gender, and names the saved picture of an avatar.
 */
public class AvatarLauncher {

    /**
     * openMaleCreate and openFemaleCreate differ only in the gender string, "boy" or "girl".
     */
    public static void openMaleCreate(Activity activity) {
        PhotoEditUtils.openAvatarCreate(activity, "boy", false);
    }

    public static void openFemaleCreate(Activity activity) {
        PhotoEditUtils.openAvatarCreate(activity, "girl", false);
    }

    /**
     * A plain file path: the share dialog opens it as a File to add the watermark.
     */
    public static String getAvatarUrl(APAvatarInfo info) {
        return AvatarFileUtils.getAvatarPath(info.getName(), info.getUUid());
    }
}

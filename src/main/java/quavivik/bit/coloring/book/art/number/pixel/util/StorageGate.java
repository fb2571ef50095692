/*
 * Returns true on Android 10 and later without checking permissions, and on older versions only
 * when the app context already holds WRITE_EXTERNAL_STORAGE.
 */
package quavivik.bit.coloring.book.art.number.pixel.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.base.AppContextHolder;

/**
 * Whether a save starts at once (the storage permission is already held), so the caller shows
 * the saving spinner.
 */
public class StorageGate {
    public static boolean isPending() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(AppContextHolder.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}

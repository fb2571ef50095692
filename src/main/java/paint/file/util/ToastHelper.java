/*
 * Shows short toasts that can be called from any thread.
 */
package paint.file.util;

import android.widget.Toast;

import app.base.AppContextHolder;

public class ToastHelper {
    /** A short toast with the app context, on the main thread. */
    public static void showToast(int resId) {
        // The toast is built on the main thread through AppExecutors.post, because Toast needs a
        // Looper thread, so background callers can use this too.
        AppExecutors.post(() -> Toast.makeText(AppContextHolder.appContext, resId, Toast.LENGTH_SHORT).show());
    }
}

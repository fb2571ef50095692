/*
 * Single-method callback through which a queued template task reports its outcome.
 */
package app.avatar.saver.callback;

import app.avatar.saver.task.DownloadResult;

/**
 * Called on the worker of AvatarSaver; a null result is a failure.
 */
public interface DownloadCallback {
    void onResult(DownloadResult result);
}

/*
 * Links a finished AvatarSaver job to a fresh avatar load. The repository rereads the database and
 * re-picks its current and applied avatars before the reload callback runs.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config;

import app.avatar.saver.callback.DownloadCallback;
import app.avatar.saver.task.DownloadResult;
import app.home.avatar.AvatarReloadCallback;

/**
 * Run by AvatarSaver.submit after the main avatar was deleted: reloads the avatars, then the
 * reload callback ends the delete on the main thread.
 */
public class AvatarDeleteTask implements DownloadCallback {
    public final AvatarRepository repository;
    public final AvatarReloadCallback reloadCallback;

    public AvatarDeleteTask(AvatarRepository repository, AvatarReloadCallback reloadCallback) {
        this.repository = repository;
        this.reloadCallback = reloadCallback;
    }

    @Override
    public void onResult(DownloadResult result) {
        // The result is not inspected, and the reloaded list passed to the lambda is ignored.
        repository.loadAvatars(avatars -> reloadCallback.run());
    }
}

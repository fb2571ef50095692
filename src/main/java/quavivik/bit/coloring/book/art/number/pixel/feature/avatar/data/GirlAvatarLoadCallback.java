/*
 * Hands a finished girl template load on to the avatar creation flow. onLoaded stores the result
 * in AvatarRepository's shared girl cache, then forwards it to the AvatarLoadCallback passed in at
 * construction.
 */
package quavivik.bit.coloring.book.art.number.pixel.feature.avatar.data;

import app.avatar.saver.AvatarSaver;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.callback.AvatarLoadCallback;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * Receives the girl template avatar: keeps it as the girl random cache, then hands it to the editor.
 */
public class GirlAvatarLoadCallback implements AvatarSaver.TemplateCallback {
    public AvatarRepository repository;
    public AvatarLoadCallback callback;

    public GirlAvatarLoadCallback(AvatarRepository repository, AvatarLoadCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onLoaded(APAvatarInfo avatarInfo) {
        // The cache is a static field shared by every instance. It is set before the callback
        // fires and holds the same object the callback gets, not a copy.
        AvatarRepository.cachedGirlAvatar = avatarInfo;
        callback.onAvatarLoaded(avatarInfo);
    }
}

/*
 * Wraps AvatarRepository.loadAvatars and hands the listener a yes-or-no answer instead of the
 * list.
 */
package app.features.avatar.loader;

import app.features.avatar.data.listener.AvatarLoadListener;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;

/**
 * Loads the saved avatars (off the main thread, through the repository) and reports whether any
 * exist.
 */
public class AvatarLoader {
    public final AvatarLoadListener listener;

    public AvatarLoader(AvatarLoadListener listener) {
        this.listener = listener;
    }

    public void load() {
        // A null list and an empty list both count as no avatars.
        AvatarRepository.getInstance().loadAvatars(avatars -> listener.onLoaded(avatars != null && !avatars.isEmpty()));
    }
}

/*
 * Carries one flag: true when at least one saved avatar exists.
 */
package app.features.avatar.data.listener;

/**
 * Result of AvatarLoader, on the main thread.
 */
public interface AvatarLoadListener {
    void onLoaded(boolean hasAvatars);
}

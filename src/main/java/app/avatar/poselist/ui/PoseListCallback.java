/*
 * Listener handed to the avatar loading step; when loading finishes, it shows or hides the
 * fragment's list depending on whether avatars exist, and always requests the pose list with true.
 */
package app.avatar.poselist.ui;

import app.features.avatar.data.listener.AvatarLoadListener;

/**
 * After the avatars are loaded: show the list (or the gender picker when there is no avatar),
 * then load the templates.
 */
public class PoseListCallback implements AvatarLoadListener {
    public final AvatarPoseListFragment fragment;

    public PoseListCallback(AvatarPoseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(boolean hasAvatars) {
        fragment.setListVisible(hasAvatars);
        fragment.loadPoseList(true);
    }
}

/*
 * A deferred step holding the fragment, host and page position captured at construction. run acts
 * on them later, removing the page at that position and then hiding the host's loading dialog.
 */
package app.home.avatar;

import app.base.DialogHost;

/**
 * Ends the delete of the main avatar once the avatars are reloaded: removes its page and hides
 * the loading dialog. Runs on the main thread.
 */
public class AvatarReloadCallback implements Runnable {
    public final HomeAvatarFragment fragment;
    public final DialogHost host;
    public final int position;

    public AvatarReloadCallback(HomeAvatarFragment fragment, DialogHost host, int position) {
        this.fragment = fragment;
        this.host = host;
        this.position = position;
    }

    @Override
    public void run() {
        fragment.removeAvatarAt(position);
        host.hideLoading();
    }
}

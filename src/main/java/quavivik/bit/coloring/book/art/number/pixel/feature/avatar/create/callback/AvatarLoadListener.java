/*
 * A RenderCallback that ends the loading state whatever the outcome of the render.
 */
package quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.callback;

import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.avatar.createavatar.APCreateAvatarActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.view.APAvatarCustomView;

/**
 * Hides the loading dialog once the avatar view has drawn the avatar.
 */
public class AvatarLoadListener implements APAvatarCustomView.RenderCallback {
    public APCreateAvatarActivity activity;

    public AvatarLoadListener(APCreateAvatarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRendered(boolean ok) {
        // ok is not read, so a failed render hides the dialog just as a successful one does.
        activity.hideLoading();
    }
}

/*
 * Paired with PreviewAvatarCallback through the activity's shared loading flag, so the dialog
 * hides once both renders report, in either order; the ok argument does not change the outcome.
 */
package module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes;

import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.clothes.APClothesPreviewActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.view.APAvatarCustomView;

/**
 * The original (square) view is drawn. The first of the two views to finish only sets activity.loading;
 * the second clears it and hides the loading dialog.
 */
public class OriginalAvatarCallback implements APAvatarCustomView.RenderCallback {
    public APClothesPreviewActivity.ClothesLoadTask task;

    public OriginalAvatarCallback(APClothesPreviewActivity.ClothesLoadTask task) {
        this.task = task;
    }

    @Override
    public void onRendered(boolean ok) {
        APClothesPreviewActivity activity = task.activity;
        // Example: with loading false, the preview view finishes first and sets it true; this view
        // then clears it and hides the dialog.
        if (activity.loading) {
            activity.loading = false;
            activity.hideLoading();
        } else {
            activity.loading = true;
        }
    }
}

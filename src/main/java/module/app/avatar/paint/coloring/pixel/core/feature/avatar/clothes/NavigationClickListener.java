/*
 * Finishes the activity on any click without setting a result, so the caller gets the activity's
 * default result and nothing is written.
 */
package module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes;

import android.view.View;

import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.clothes.APClothesPreviewActivity;

/**
 * The toolbar's close icon leaves the clothes preview without saving.
 */
public class NavigationClickListener implements View.OnClickListener {
    public APClothesPreviewActivity activity;

    public NavigationClickListener(APClothesPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

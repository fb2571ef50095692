/*
 * Wraps an optional outer ActionMode.Callback for the clothes list. Each ActionMode event is
 * forwarded to that callback when it is present, and an optional menu is inflated when the mode is
 * created. The open mode is kept so it can be finished from outside. Ending the mode by any route
 * sets the adapter back to the mode given to withDefaultMode; if withDefaultMode was never called,
 * setMode gets 0.
 */
package module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.clothes.APClothesPreviewActivity;

/**
 * Action-mode helper of the clothes list: keeps the adapter's default selection mode, which the
 * adapter returns to when an action mode ends, and finishes an open action mode.
 */
public class ClothesTouchHelperCallback implements ActionMode.Callback {
    public APClothesPreviewActivity.ClothesLoadTask task;
    public FlexibleAdapter adapter;
    public int cabMenu;
    public ActionMode.Callback callback;
    public int defaultMode;
    public ActionMode actionMode;

    public ClothesTouchHelperCallback(APClothesPreviewActivity.ClothesLoadTask task, FlexibleAdapter adapter, int cabMenu, ActionMode.Callback callback) {
        this.task = task;
        this.adapter = adapter;
        this.cabMenu = cabMenu;
        this.callback = callback;
    }

    public ClothesTouchHelperCallback withDefaultMode(int mode) {
        defaultMode = mode;
        return this;
    }

    public void destroyActionModeIfCan() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // A cabMenu of 0 means no menu resource is inflated.
        if (cabMenu != 0) {
            mode.getMenuInflater().inflate(cabMenu, menu);
        }
        actionMode = mode;
        // With no outer callback the mode is still created; otherwise the outer callback decides
        // whether it is.
        return callback == null || callback.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Without an outer callback this reports that the menu was not changed.
        return callback != null && callback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback != null && callback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared first, so a later destroyActionModeIfCan call does nothing instead of finishing
        // a mode that has already ended.
        actionMode = null;
        adapter.setMode(defaultMode);
        if (callback != null) {
            callback.onDestroyActionMode(mode);
        }
    }
}

/*
 * Ends the create screen after a save: it broadcasts the success event and returns RESULT_OK to
 * the screen that started it.
 */
package quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.callback;

import android.app.Activity;
import android.os.Bundle;

import app.event.EventBus;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.avatar.createavatar.APCreateAvatarActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * Called on the main thread by AvatarSaver.saveAvatar once the avatar image and its record are
 * written.
 */
public class AvatarSaveCallback {
    public APCreateAvatarActivity activity;

    public AvatarSaveCallback(APCreateAvatarActivity activity) {
        this.activity = activity;
    }

    public void onAvatarSaved(APAvatarInfo avatarInfo) {
        activity.hideLoading();
        Bundle bundle = new Bundle();
        // The bundle carries whether an existing avatar was being edited and whether anything
        // changed, as the activity holds them at save time.
        bundle.putBoolean("key_avatar_edit_mode", activity.isEditing);
        bundle.putBoolean("key_avatar_has_edited", activity.hasChanges);
        EventBus.post("avatar_paint_create_avatar_success", bundle);
        activity.setResult(Activity.RESULT_OK);
        // finish comes last, after the result is set, so the caller receives RESULT_OK.
        activity.finish();
    }
}

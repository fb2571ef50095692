/*
 * Handles the save button of the clothes preview. It writes the chosen units into the shared
 * applied avatar, then saves through AvatarSaver and closes only when the save callback reports
 * the avatar saved.
 */
package module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes;

import android.app.Activity;
import android.view.View;

import app.avatar.saver.AvatarSaver;
import app.event.EventBus;
import app.prefs.KeyValueStore;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.callback.AvatarSaveCallback;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.clothes.APClothesPreviewActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * Keeps the chosen suit: its units go into the applied avatar (into its clothes avatar when it
 * has one, the same one the load task dressed), its id into the preference, and the avatar is
 * saved with the image of the square view. Then avatar_paint_avatar_changed is posted and the
 * screen closes.
 */
public class SaveClickListener implements View.OnClickListener {
    public APClothesPreviewActivity activity;

    public SaveClickListener(APClothesPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        APAvatarInfo appliedAvatarInfo = AvatarRepository.appliedAvatarInfo;
        // With no applied avatar or no selection there is nothing to write, so the screen closes
        // with no result set.
        if (appliedAvatarInfo == null || activity.selectedAvatarInfo == null) {
            activity.finish();
            return;
        }
        APAvatarInfo dressedAvatarInfo = appliedAvatarInfo.getClothesAvatarInfo() != null
                ? appliedAvatarInfo.getClothesAvatarInfo() : appliedAvatarInfo;
        // Units are set before saving so the saved avatar already carries the suit; saveAvatar
        // gets the applied avatar even when its clothes avatar was the one changed.
        dressedAvatarInfo.setAvatarUnits(activity.selectedAvatarInfo.getAvatarUnits());
        KeyValueStore.putString("sp_key_avatar_clothes_selected_unit_id", activity.selectedUnitId);

        // Only onAvatarSaved hides this dialog and closes the screen.
        activity.showLoading(false);
        AvatarSaver.getInstance().saveAvatar(appliedAvatarInfo, activity.originalAvatarView, false, true,
                new AvatarSaveCallback(null) {
                    @Override
                    public void onAvatarSaved(APAvatarInfo avatarInfo) {
                        SaveClickListener.this.activity.hideLoading();
                        // Posted before finishing so listeners can reload the changed avatar;
                        // RESULT_OK then tells the caller that a suit was saved.
                        EventBus.post("avatar_paint_avatar_changed");
                        SaveClickListener.this.activity.setResult(Activity.RESULT_OK);
                        SaveClickListener.this.activity.finish();
                    }
                });
    }
}

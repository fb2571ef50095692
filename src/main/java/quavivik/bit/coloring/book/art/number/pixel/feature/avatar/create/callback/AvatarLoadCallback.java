/*
 * Swaps a newly arrived avatar into APCreateAvatarActivity and brings the screen up to it: the
 * avatar view, the colour section, the selection frames of tab pages already built, and the
 * first-show tracking.
 */
package quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.callback;

import androidx.fragment.app.Fragment;

import quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.adapter.AvatarUnitFragment;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.avatar.createavatar.APCreateAvatarActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * Receives the new avatar of the create mode (a random-cache or template avatar). It edits a copy,
 * so the cached avatar stays as it was.
 */
public class AvatarLoadCallback {
    public APCreateAvatarActivity activity;

    public AvatarLoadCallback(APCreateAvatarActivity activity) {
        this.activity = activity;
    }

    public void onAvatarLoaded(APAvatarInfo avatarInfo) {
        // Every later step reads activity.currentAvatarInfo, so it must be assigned first.
        activity.currentAvatarInfo = APAvatarInfo.cloneAvatarInfo(avatarInfo);
        // AvatarLoadListener hides the loading dialog once this render reports back.
        activity.avatarView.render(activity.currentAvatarInfo, null, null, activity.avatarWidth, activity.avatarHeight, 0,
                new AvatarLoadListener(activity));
        activity.setupColorSection(activity.currentAvatarInfo);
        // The tabs may have been built before the avatar came: frame its parts now.
        if (activity.avatarPagerAdapter != null) {
            activity.bindSelectedColors(activity.avatarPagerAdapter.featureUiInfo, activity.currentAvatarInfo);
            for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                // Pages whose views are not created yet have no recyclerView and are skipped; they
                // bind from the tab state when they are built.
                if (page instanceof AvatarUnitFragment && ((AvatarUnitFragment) page).recyclerView != null) {
                    ((AvatarUnitFragment) page).recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
        APCreateAvatarActivity.trackFirstAvatarShow(activity, activity.currentAvatarInfo);
    }
}

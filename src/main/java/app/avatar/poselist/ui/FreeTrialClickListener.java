/*
 * Click handler bound to one pose list fragment; it passes the fragment's activity to
 * PhotoEditUtils.openSubscribe with the value 2 and a source tag.
 */
package app.avatar.poselist.ui;

import android.view.View;

import app.photoedit.util.PhotoEditUtils;

/**
 * The free-trial button of the title bar opens the subscription screen.
 */
public class FreeTrialClickListener implements View.OnClickListener {
    public final AvatarPoseListFragment fragment;

    public FreeTrialClickListener(AvatarPoseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PhotoEditUtils.openSubscribe(fragment.getActivity(), 2, "PoseListFreeTrial");
    }
}

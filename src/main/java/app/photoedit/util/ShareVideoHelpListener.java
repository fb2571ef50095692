/*
 * Stateless click listener shared through one instance. It sends the same event name and
 * Type/ShareVideo pair to both AvatarUtils logging calls.
 */
package app.photoedit.util;

import android.view.View;

import app.helper.avatar.AvatarUtils;

/**
 * Runs along with a video-share click of the share dialogs and logs it.
 */
public class ShareVideoHelpListener implements View.OnClickListener {
    public static final ShareVideoHelpListener INSTANCE = new ShareVideoHelpListener();

    @Override
    public void onClick(View v) {
        // Passed as a key followed by its value.
        String[] params = {"Type", "ShareVideo"};
        AvatarUtils.logFlurryEventPairs("Share_Dialog_Button_Clicked", params);
        AvatarUtils.logAnalyticsEventPairs("Share_Dialog_Button_Clicked", params);
    }
}

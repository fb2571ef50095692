/*
 * Runs the share action on a tap, throttled so a fast double tap triggers it only once.
 */
package app.dialog;

import android.view.View;

import app.photoedit.util.ShareAction;
import paint.file.util.ClickThrottle;

/**
 * Share-image button of the share dialogs.
 */
public class ShareImageClickListener implements View.OnClickListener {
    public final ShareAction shareAction;

    public ShareImageClickListener(ShareAction shareAction) {
        this.shareAction = shareAction;
    }

    @Override
    public void onClick(View v) {
        // ClickThrottle reports a second tap in quick succession, which is dropped.
        if (ClickThrottle.isFastDoubleClick()) return;
        shareAction.run();
    }
}

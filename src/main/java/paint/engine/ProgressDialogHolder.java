/*
 * Static slot that the free-paint view and its fill task share for one dialog.
 */
package paint.engine;

import android.app.Dialog;

/**
 * The fill-progress dialog of the free-paint view; the fill task dismisses it when it ends.
 */
public class ProgressDialogHolder {
    public static Dialog dialog;
}

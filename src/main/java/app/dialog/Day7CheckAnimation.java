/*
 * Wraps PromptDialog.highlightDay7Item for a given dialog view and day 7 view as a Runnable, so
 * the highlight can be scheduled for later.
 */
package app.dialog;

import android.view.View;

/**
 * Highlights the day 7 card of the daily bonus dialog when day 7 is today's sign-in.
 */
public class Day7CheckAnimation implements Runnable {
    public final View dialogView;
    public final View day7Check;

    public Day7CheckAnimation(View dialogView, View day7Check) {
        this.dialogView = dialogView;
        this.day7Check = day7Check;
    }

    @Override
    public void run() {
        PromptDialog.highlightDay7Item(dialogView, day7Check);
    }
}

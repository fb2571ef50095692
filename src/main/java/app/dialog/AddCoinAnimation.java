/*
 * Wraps a call to PromptDialog.fadeOutText for one text view as a Runnable, so the fade can be
 * scheduled; the fade itself lives in PromptDialog.
 */
package app.dialog;

import android.widget.TextView;

/**
 * Shows the daily bonus "+N coins" text and fades it out.
 */
public class AddCoinAnimation implements Runnable {
    public final PromptDialog promptDialog;
    public final TextView textView;

    public AddCoinAnimation(PromptDialog promptDialog, TextView textView) {
        this.promptDialog = promptDialog;
        this.textView = textView;
    }

    @Override
    public void run() {
        promptDialog.fadeOutText(textView);
    }
}

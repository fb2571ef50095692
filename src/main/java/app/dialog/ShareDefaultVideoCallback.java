/*
 * Turns the yes/no answer of a PaintVideoStore check into one of two actions. Exactly one of
 * loader or onMissing runs per answer, on whichever thread delivers the answer.
 */
package app.dialog;

import app.image.video.PaintVideoStore;

/**
 * Answer of a PaintVideoStore video check for the share dialogs: loader starts the video when it
 * exists, onMissing clears the video state otherwise.
 */
public class ShareDefaultVideoCallback implements PaintVideoStore.Callback {
    public final PromptDialog promptDialog;
    public final Runnable loader;
    public final Runnable onMissing;

    public ShareDefaultVideoCallback(PromptDialog promptDialog, Runnable loader, Runnable onMissing) {
        this.promptDialog = promptDialog;
        this.loader = loader;
        this.onMissing = onMissing;
    }

    @Override
    public void onResult(boolean exists) {
        if (exists) {
            loader.run();
        } else {
            onMissing.run();
        }
    }
}

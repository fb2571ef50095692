/*
 * run only calls dismiss on the dialog given at construction, so one instance can serve as the
 * handler for every close route.
 */
package quavivik.bit.coloring.book.art.number.pixel.base.dialog;

import app.dialog.PromptDialog;

/**
 * Closes the photo editor's share dialog of imagePath: the back key, the close icon and the
 * remove-watermark entry all run it.
 */
public class ShareCloseAction implements Runnable {
    public final PromptDialog promptDialog;
    public final String imagePath;

    public ShareCloseAction(PromptDialog promptDialog, String imagePath) {
        this.promptDialog = promptDialog;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        promptDialog.dismiss();
    }
}

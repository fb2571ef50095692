/*
 * Wraps PromptDialog.playVideoWithCover as a Runnable. The video view, file path, cover image and
 * host are fixed at construction, so every run starts the same video over the same cover; it can
 * be handed to a ShareDefaultVideoCallback as the action taken when the video exists.
 */
package app.dialog;

import android.widget.ImageView;

import app.base.DialogHost;
import quavivik.bit.coloring.book.art.number.pixel.appcore.view.TextureVideoView;

/**
 * Plays the saved video over its cover image in the standard share dialog.
 */
public class ShareVideoLoader implements Runnable {
    public final PromptDialog promptDialog;
    public final TextureVideoView videoView;
    public final String videoPath;
    public final ImageView cover;
    public final DialogHost dialogHost;

    public ShareVideoLoader(PromptDialog promptDialog, TextureVideoView videoView, String videoPath, ImageView cover, DialogHost dialogHost) {
        this.promptDialog = promptDialog;
        this.videoView = videoView;
        this.videoPath = videoPath;
        this.cover = cover;
        this.dialogHost = dialogHost;
    }

    @Override
    public void run() {
        promptDialog.playVideoWithCover(videoView, videoPath, cover, dialogHost);
    }
}

/*
 * Wraps PromptDialog.playPreviewVideo as a Runnable. The video view, file path, cover image and
 * host are fixed at construction, so every run starts the same video in the same views; it can be
 * handed to a ShareDefaultVideoCallback as the action taken when the video exists.
 */
package app.dialog;

import android.widget.ImageView;

import app.base.DialogHost;
import quavivik.bit.coloring.book.art.number.pixel.appcore.view.TextureVideoView;

/**
 * Plays the saved video in the 9:16 full-screen share dialog.
 */
public class FullscreenVideoLoader implements Runnable {
    public final PromptDialog promptDialog;
    public final TextureVideoView videoView;
    public final String videoPath;
    public final ImageView cover;
    public final DialogHost dialogHost;

    public FullscreenVideoLoader(PromptDialog promptDialog, TextureVideoView videoView, String videoPath, ImageView cover, DialogHost dialogHost) {
        this.promptDialog = promptDialog;
        this.videoView = videoView;
        this.videoPath = videoPath;
        this.cover = cover;
        this.dialogHost = dialogHost;
    }

    @Override
    public void run() {
        promptDialog.playPreviewVideo(videoView, videoPath, cover, dialogHost);
    }
}

/*
 * openVideo runs from setVideoPath, resetPlayer and onSurfaceTextureAvailable, and it always
 * starts by releasing the old player. So at most one player exists, and prepared describes only
 * that one. Destroying the surface or detaching the view also releases the player. A later surface
 * builds a fresh player from the stored path, while after a detach alone there is no player until
 * one of those three calls comes.
 */
package quavivik.bit.coloring.book.art.number.pixel.appcore.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video file with a MediaPlayer drawn on this TextureView. The player is prepared as
 * soon as both the path and the surface are there; the listeners set here are passed to it, so
 * callers start playback in onPrepared and loop it from onCompletion.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoPath;
    /**
     * Only the current player's onPrepared callback sets this, and releasePlayer clears it. start
     * waits on it because MediaPlayer rejects start while it is still preparing.
     */
    private boolean prepared;
    /**
     * The listener fields are read when the player fires rather than handed to it, so a listener
     * set after setVideoPath still receives the events.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        videoPath = path;
        openVideo();
    }

    /**
     * Starts or resumes playback once the player is prepared; before that onPrepared starts it.
     */
    public void start() {
        // Before preparation this call does nothing, and the request is not remembered.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    /**
     * Drops the current player and prepares the same file again.
     */
    public void resetPlayer() {
        openVideo();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    /**
     * A file that cannot be opened leaves the view empty, so the cover image stays in place.
     */
    private void openVideo() {
        releasePlayer();
        if (TextUtils.isEmpty(videoPath) || surface == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        // Wrapping the caller's listeners keeps prepared in step with the player and tolerates
        // listeners that are null or replaced later.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
        });
        // With no error listener this returns false, and MediaPlayer then goes on to its
        // completion callback, as it does for any unhandled error.
        player.setOnErrorListener((mp, what, extra) -> onErrorListener != null && onErrorListener.onError(mp, what, extra));
        player.setOnInfoListener((mp, what, extra) -> onInfoListener != null && onInfoListener.onInfo(mp, what, extra));
        try {
            player.setDataSource(videoPath);
            player.setSurface(surface);
            player.prepareAsync();
            // The player is stored only after prepareAsync is accepted, so a failed open leaves
            // mediaPlayer null and start has nothing to start.
            mediaPlayer = player;
        } catch (Exception e) {
            player.release();
        }
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The new Surface wraps the texture and is released again in onSurfaceTextureDestroyed.
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releasePlayer();
        surface.release();
        surface = null;
        // Returning true lets TextureView release the SurfaceTexture itself after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        releasePlayer();
        super.onDetachedFromWindow();
    }
}

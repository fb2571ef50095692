/*
 * Single-method generic result callback used by loaders.
 */
package app.photoedit.model;

/**
 * Receives a loaded result, usually a list, on the thread the loader names.
 */
public interface ArtistMakerCallback<T> {
    void onResult(T result);
}

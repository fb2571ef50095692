/*
 * The exit dialog calls one of these, one for each of its two choices.
 */
package app.feature.photoedit.back;

/**
 * Result of the photo editor's exit dialog.
 */
public interface PhotoEditBackListener {
    void onCancel();

    void onDiscard();
}

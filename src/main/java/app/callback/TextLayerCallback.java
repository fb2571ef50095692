/*
 * Declares the callback that hands the finished text view from the add-text dialog to its caller.
 */
package app.callback;

import quavivik.bit.coloring.book.art.number.pixel.appcore.view.DraggedTextView;

/**
 * Receives the text view built by the add-text dialog, so the caller can place it on the picture.
 */
public interface TextLayerCallback {
    void onTextAdded(DraggedTextView textView);
}

/*
 * A single-method callback that ColorPickAdapter takes in its constructor and keeps.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.paint.number.adapter;

/**
 * Called when the last colour of the strip is finished.
 */
public interface CompletionCallback {
    void onCompleted();
}

/*
 * Declares the callback that delivers the picked border and its padding to whoever opened the
 * border picker.
 */
package app.callback;

/**
 * Result of the border picker: index is the position in the border list (0 = no border), the
 * other four values are the padding in pixels around the picture.
 */
public interface BorderSelectListener {
    void onBorderSelected(int index, int top, int bottom, int left, int right);
}

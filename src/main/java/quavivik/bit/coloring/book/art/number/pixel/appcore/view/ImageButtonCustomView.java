/*
 * Adds nothing to AppCompatImageView except a setter that swaps the whole icon by drawable
 * resource id.
 */
package quavivik.bit.coloring.book.art.number.pixel.appcore.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image button whose icon is switched by resource (undo/redo).
 */
public class ImageButtonCustomView extends AppCompatImageView {
    public ImageButtonCustomView(Context context) {
        super(context);
    }

    public ImageButtonCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same as setImageResource: each call replaces the drawable outright rather than changing its
     * state.
     */
    public void setImageSrc(int drawableRes) {
        setImageResource(drawableRes);
    }
}

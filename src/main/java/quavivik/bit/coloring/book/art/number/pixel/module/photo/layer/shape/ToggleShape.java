/*
 * A ReshaperShape that records which kind of layer it is and sets the toggle icon that
 * getHandleDrawable returns for corner 0.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.photo.layer.shape;

import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape.ReshaperShape;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * An image layer whose filter can be toggled from corner 0: a sticker, an avatar face or an
 * avatar pose.
 */
public class ToggleShape extends ReshaperShape {
    public enum Type {
        SIMPLE, FACE, POSE
    }

    public final Type type;

    public ToggleShape(View view, RectF rect, Type type) {
        super(view, rect);
        this.type = type;
        // Only this subclass sets toggleIcon; other shapes leave it null, so their corner 0 has no
        // drawable.
        toggleIcon = ContextCompat.getDrawable(view.getContext(), R.drawable.pe_shape_toggle_dle);
    }
}

/*
 * A ReshaperShape that also carries a text layer's content, colour and style, and stores the given
 * label in the inherited label field.
 */
package quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape;

import android.graphics.RectF;
import android.view.View;

/**
 * A text layer. label is its uuid; textStyle is the R.font id.
 */
public class EditableShape extends ReshaperShape {
    public String text;
    public int textColor;
    public int textStyle;

    public EditableShape(View view, RectF rect, String label, String text, int textColor, int textStyle) {
        super(view, rect);
        this.label = label;
        this.text = text;
        this.textColor = textColor;
        this.textStyle = textStyle;
    }
}

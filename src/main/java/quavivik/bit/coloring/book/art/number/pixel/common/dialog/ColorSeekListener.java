/*
 * Receives each colour change from a ColorPickerSeekBar and applies it to the EditText given at
 * construction, so the text follows the slider as it moves.
 */
package quavivik.bit.coloring.book.art.number.pixel.common.dialog;

import android.widget.EditText;

import app.dialog.PromptDialog;
import quavivik.bit.coloring.book.art.number.pixel.appcore.view.ColorPickerSeekBar;

/**
 * Colours the add-text dialog's text with the colour picked on the slider.
 */
public class ColorSeekListener implements ColorPickerSeekBar.OnColorSeekbarChangeListener {
    public final PromptDialog dialog;
    public final EditText editText;

    public ColorSeekListener(PromptDialog dialog, EditText editText) {
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public void onColorChanged(int color) {
        // The colour int is used as it comes, alpha included.
        editText.setTextColor(color);
    }
}

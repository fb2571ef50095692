/*
 * Shows the painting guide as a dialog fragment inflated from a layout; its OK text dismisses it.
 * show adds it to the given manager under TAG.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * The painting guide: how to fill, pick colours, undo and save. The callers keep the shown-once
 * flag.
 */
public class PaintGuideDialog extends DialogFragment {
    /**
     * Fragment tag under which show adds the dialog.
     */
    public static final String TAG = "paint_guide_dialog";

    public static void show(FragmentManager fragmentManager) {
        new PaintGuideDialog().show(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.paint_guide_dialog_lut, container, false);
        view.findViewById(R.id.paint_guide_ok_tv).setOnClickListener(v -> dismiss());
        return view;
    }
}

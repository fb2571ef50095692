/*
 * Shows one colour group as a table of swatches and reports the swatch the user taps.
 * onViewCreated calls buildSwatches, which walks each cell of the table that findViews found. It
 * paints each cell with its colour, marks the one equal to the group's name as selected and
 * installs a click handler. A tap marks that colour selected across the table, clears the rest,
 * and sends the colour to the listener as an int.
 */
package paint.palette;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.List;

import app.base.ui.BaseFragment;
import core.listener.SelectListener;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

public class ColorPickerFragment extends BaseFragment {
    public List<String> colors;
    public TableLayout colorTableLayout;
    public SelectListener<Integer> listener;
    /**
     * Set from the group's name and compared with each colour string exactly as written; tapping a
     * swatch does not change it.
     */
    public String selectedColor;

    public ColorPickerFragment(ColorGroup colorGroup, SelectListener<Integer> callback) {
        this.colors = colorGroup.colors;
        this.listener = callback;
        this.selectedColor = colorGroup.name;
    }

    /**
     * A selected swatch shows its colour as the image over the selection frame; an unselected one
     * has no image and its colour as a plain background.
     */
    public final void setSwatchSelected(ImageView imageView, int color, boolean selected) {
        if (selected) {
            imageView.setImageDrawable(new ColorDrawable(color));
            imageView.setBackgroundResource(R.drawable.paint_color_frame_selected_spe);
            return;
        }
        imageView.setImageDrawable(null);
        imageView.setBackground(new ColorDrawable(color));
    }

    /**
     * Returns true when some swatch matched selectedColor, and false when colors is null or
     * nothing matched.
     */
    public final boolean buildSwatches() {
        boolean found = false;
        if (this.colors == null) {
            return false;
        }
        // Any failure, such as a bad colour string or a list shorter than the table needs, is
        // printed and ends the walk; cells reached before it keep their colour and click handler.
        try {
            final int childCount = this.colorTableLayout.getChildCount();
            for (int row = 0; row < childCount; row++) {
                int cellCount = ((TableRow) this.colorTableLayout.getChildAt(row)).getChildCount();
                for (int column = 0; column < cellCount; column++) {
                    final View childAt = ((TableRow) this.colorTableLayout.getChildAt(row)).getChildAt(column);
                    // Cells that are not a ViewGroup with an ImageView as their first child are
                    // left alone.
                    if ((childAt instanceof ViewGroup) && (((ViewGroup) childAt).getChildAt(0) instanceof ImageView)) {
                        final ImageView imageView = (ImageView) ((ViewGroup) childAt).getChildAt(0);
                        // The first row takes the first colors, any later row the ones after them.
                        String colorString = row == 0 ? this.colors.get(column) : this.colors.get(column + cellCount);
                        final int parseColor = Color.parseColor(colorString);
                        // The match is exact and case sensitive: "#ffcb3d" does not match
                        // "#FFCB3D", and an empty name matches nothing.
                        boolean selected = (TextUtils.isEmpty(this.selectedColor) || !this.selectedColor.equals(colorString)) ? false : true;
                        if (selected) {
                            found = true;
                        }
                        setSwatchSelected(imageView, parseColor, selected);
                        imageView.setOnClickListener(view -> {
                            setSwatchSelected((ImageView) view, parseColor, true);
                            int rowCount = this.colorTableLayout.getChildCount();
                            for (int tappedRow = 0; tappedRow < rowCount; tappedRow++) {
                                int tappedCellCount = ((TableRow) this.colorTableLayout.getChildAt(tappedRow)).getChildCount();
                                for (int tappedColumn = 0; tappedColumn < tappedCellCount; tappedColumn++) {
                                    View cell = ((TableRow) this.colorTableLayout.getChildAt(tappedRow)).getChildAt(tappedColumn);
                                    if ((cell instanceof ViewGroup) && (((ViewGroup) cell).getChildAt(0) instanceof ImageView)) {
                                        ImageView imageView2 = (ImageView) ((ViewGroup) cell).getChildAt(0);
                                        List<String> list = this.colors;
                                        int cellColor = Color.parseColor(tappedRow == 0 ? list.get(tappedColumn) : list.get(tappedColumn + tappedCellCount));
                                        // Colours are compared as parsed ints, so every cell
                                        // holding the tapped colour shows as selected, even one
                                        // written in other letter case.
                                        if (cellColor == parseColor) {
                                            setSwatchSelected(imageView2, cellColor, true);
                                        } else {
                                            setSwatchSelected(imageView2, cellColor, false);
                                        }
                                    }
                                }
                            }
                            SelectListener<Integer> listener = this.listener;
                            if (listener != null) {
                                listener.onColorSelected(parseColor);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    @Override
    public int getLayoutId() {
        return R.layout.paint_color_picker_fragment_lut;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void initData() {
    }

    @Override
    public void findViews(View view) {
        this.colorTableLayout = view.findViewById(R.id.color_picker_table_layout);
    }

    @Override
    public void onViewReady(View view) {
    }

    @Override
    public void onViewCreated(View view) {
        if (view != null) {
            // Needs colorTableLayout from findViews; if it is null, the exception is caught inside
            // buildSwatches and nothing is drawn.
            buildSwatches();
        }
    }

    /**
     * No-argument constructor for the system to recreate the fragment with; colors stays null, so
     * buildSwatches returns false and draws nothing.
     */
    public ColorPickerFragment() {
    }
}

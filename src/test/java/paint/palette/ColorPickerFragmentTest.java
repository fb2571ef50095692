/*
 * Builds the colour pager adapter over the palette groups with a listener that collects every
 * picked colour, takes the page fragment for group 1 and attaches it to a bare FragmentActivity.
 * Two swatches in different rows are then tapped. The test checks that each tap reaches the
 * listener, that the second tap hands over the group's colour at index 11, and that the selection
 * mark, shown as the swatch's drawable, sits only on the last tapped swatch.
 */
package paint.palette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerFragmentTest {
    /**
     * Each table cell is a ViewGroup whose first child is the swatch ImageView, and the cell index
     * counts within its row, not across the group.
     */
    private static ImageView swatch(ColorPickerFragment fragment, int row, int cell) {
        TableRow tableRow = (TableRow) fragment.colorTableLayout.getChildAt(row);
        return (ImageView) ((ViewGroup) tableRow.getChildAt(cell)).getChildAt(0);
    }

    @Test
    public void tappingASwatchSelectsItAndHandsItsColourToTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Integer> picked = new ArrayList<>();
        ColorGroup group = ColorPalettes.createGroups().get(1);
        // The expected colour comes from a separate createGroups call, so the comparison holds
        // only while createGroups builds the same groups every time.
        ColorPagerAdapter adapter = new ColorPagerAdapter(activity.getSupportFragmentManager(), ColorPalettes.createGroups(), picked::add);
        ColorPickerFragment fragment = (ColorPickerFragment) adapter.getItem(1);
        // commitNow attaches the fragment at once, so its colorTableLayout exists before the
        // clicks.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        swatch(fragment, 0, 2).performClick();
        swatch(fragment, 1, 3).performClick();

        assertEquals(2, picked.size());
        // Row 1 reads the second half of the group: cell 3 is colour 11.
        assertEquals(Color.parseColor(group.colors.get(11)), (int) picked.get(1));
        // The first swatch loses its mark when the second one is picked.
        assertNotNull(swatch(fragment, 1, 3).getDrawable());
        assertNull(swatch(fragment, 0, 2).getDrawable());
    }
}
